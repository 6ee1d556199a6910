/*
 * Maps a JSON configuration file to a product name, a version and per-platform package names.
 * Unknown JSON fields are skipped. The file handle is not read from JSON and has to be set
 * separately. getPackageName returns the iOS name on iOS and the Android name on every other
 * platform.
 */
package com.torromex.digga.model.core.configuration.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class ConfigData {

    @JsonProperty("product")
    private String productName;

    @JsonProperty("version")
    private String configVersion;

    @JsonProperty("package_name_android")
    private String packageNameAndroid;

    @JsonProperty("package_name_ios")
    private String packageNameiOS;

    private FileHandle fileHandle;

    String getProductName() {
        return productName;
    }

    String getConfigVersion() {
        return configVersion;
    }

    String getPackageNameAndroid() {
        return packageNameAndroid;
    }

    String getPackageNameiOS() {
        return packageNameiOS;
    }

    String getPackageName() {
        // Desktop and any other type also get the Android package name.
        switch (Gdx.app.getType()) {
            case Android:
                return packageNameAndroid;
            case iOS:
                return packageNameiOS;
            default:
                return packageNameAndroid;
        }
    }

    FileHandle getFileHandle() {
        return fileHandle;
    }

    void setFileHandle(FileHandle fileHandle) {
        this.fileHandle = fileHandle;
    }
}
