// Stand-in for the Pollfish survey SDK (no registry serves it): only the members this project calls.
package com.pollfish.classes;

/** What a completed survey paid. */
public class SurveyInfo {
    private final int surveyCPA;

    public SurveyInfo(int surveyCPA) {
        this.surveyCPA = surveyCPA;
    }
}
