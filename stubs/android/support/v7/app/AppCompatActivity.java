// Stand-in for the Android Support Library (served only by Google's repository), mapped onto its AndroidX successor (no registry serves it): only the members this project calls.
package android.support.v7.app;

/** androidx.appcompat.app.AppCompatActivity under its old name. */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
