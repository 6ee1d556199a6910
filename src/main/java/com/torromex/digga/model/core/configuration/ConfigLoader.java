/*
 * Makes sure a writable copy of the game configuration exists, reads its version number and
 * package name, and on platforms other than desktop passes them to SqbaHelper, which updates
 * versions and then the config file before calling back. The file path depends on the platform. On
 * desktop the local copy is replaced from the bundled default on every call.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.Callback;
import com.torromex.common.helpers.SqbaHelper;

public final class ConfigLoader {
    private static final String NAME_CONFIG_FILE = "defaults.json";

    private static final String TAG = ConfigLoader.class.getSimpleName();

    public static FileHandle getConfigFileHandle(){
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return Gdx.files.local(String.format("../../Local/%s", NAME_CONFIG_FILE));
        }else {
            return Gdx.files.local(NAME_CONFIG_FILE);
        }
    }

    public static void updateConfiguration(Callback<Boolean> callback) {
        FileHandle configFile = getConfigFileHandle();
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Desktop always starts from the bundled default, so local edits do not survive a
            // call.
            configFile.delete();
        }
        boolean newFileCreated = false;
        if (!configFile.exists()) {
            FileHandle defaultFile = Gdx.files.internal(NAME_CONFIG_FILE);

            defaultFile.copyTo(configFile);
            // Recorded so that a parse failure on a freshly copied default does not delete it and
            // recurse again.
            newFileCreated = configFile.exists();
        }
        int version = 0;
        String packageName = null;
        try {
            ObjectMapper mapper = new ObjectMapper();

            GameConfiguration configuration = mapper.readValue(configFile.file(), GameConfiguration.class);

            // The version number is the text between '(' and the last character
            String name = configuration.getVersion();
            // For example "1.2(37)" keeps the text from after '(' up to the final character,
            // giving "37".
            name = name.substring(name.indexOf('(') + 1, name.length() - 1);
            version = Integer.parseInt(name);
            packageName = configuration.getPackageName();
        }catch (Exception e){
            e.printStackTrace();
            // A bad existing file is discarded and reloaded from the default, while a bad fresh
            // copy carries on with version 0 and a null package name.
            if (!newFileCreated){
                configFile.delete();
                updateConfiguration(callback);
                return;
            }
        }

        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            SqbaHelper.setPackageName(packageName);
            // The config update runs only after the version update succeeds; otherwise the
            // callback gets false.
            SqbaHelper.getInstance().updateVersions(version, isSuccess -> {
                if (isSuccess) {
                    SqbaHelper.getInstance().updateConfig(configFile.file(), callback);
                }else {
                    callback.call(false);
                }
            });
        }else{
            if (callback != null){callback.call(true);}
        }
    }

    public void removeFileConfig(){
        getConfigFileHandle().delete();
    }
}
