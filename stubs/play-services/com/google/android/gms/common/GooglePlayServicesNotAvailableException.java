// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.common;

/**
 * Thrown when Play services are missing. The stand-in never throws it.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;
}
