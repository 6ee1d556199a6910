// Stand-in for the Android Support Library (served only by Google's repository), mapped onto its AndroidX successor (no registry serves it): only the members this project calls.
package android.support.v4.app;

import android.content.Context;

/** androidx.core.app.NotificationCompat under its old name. */
public class NotificationCompat extends androidx.core.app.NotificationCompat {
    public static class Builder extends androidx.core.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setSmallIcon(int icon) {
            super.setSmallIcon(icon);
            return this;
        }

        @Override
        public Builder setContentTitle(CharSequence title) {
            super.setContentTitle(title);
            return this;
        }

        @Override
        public Builder setContentText(CharSequence text) {
            super.setContentText(text);
            return this;
        }
    }
}
