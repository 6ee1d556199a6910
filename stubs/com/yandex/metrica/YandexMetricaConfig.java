// Stand-in for the AppMetrica (Yandex Metrica) SDK (no registry serves it): only the members this project calls.
package com.yandex.metrica;

/** The settings given to YandexMetrica.activate. */
public class YandexMetricaConfig {
    public final String apiKey;
    public final boolean nativeCrashReporting;

    private YandexMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        nativeCrashReporting = builder.nativeCrashReporting;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;
        private boolean nativeCrashReporting;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            nativeCrashReporting = enabled;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
