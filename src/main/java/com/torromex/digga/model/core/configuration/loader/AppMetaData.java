/*
 * Holds an app's package name, config version and product name. The setters ignore null, so an
 * earlier value survives a missing one. The numeric config code is parsed from the version on
 * first request and cached from then on.
 */
package com.torromex.digga.model.core.configuration.loader;

class AppMetaData {

    private String packageName, configVersion, productName;
    private int configCode;
    private boolean configCodeValid;

    String getPackageName() {
        return packageName;
    }

    void setPackageName(String packageName) {
        if (null == packageName) {
            return;
        }
        this.packageName = packageName;
    }

    String getConfigVersion() {
        return configVersion;
    }

    void setConfigVersion(String configVersion) {
        if (null == configVersion) {
            return;
        }
        this.configVersion = configVersion;
    }

    String getProductName() {
        return productName;
    }

    void setProductName(String productName) {
        if (null == productName) {
            return;
        }
        this.productName = productName;
    }

    int getConfigCode() {
        // Once computed, the code is returned without reparsing.
        if (configCodeValid) {
            return configCode;
        }
        // With no version set, the code is 0.
        if (null == configVersion) {
            configCode = 0;
        } else {
            configCode = parseConfigCode();
        }
        configCodeValid = true;
        return configCode;
    }

    // Reads the number between '(' and the closing last character of the version
    private int parseConfigCode() {
        // For "1.2(34)", '(' is at index 3, so substring(4, 6) gives "34", which parses to 34.
        // Anything that is not an integer there throws NumberFormatException.
        return Integer.parseInt(configVersion.substring(configVersion.indexOf('(') + 1, configVersion.length() - 1));
    }
}
