// Stand-in for Google Play services (base) (no registry serves it): only the members this project calls.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
