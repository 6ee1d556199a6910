package com.torromex.digga.model.core.configuration.loader;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.SqbaFacade;
import com.torromex.sqba.common.ErrorCode;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

/**
 * Finds the configuration files. Each one ships with the assets; the remote configuration service
 * may have downloaded a newer copy, which is used when it is for the same product and package and
 * its version code, the number in "x.y (code)", is at least the bundled one.
 */
public final class ConfigLoader {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    private ConfigLoader() {
    }

    /**
     * Asks the remote configuration service for the current versions.
     *
     * @param onSuccess  the files are ready to read
     * @param onError    the service could not be reached
     * @param onOutdated this application version must be updated before playing
     */
    public static void updateConfiguration(Runnable onSuccess, Action<ErrorCode> onError, Runnable onOutdated) {
        SqbaFacade.updateVersions(() -> {
            if (SqbaFacade.isForceUpdateNeeded()) {
                DelegateHelper.run(onOutdated);
            } else {
                DelegateHelper.run(onSuccess);
            }
        }, onError);
    }

    /**
     * The file to read for the type: the downloaded copy when it may replace the bundled one,
     * else the bundled one; null when neither exists.
     */
    public static FileHandle getConfigFileHandle(ConfigType type) {
        ConfigData bundled = readConfigData(Gdx.files.internal(type.fileName));

        FileHandle downloadedHandle = isDesktop() ? null : SqbaFacade.getFileIfExists(type.fileName);
        ConfigData downloaded = readConfigData(downloadedHandle);

        if (downloaded != null && (bundled == null || canReplace(bundled, downloaded))) {
            return downloaded.getFileHandle();
        }

        return bundled != null ? bundled.getFileHandle() : null;
    }

    private static boolean isDesktop() {
        Application.ApplicationType type = Gdx.app.getType();
        return type == Application.ApplicationType.Desktop || type == Application.ApplicationType.HeadlessDesktop;
    }

    private static boolean canReplace(ConfigData bundled, ConfigData downloaded) {
        AppMetaData bundledMeta = toMetaData(bundled);
        AppMetaData downloadedMeta = toMetaData(downloaded);

        boolean sameProduct = bundledMeta.getProductName() == null
                || bundledMeta.getProductName().equals(downloadedMeta.getProductName());
        boolean samePackage = bundledMeta.getPackageName() == null
                || bundledMeta.getPackageName().equals(downloadedMeta.getPackageName());

        try {
            return sameProduct && samePackage && downloadedMeta.getConfigCode() >= bundledMeta.getConfigCode();
        } catch (RuntimeException e) {
            Gdx.app.error(TAG, "Unreadable configuration version", e);
            return false;
        }
    }

    private static AppMetaData toMetaData(ConfigData data) {
        AppMetaData meta = new AppMetaData();
        meta.setProductName(data.getProductName());
        meta.setPackageName(data.getPackageName());
        meta.setConfigVersion(data.getConfigVersion());
        return meta;
    }

    /**
     * Null when the file is missing or is not a JSON object.
     */
    private static ConfigData readConfigData(FileHandle handle) {
        if (handle == null || !handle.exists()) {
            return null;
        }

        try {
            ObjectMapper mapper = DiggerGame.getObjectMapper();
            ConfigData data = mapper.readValue(handle.readString(), ConfigData.class);
            if (data != null) {
                data.setFileHandle(handle);
            }
            return data;
        } catch (Exception e) {
            Gdx.app.error(TAG, String.format("Can't read %s", handle.path()), e);
            return null;
        }
    }
}
