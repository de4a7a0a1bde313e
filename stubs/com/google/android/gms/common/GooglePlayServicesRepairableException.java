/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (device service, not
 * on this device): the checked exception for a Play services install the user could repair.
 * Play services are missing here rather than repairable, so the stand-ins never throw it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
}
