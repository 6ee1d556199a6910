// Stand-in for Google Play services (base) (no registry serves it): only the members this project calls.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services are not available");
        this.errorCode = errorCode;
    }
}
