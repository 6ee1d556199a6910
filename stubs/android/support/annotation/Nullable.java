// Stand-in for the Android Support Library (served only by Google's repository), mapped onto its AndroidX successor (no registry serves it): only the members this project calls.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
