/*
 * Shows one ad page in a full-size WebView and turns the page's custom "intent:" links into ad
 * results, tracking events and a stored ad record. The constructor runs setup, which creates the
 * WebView and adds it centered at full size. It then configures the settings and client, and loads
 * either a cached copy of the page or the ad's web URL. The client from createWebViewClient
 * reports completion when a page finishes and sends every navigation through handleUrl. There,
 * click-type links trigger tracking, the action handler and closing of the parent activity, and
 * "intent:finish" sends a close result. The ad data, the session and the start time taken at
 * construction are shared by all these steps, and setParentActivity must be called before any link
 * is followed because both link branches finish that activity.
 */
package com.dallero.sdk.View.Image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.View.helper.AdActionHandler;
import com.dallero.sdk.View.helper.ViewTracker;
import com.dallero.sdk.data.model.AdData;
import com.dallero.sdk.data.tracking.impression.ImpressionTracker;
import com.dallero.sdk.util.CacheFiles;
import com.dallero.sdk.util.LocalDatabase;
import com.dallero.sdk.util.db.AdRecord;
import com.dallero.sdk.util.db.AdRecordStore;
import com.dallero.sdk.util.ErrorReporter;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebLayout extends RelativeLayout {

    /**
     * Tag passed to ErrorReporter so reports from this layout can be told apart.
     */
    private String logTag = "WebLayout";

    private Context context;
    private LocalDatabase sdkManager;
    private int orientation;
    private WebView webView;
    private AdData adData;
    private RelativeLayout.LayoutParams webViewParams;
    private WebFinishListener onWebFinishListener;
    private Activity parentActivity;
    /**
     * Session that receives every result this layout sends (internal errors, full view, close) and
     * supplies both the start time and the fallback ad data.
     */
    private AdProcessor adSession;

    /**
     * Copied from the session once at construction; it keys the impression reports and every
     * event-store entry written by the client.
     */
    private long adStartTime;


    public WebLayout(Context context, int orientation, AdData adData, AdProcessor adSession) {
        this(context, null, orientation, adData, adSession);
    }

    /**
     * The fields must be assigned before setup runs, because setup and the WebView configuration
     * read context, adData and adSession straight away.
     */
    public WebLayout(Context context, AttributeSet attrs, int defStyleAttr, int orientation, AdData adData, AdProcessor adSession) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.orientation = orientation;
        this.adData = adData;
        this.adSession = adSession;

        sdkManager = LocalDatabase.getInstance(context);
        adStartTime = adSession.getAdStartTime();
        setup();

    }

    public WebLayout(Context context, AttributeSet attrs, int orientation, AdData adData, AdProcessor adSession) {
        this(context, attrs, 0, orientation, adData, adSession);
    }

    /**
     * Joins the stream line by line, appending "\n" after each line, so "\r\n" endings become "\n"
     * and an empty stream gives "". Decoding uses the platform default charset, and closing the
     * reader also closes the given stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder buf = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            buf.append(line).append("\n");
        }
        bufferedReader.close();
        return (buf.toString());
    }

    /**
     * Only the context and the start time reach ImpressionTracker, so an impression is keyed by
     * this layout's start time.
     */
    private void reportAdEvent(int adId, String templateUrl, int systemId, int adPlacementId, String sentId) {
        ImpressionTracker.report(context, adStartTime);
    }

    /**
     * Upsert keyed by ad id: inserts when no record exists for that id, otherwise passes the new
     * and old records to update.
     */
    private void storeRecord(AdRecord adRecord) {

        AdRecordStore store = sdkManager.getAdRecordStore();
        AdRecord oldRecord = store.findRecord(adRecord.getAdId());

        if (oldRecord == null)
            store.insert(adRecord);
        else {
            store.update(adRecord, oldRecord);
        }
    }

    private void setup() {
        try {
            webView = new WebView(context);
        } catch (Exception ex) {
            // Only a failure whose message mentions "webview" sends an internalError result; other
            // creation failures produce no result here.
            if (ex.getMessage() != null)
                if (ex.getMessage().contains("webview")) {
                    adSession.sendResult(ADResult.internalError);
                    if (parentActivity != null)
                        parentActivity.finish();
                }

        }

        // Order matters: addWebView needs the params that createLayoutParams builds.
        createLayoutParams();
        addWebView();
        configureWebView();

    }

    private void createLayoutParams() {
        // Fills the parent in both directions and is centered on both axes.
        webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        webViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    private void addWebView() {
        addView(webView, webViewParams);
    }

    private void configureWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);


        // hardware layer on newer releases, software layer with high render priority on older ones
        if (android.os.Build.VERSION.SDK_INT > 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // For example, API 21 gets the hardware layer, API 19 only the software layer, and API
            // 17 the software layer plus HIGH render priority.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (android.os.Build.VERSION.SDK_INT < 18)
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        webSettings.setLightTouchEnabled(true);
        // Uses cached resources whenever any exist, even stale ones, and goes to the network only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The app cache lives in the app-private directory "ADWATCH".
        webSettings.setAppCachePath(context.getDir("ADWATCH", Context.MODE_PRIVATE).getAbsolutePath());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Without this client, the WebView would follow the page's links itself instead of handing
        // them to handleUrl.
        webView.setWebViewClient(createWebViewClient());


        // Fallback chain when no ad data was passed in: first the hosting ADView's object, then
        // the session's ad data. The cast requires that the context is an ADView in this case.
        if (adData == null) {
            adData = ((ADView) context).getMyObject();
            if (adData == null)
                adData = adSession.getAdData();
        }

        String fUrl = null;
        // The cache lookup is keyed by the ad id under "cache"; a null result means no local copy,
        // so the remote web URL is loaded instead.
        File localHtmlFile = CacheFiles.getCacheFile(context, "cache", String.valueOf(adData.getAdId()));
        if (localHtmlFile != null) {
            try {
                // The cached text is read only to log it. A read failure is reported, but the file
                // URL is still loaded below.
                String cache = readStream(new FileInputStream(localHtmlFile));
                Logger.logWithLevel(cache, 4);
            } catch (Exception e) {
                ErrorReporter.report(context, e, logTag, "loadWebLayout");
            }
            Logger.log("Cached Web Image");
            // cached page is loaded from local storage
            fUrl = "file:///" + localHtmlFile.getAbsolutePath();
        } else {
            fUrl = adData.getWebUrl();
        }

        Logger.logWithLevel(fUrl, 4);

        // Any failure to load sends internalError to the session and is reported, so the caller
        // learns that the ad could not be shown.
        try {
            webView.loadUrl(fUrl);
        } catch (NullPointerException ex) {
            adSession.sendResult(ADResult.internalError);
            ErrorReporter.report(context, ex, logTag, "loadWebLayout");
            ex.printStackTrace();
        } catch (Exception e) {
            ErrorReporter.report(context, e, logTag, "loadWebLayout");
            adSession.sendResult(ADResult.internalError);
            e.printStackTrace();
        }

    }

    private void trackClick() {
        // A record is created only when the ad carries a non-empty token; otherwise only the
        // tracking in handleUrl happens.
        if (adData.getToken() != null && !"".equals(adData.getToken())) {
            ViewTracker.trackAction(context, 1);
            createRecord();
        }
    }

    private void createRecord() {

        Date d = new Date();
        // The "yyyyMMdd" pattern gives eight digits, year then month then day, which fit in an int
        // and sort in date order.
        String dufAdUseInCalendar = new SimpleDateFormat("yyyyMMdd").format(d);
        // Both formatters use the device's default locale and time zone.
        String modificationNowTime = new SimpleDateFormat("dd/M/yyyy hh:mm:ss").format(new Date());
        int idAdUseInInteger = Integer.parseInt(dufAdUseInCalendar);

        AdRecord newRecord = new AdRecord();
        newRecord.setAdId(adData.getAdId());
        newRecord.setToken(adData.getToken());
        newRecord.setSystemId(adData.getSystemId());
        newRecord.setAdPlacementId(adData.getAdPlacementId());
        newRecord.setStatus(0);
        newRecord.setTemplateUrl(adData.getTemplateUrl());
        newRecord.setSentId(adData.getSentId());
        // event counters start at zero
        newRecord.setViewCount(0);
        newRecord.setClickCount(0);
        newRecord.setInstallCount(0);
        newRecord.setUseDate(idAdUseInInteger);
        newRecord.setModificationTime(modificationNowTime);

        storeRecord(newRecord);

    }

    /**
     * One client serves both page-finish reporting and link routing, and it shares adData,
     * adStartTime and adSession with this layout.
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {


            @Override
            public void onPageFinished(WebView w, String fUrl) {
                super.onPageFinished(w, fUrl);
                if (onWebFinishListener != null)
                    onWebFinishListener.onWebFinished();

                // Only ad type 0 records a view event and sends adViewCompletely with the sent id;
                // the finish listener above fires for every type.
                if (adData.getAdType() == 0) {
                    ViewTracker.trackView(context, 1);
                    LocalDatabase.getInstance(context).getEventStore().insertEvent(adStartTime, 4, 1);
                    adSession.sendResultWithId(ADResult.adViewCompletely, adData.getSentId());
                }
            }

            // Returns true for every URL, so the WebView never navigates by itself; a URL that
            // matches no prefix is simply dropped.
            private boolean handleUrl(String url) {

                if (url.startsWith("intent:market-url") || url.startsWith("intent:public-url") || url.startsWith("intent:direct-download") || url.startsWith("intent:sms") || url.startsWith("intent:call")) {
                    ViewTracker.trackClick(context, 1);
                    // The counter value from ViewTracker is parsed as an int, so it must be a
                    // numeric string or parsing throws.
                    LocalDatabase.getInstance(context).getEventStore().insertEventWithValue(adStartTime, 4, 2, Integer.parseInt(ViewTracker.getCounterValue(context)));
                    Logger.log("url->" + url);
                    reportAdEvent(adData.getAdId(), adData.getTemplateUrl(), adData.getSystemId(), adData.getAdPlacementId(), adData.getSentId());
                    // Tracking and the record are written before the action handler runs and the
                    // activity finishes, so they are saved before the screen goes away.
                    trackClick();
                    AdActionHandler.handle(parentActivity, adData);
                    parentActivity.finish();
                } else if (url.startsWith("intent:finish")) {
                    ViewTracker.trackClose(context, 1);
                    // Ad type 0 reports adImageClosed; any other type reports
                    // adVideoClosedAfterFulView.
                    if (adData.getAdType() == 0)
                        adSession.sendResultWithId(ADResult.adImageClosed, adData.getSentId());
                    else
                        adSession.sendResultWithId(ADResult.adVideoClosedAfterFulView, adData.getSentId());

                    reportAdEvent(adData.getAdId(), adData.getTemplateUrl(), adData.getSystemId(), adData.getAdPlacementId(), adData.getSentId());
                    parentActivity.finish();
                    return true;
                }
                return true;
            }

            // Used from API 24 on; older releases call the string overload below, and both go
            // through handleUrl.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView w, final WebResourceRequest request) {
                return (handleUrl(request.getUrl().toString()));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView w, String fUrl) {
                return handleUrl(fUrl);
            }
        };
    }


    /**
     * Returns the orientation given to the constructor; nothing else in this class reads it.
     */
    public int getOrienataion() {
        return orientation;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * A listener set after a page has finished misses that finish, because onPageFinished checks
     * the field only when it fires.
     */
    public void setOnWebFinishListener(
            WebFinishListener onWebFinishListener) {
        this.onWebFinishListener = onWebFinishListener;
    }

    /**
     * Must be set before the page sends a click or finish link, since both branches of handleUrl
     * finish this activity.
     */
    public void setParentActivity(Activity ownerActivity) {
        this.parentActivity = ownerActivity;

    }

    /**
     * Replaces only the field: the new view is not added to this layout and gets none of the
     * settings or the client from configureWebView.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

}
