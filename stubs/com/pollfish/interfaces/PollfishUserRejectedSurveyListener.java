// Stand-in for the Pollfish survey SDK (no registry serves it): only the members this project calls.
package com.pollfish.interfaces;

public interface PollfishUserRejectedSurveyListener {
    void onUserRejectedSurvey();
}
