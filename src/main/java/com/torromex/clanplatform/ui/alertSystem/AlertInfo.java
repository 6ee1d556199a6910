/*
 * Names the keys under which alert parameters are stored in an alert's info map, each key equal to
 * its constant's name.
 */
package com.torromex.clanplatform.ui.alertSystem;

public enum AlertInfo {
    actor("actor"),
    message("message"),
    callback("callback"),
    runnable("runnable"),
    userId("userId"),
    alignment("alignment"),
    vector2("vector2"),
    clan("clan");

    public final String key;

    AlertInfo(String key) {
        this.key = key;
    }
}
