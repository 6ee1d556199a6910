// Stand-in for the AppMetrica (Yandex Metrica) SDK (no registry serves it): only the members this project calls.
package com.yandex.metrica.profile;

/** One change of a profile attribute: its key, kind of change and value. */
public class UserProfileUpdate {
    public final String key;
    public final String kind;
    public final Object value;

    UserProfileUpdate(String key, String kind, Object value) {
        this.key = key;
        this.kind = kind;
        this.value = value;
    }
}
