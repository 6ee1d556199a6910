/*
 * Every request is built by baseParams, which fills in the app and device fields from the static
 * setters, and is sent by post, which works on a background thread and hands either the parsed
 * answer or an ErrorCode to the render thread. checkVersion stores each successful answer in
 * versionInfo, which the getters and updateConfig read later. When that answer names a files
 * archive newer than the local version, downloadFiles unpacks it into the local files folder and
 * records its version in preferences, where filesVersion and getFileIfExists find it. The static
 * package name, data and pending bonus code should be set before the calls that read them.
 */
package com.torromex.common.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.Callback;
import com.torromex.common.IShopItem;
import com.torromex.sqba.common.ErrorCode;
import com.torromex.sqba.network.api.CheckBillingResponse;
import com.torromex.sqba.network.api.UseGeneratedCodeResponse;
import com.torromex.sqba.network.response.sqba.CheckVersionResponse;
import com.torromex.sqba.utils.HttpHelper;
import com.torromex.sqba.utils.ZipHelper;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the sqba service: the version check (production mode, forced update, rating, remote
 * configuration files), bonus codes, the privacy agreement and purchase checks. Requests are form
 * POSTs to the service URL (system property "sqba.url", by default the stand-in server on this
 * machine) answered with JSON; they run on their own thread and call back on the render thread.
 */
public final class SqbaHelper {
    private static final String LOG_TAG = "SqbaHelper";

    /**
     * This property is read on every request, so changing it redirects later calls without a
     * restart.
     */
    private static final String SERVER_URL_PROPERTY = "sqba.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/sqba";

    /**
     * Where the game keeps the experiment flag; an experiment player gets the experiment files.
     */
    private static final String EXPERIMENT_PREFS = "experiment_v16";
    private static final String EXPERIMENT_KEY = "change_sqba_v16";

    private static final String FILES_PREFS = "sqba_files";
    private static final String FILES_VERSION_KEY = "files_version";
    private static final String FILES_DIR = "sqba_files";

    private static SqbaHelper INSTANCE;
    /**
     * These fields are shared by the singleton and the static setters; nothing resets them, so
     * each keeps the last value set.
     */
    private static SqbaData sqbaData;
    private static String packageName;
    private static String bonusCodeFromUrlScheme;

    /**
     * Unknown JSON fields are ignored, so the service can add fields without breaking how these
     * responses are parsed.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * The last version check's answer; its defaults (production, no local files) hold until one
     * arrives.
     */
    private volatile CheckVersionResponse versionInfo = new CheckVersionResponse();
    /**
     * This holds the version given to updateVersions(int, ...). updateConfig compares the
     * announced files against it, so that check should run first; otherwise the value is 0.
     */
    private int configVersion;

    /**
     * Told the outcome of a bonus code.
     */
    public interface CodeApplyingListener {
        void onCodeApplied(String actionData);

        void onCodeFailed(ErrorCode errorCode);
    }

    private SqbaHelper() {
    }

    public static synchronized SqbaHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SqbaHelper();
        }
        return INSTANCE;
    }

    public static void setSqbaData(SqbaData data) {
        sqbaData = data;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    /**
     * Keeps the code from an opened link (...?code=XXXX, or the link's last path part) for
     * useBonusCode(listener).
     */
    public static void setBonusCodeFromUrlScheme(String urlScheme) {
        // Null or empty input leaves any code kept earlier untouched.
        if (urlScheme == null || urlScheme.isEmpty()) return;
        int query = urlScheme.indexOf("code=");
        // For text ending in "?code=AB12&x=1", the five characters of "code=" are skipped and the
        // cut at '&' below leaves AB12. Without "code=", the part after the last '/' is taken, or
        // the whole text when there is no '/'.
        String code = query >= 0 ? urlScheme.substring(query + 5) : urlScheme.substring(urlScheme.lastIndexOf('/') + 1);
        int end = code.indexOf('&');
        bonusCodeFromUrlScheme = end >= 0 ? code.substring(0, end) : code;
    }

    public static boolean isOnExperiment() {
        return Gdx.app.getPreferences(EXPERIMENT_PREFS).getBoolean(EXPERIMENT_KEY, false);
    }

    /**
     * Asks the service for the current versions; when it announces newer remote files they are
     * downloaded and unpacked before callback runs.
     */
    public void updateVersions(Runnable callback, Action<ErrorCode> onError) {
        // The stored files version is sent and the answer is compared against it again, so a
        // device holding version 3 downloads only when 4 or higher is announced.
        checkVersion(filesVersion(), info -> {
            if (!hasNewerFiles(info, filesVersion())) {
                DelegateHelper.run(callback);
                return;
            }
            // The callback runs only after the archive is unpacked and its version stored; a
            // failed download reports FILE_ERROR instead.
            downloadFiles(info, success -> {
                if (success) DelegateHelper.run(callback);
                else DelegateHelper.invoke(onError, ErrorCode.FILE_ERROR);
            });
        }, onError);
    }

    /**
     * Asks the service for the current versions, telling it the local configuration version;
     * callback gets whether the check succeeded.
     */
    public void updateVersions(int version, Action<Boolean> callback) {
        configVersion = version;
        // Any failure, whatever its ErrorCode, reaches the callback as false.
        checkVersion(version, info -> DelegateHelper.invoke(callback, true),
                errorCode -> DelegateHelper.invoke(callback, false));
    }

    /**
     * When the last check announced files newer than the local configuration, downloads them and
     * puts the file of the configuration's name over it; callback gets false only on a failure.
     */
    public void updateConfig(File configFile, Callback<Boolean> callback) {
        // This reads the answer stored by the last successful check; no request is made here.
        CheckVersionResponse info = versionInfo;
        if (!hasNewerFiles(info, configVersion)) {
            if (callback != null) callback.call(true);
            return;
        }
        downloadFiles(info, success -> {
            // The archive is unpacked into filesDir(), so the new configuration is looked for
            // there under the local file's own name.
            File downloaded = new File(filesDir(), configFile.getName());
            // When the download worked but holds no file of that name, the configuration stays as
            // it was and the callback still gets true.
            if (success && downloaded.exists()) {
                try {
                    Files.copy(downloaded.toPath(), configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    Gdx.app.error(LOG_TAG, "Can't replace configuration", e);
                    // A failed copy turns the result into false, so the callback tells the caller
                    // the configuration was not replaced.
                    success = false;
                }
            }
            if (callback != null) callback.call(success);
        });
    }

    /**
     * Applies the code kept from an opened link, if any.
     */
    public void useBonusCode(CodeApplyingListener listener) {
        if (bonusCodeFromUrlScheme == null) return;
        String code = bonusCodeFromUrlScheme;
        // The kept code is cleared before sending, so it is tried at most once even if the request
        // fails.
        bonusCodeFromUrlScheme = null;
        useBonusCode(code, listener);
    }

    public void useBonusCode(String code, CodeApplyingListener listener) {
        Map<String, String> params = baseParams();
        params.put("code", code);
        post("use_code", params, UseGeneratedCodeResponse.class, response -> {
            // A non-zero errorCode and a missing response body both reach the listener as
            // SERVER_ERROR; the service's own code is not passed on.
            if (response.errorCode != 0 || response.response == null) {
                if (listener != null) listener.onCodeFailed(ErrorCode.SERVER_ERROR);
            } else if (listener != null) {
                listener.onCodeApplied(response.response.actionDataObject);
            }
        }, errorCode -> {
            if (listener != null) listener.onCodeFailed(errorCode);
        });
    }

    public void sendPrivacyAgreement(String email, Runnable successCallback, Action<ErrorCode> errorCallback) {
        Map<String, String> params = baseParams();
        params.put("email", email);
        // The answer is parsed as a plain Map only to confirm it is a JSON object; its contents
        // are never read.
        post("privacy_agreement", params, Map.class, response -> DelegateHelper.run(successCallback), errorCallback);
    }

    /**
     * Asks the service whether the purchase receipt is genuine; success gets true only when the
     * service verified it.
     */
    public void checkBillingAndroid(IShopItem item, String receipt, boolean usedForRemoveAds, String signature,
                                    Action<Boolean> success) {
        Map<String, String> params = baseParams();
        params.put("sku", item.getSku());
        params.put("receipt", receipt);
        params.put("signature", signature);
        params.put("remove_ads", usedForRemoveAds ? "1" : "0");
        // The payload is added last, so any payload key that matches a fixed field replaces it.
        if (sqbaData != null && sqbaData.generateBillingPayload() != null) {
            params.putAll(sqbaData.generateBillingPayload());
        }
        // A failed request, a non-zero errorCode, a missing response and verify being false all
        // give false.
        post("check_billing", params, CheckBillingResponse.class,
                response -> DelegateHelper.invoke(success, response.errorCode == 0
                        && response.response != null && response.response.verify),
                errorCode -> DelegateHelper.invoke(success, false));
    }

    /**
     * The remote file of that name, when the last download holds it.
     */
    public File getFileIfExists(String filename) {
        File file = new File(filesDir(), filename);
        // isFile() makes a directory of that name, or a file not yet downloaded, give null.
        return file.isFile() ? file : null;
    }

    public boolean isForceUpdateNeeded() {
        return versionInfo.isNeedForceUpdate();
    }

    public boolean isRateEnabled() {
        return versionInfo.isRateEnabled();
    }

    public long getRateResetDate() {
        return versionInfo.getRateResetDate();
    }

    public boolean isProductionMode() {
        return versionInfo.isProductionMode();
    }

    public boolean isUsingLocalFiles() {
        return versionInfo.isUsingLocalFiles();
    }

    private void checkVersion(int version, Action<CheckVersionResponse> onSuccess, Action<ErrorCode> onError) {
        Map<String, String> params = baseParams();
        params.put("version", String.valueOf(version));
        params.put("experiment", isOnExperiment() ? "1" : "0");
        // Each successful answer replaces versionInfo before onSuccess runs, so callbacks already
        // see the new values through the getters.
        post("check_version", params, CheckVersionResponse.class, response -> {
            versionInfo = response;
            DelegateHelper.invoke(onSuccess, response);
        }, onError);
    }

    private static boolean hasNewerFiles(CheckVersionResponse info, int localVersion) {
        // This is true only when the answer names an archive URL and its version is above the
        // local one, for example 5 announced against 3 held locally; equal versions download
        // nothing.
        return info.getFilesInfo() != null && info.getFilesInfo().getUrl() != null
                && info.getFilesInfo().getVersion() > localVersion;
    }

    private void downloadFiles(CheckVersionResponse info, Action<Boolean> done) {
        // The archive is unpacked into filesDir() and the downloaded file is deleted before
        // control goes back to the render thread.
        HttpHelper.downloadFile(info.getFilesInfo().getUrl(), file -> {
            ZipHelper.unzip(file.getAbsolutePath(), filesDir().getAbsolutePath());
            file.delete();
            Gdx.app.postRunnable(() -> {
                Preferences prefs = Gdx.app.getPreferences(FILES_PREFS);
                // The new version is stored only after unpacking, so a later check compares
                // against it.
                prefs.putInteger(FILES_VERSION_KEY, info.getFilesInfo().getVersion()).flush();
                DelegateHelper.invoke(done, true);
            });
        }, error -> {
            Gdx.app.error(LOG_TAG, "Files download failed: " + error);
            // On failure the stored version is left unchanged, so the next check still compares
            // against the old one.
            Gdx.app.postRunnable(() -> DelegateHelper.invoke(done, false));
        });
    }

    private int filesVersion() {
        return Gdx.app.getPreferences(FILES_PREFS).getInteger(FILES_VERSION_KEY, 0);
    }

    private File filesDir() {
        File dir = Gdx.files.local(FILES_DIR).file();
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private Map<String, String> baseParams() {
        Map<String, String> params = new LinkedHashMap<>();
        // The package set through setPackageName wins, then the one from sqbaData; otherwise an
        // empty string is sent.
        params.put("package", packageName != null ? packageName : sqbaData != null ? sqbaData.getPackageName() : "");
        if (sqbaData != null) {
            params.put("app_name", sqbaData.getAppName());
            params.put("app_version", sqbaData.getAppVersion());
            params.put("udid", sqbaData.getUDID());
            params.put("device", sqbaData.getDeviceName());
            params.put("os_version", sqbaData.getOSVersion());
        }
        return params;
    }

    /**
     * Posts the form on a new thread and hands the parsed answer (or the failure) to the render
     * thread.
     */
    private <T> void post(String method, Map<String, String> params, Class<T> type,
                          Action<T> onSuccess, Action<ErrorCode> onError) {
        // The URL is the service base followed by "/" and the method name, for example base +
        // "/check_version".
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + "/" + method;
        // Each request gets its own new thread; nothing limits how many run at once.
        new Thread(() -> {
            T result = null;
            ErrorCode error = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(encode(params).getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 counts as SERVER_ERROR, and the body is not read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ErrorCode.SERVER_ERROR;
                } else {
                    byte[] body = readAll(connection.getInputStream());
                    try {
                        result = mapper.readValue(body, type);
                    } catch (IOException e) {
                        // A body that does not match the expected type gives PARSE_ERROR instead
                        // of a partial result.
                        error = ErrorCode.PARSE_ERROR;
                    }
                }
            } catch (IOException e) {
                // Failures to connect, to write the form or to read the answer all end here as
                // CONNECTION_ERROR.
                error = ErrorCode.CONNECTION_ERROR;
            } finally {
                if (connection != null) connection.disconnect();
            }
            // These are copied into final locals so the render-thread lambda can capture them;
            // whether failure is set decides which callback runs.
            final T answer = result;
            final ErrorCode failure = error;
            // The callbacks are posted with postRunnable, so callers receive them on the render
            // thread and not on this worker.
            Gdx.app.postRunnable(() -> {
                if (failure != null) {
                    Gdx.app.error(LOG_TAG, String.format("%s failed: %s", method, failure));
                    DelegateHelper.invoke(onError, failure);
                } else {
                    DelegateHelper.invoke(onSuccess, answer);
                }
            });
        }, LOG_TAG).start();
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out, so a missing device field sends no key at all.
            if (entry.getValue() == null) continue;
            if (builder.length() > 0) builder.append('&');
            // Keys and values are URL-encoded as UTF-8; for example, package "a b" and udid "x&y"
            // give package=a+b&udid=x%26y.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The stream is closed when reading ends or fails, and the body is read in 4096-byte
        // chunks until the end of the stream.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
