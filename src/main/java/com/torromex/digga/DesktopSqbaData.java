package com.torromex.digga;

import com.badlogic.gdx.utils.JsonReader;
import com.torromex.common.helpers.SqbaData;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;

import java.util.Collections;
import java.util.Map;

/**
 * The desktop's app and device identity for the sqba service, as CapPlatformConnector gives it;
 * the app version is the bundled game configuration's, which the version check reads before the
 * configuration is loaded.
 */
public class DesktopSqbaData implements SqbaData {

    @Override
    public String getPackageName() {
        return "com.torromex.digga";
    }

    @Override
    public String getAppName() {
        return "Digga";
    }

    @Override
    public String getUDID() {
        return "PC-TEST-UUID";
    }

    @Override
    public String getDeviceName() {
        return "PC";
    }

    @Override
    public String getOSVersion() {
        return System.getProperty("os.name");
    }

    @Override
    public String getAppVersion() {
        return new JsonReader().parse(ConfigLoader.getConfigFileHandle(ConfigType.Game)).getString("version");
    }

    @Override
    public Map<String, String> generateBillingPayload() {
        return Collections.emptyMap();
    }
}
