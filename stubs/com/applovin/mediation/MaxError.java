// Stand-in for the AppLovin MAX mediation SDK (no registry serves it): only the members this project calls.
package com.applovin.mediation;

/** A load or display error. */
public interface MaxError {
    int getCode();
}
