// Stand-in for the AppLovin MAX mediation SDK (no registry serves it): only the members this project calls.
package com.applovin.mediation;

/** A loaded ad. */
public interface MaxAd {
}
