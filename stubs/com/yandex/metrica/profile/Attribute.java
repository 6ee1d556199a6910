// Stand-in for the AppMetrica (Yandex Metrica) SDK (no registry serves it): only the members this project calls.
package com.yandex.metrica.profile;

/** Factories of the profile attributes; each gives the update for its value. */
public class Attribute {
    public static StringAttribute name() {
        return new StringAttribute("name");
    }

    public static BooleanAttribute notificationsEnabled() {
        return new BooleanAttribute("notifications_enabled");
    }

    public static NumberAttribute customNumber(String key) {
        return new NumberAttribute(key);
    }

    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }

    public static CounterAttribute customCounter(String key) {
        return new CounterAttribute(key);
    }

    public static BooleanAttribute customBoolean(String key) {
        return new BooleanAttribute(key);
    }

    public static class NumberAttribute {
        private final String key;

        NumberAttribute(String key) {
            this.key = key;
        }

        public UserProfileUpdate withValue(double value) {
            return new UserProfileUpdate(key, "set", value);
        }

        public UserProfileUpdate withValueIfUndefined(double value) {
            return new UserProfileUpdate(key, "setIfUndefined", value);
        }
    }

    public static class StringAttribute {
        private final String key;

        StringAttribute(String key) {
            this.key = key;
        }

        public UserProfileUpdate withValue(String value) {
            return new UserProfileUpdate(key, "set", value);
        }

        public UserProfileUpdate withValueIfUndefined(String value) {
            return new UserProfileUpdate(key, "setIfUndefined", value);
        }
    }

    public static class CounterAttribute {
        private final String key;

        CounterAttribute(String key) {
            this.key = key;
        }

        public UserProfileUpdate withDelta(double delta) {
            return new UserProfileUpdate(key, "add", delta);
        }
    }

    public static class BooleanAttribute {
        private final String key;

        BooleanAttribute(String key) {
            this.key = key;
        }

        public UserProfileUpdate withValue(boolean value) {
            return new UserProfileUpdate(key, "set", value);
        }
    }
}
