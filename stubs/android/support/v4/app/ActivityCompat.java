// Stand-in for the Android Support Library (served only by Google's repository), mapped onto its AndroidX successor (no registry serves it): only the members this project calls.
package android.support.v4.app;

/** androidx.core.app.ActivityCompat under its old name. */
public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
