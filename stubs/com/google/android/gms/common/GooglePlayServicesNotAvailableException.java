/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (device service, not
 * on this device): thrown by AdvertisingIdClient when Play services are missing; errorCode is
 * the ConnectionResult status.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, status " + errorCode);
        this.errorCode = errorCode;
    }
}
