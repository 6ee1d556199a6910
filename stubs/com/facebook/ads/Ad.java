// Stand-in for the Facebook Audience Network SDK (no registry serves it): only the members this project calls.
package com.facebook.ads;

/** A loaded ad. */
public interface Ad {
}
