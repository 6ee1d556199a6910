// Stand-in for the AppLovin SDK (no registry serves it): only the members this project calls.
package com.applovin.sdk;

/** A loaded ad. */
public interface AppLovinAd {
}
