// Stand-in for Google Play services (tasks) (no registry serves it): only the members this project calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
