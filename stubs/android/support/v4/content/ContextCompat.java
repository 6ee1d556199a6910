// Stand-in for the Android Support Library (served only by Google's repository), mapped onto its AndroidX successor (no registry serves it): only the members this project calls.
package android.support.v4.content;

/** androidx.core.content.ContextCompat under its old name. */
public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
