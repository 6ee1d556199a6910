// Stand-in for the Pollfish survey SDK (no registry serves it): only the members this project calls.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

/** No survey service is reached here: every start reports that no survey is available. */
public class PollFish {
    private static boolean present;

    /**
     * No survey is fetched. The not-available callback runs at once on this thread, where Pollfish
     * reports only after asking its server.
     */
    public static void initWith(Activity activity, ParamsBuilder params) {
        present = false;
        PollfishSurveyNotAvailableListener listener = params.surveyNotAvailableListener;
        if (listener == null && activity instanceof PollfishSurveyNotAvailableListener) {
            listener = (PollfishSurveyNotAvailableListener) activity;
        }
        if (listener != null) {
            listener.onPollfishSurveyNotAvailable();
        }
    }

    public static boolean isPollfishPresent() {
        return present;
    }

    /**
     * This does nothing here, where Pollfish opens its survey panel.
     */
    public static void show() {
    }

    public static void hide() {
    }

    public static class ParamsBuilder {
        private final String apiKey;
        private boolean releaseMode;
        private boolean customMode;
        private com.pollfish.interfaces.PollfishCompletedSurveyListener completedListener;
        private com.pollfish.interfaces.PollfishClosedListener closedListener;
        private PollfishSurveyNotAvailableListener surveyNotAvailableListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            this.customMode = customMode;
            return this;
        }

        public ParamsBuilder pollfishCompletedSurveyListener(com.pollfish.interfaces.PollfishCompletedSurveyListener listener) {
            completedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishClosedListener(com.pollfish.interfaces.PollfishClosedListener listener) {
            closedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
