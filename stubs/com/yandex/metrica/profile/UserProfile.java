// Stand-in for the AppMetrica (Yandex Metrica) SDK (no registry serves it): only the members this project calls.
package com.yandex.metrica.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A set of profile updates sent in one report. */
public class UserProfile {
    private final List<UserProfileUpdate> updates;

    private UserProfile(List<UserProfileUpdate> updates) {
        this.updates = Collections.unmodifiableList(new ArrayList<>(updates));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<UserProfileUpdate> updates = new ArrayList<>();

        public Builder apply(UserProfileUpdate update) {
            updates.add(update);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(updates);
        }
    }
}
