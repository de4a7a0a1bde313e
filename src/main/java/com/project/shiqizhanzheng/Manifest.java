/*
 * Declares an empty final Manifest class that holds no members.
 */
package com.project.shiqizhanzheng;

public final class Manifest {
}
