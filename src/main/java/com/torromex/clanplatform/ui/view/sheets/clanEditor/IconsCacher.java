/*
 * Shares one downloaded icon per URL among callers. getIconCache with callbacks finds or creates
 * the entry for the URL. It answers at once when the entry already holds a drawable; otherwise it
 * queues the callbacks on the entry, and only a caller that finds no load running starts an HTTP
 * GET. The libGDX response listener is not called on the render thread, so decoding the bytes into
 * a Pixmap and Texture is posted to the application thread, where the entry gets its drawable or
 * is marked failed.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one IconCache per URL for as long as the cacher lives, so each icon is downloaded and made
 * into a texture once and every later request shares that texture.
 */
class IconsCacher {
    /**
     * Entries are keyed by the exact URL string; they are created on first request and not removed
     * anywhere in this class.
     */
    private Map<String, IconCache> cache;

    IconsCacher() {
        cache = new HashMap<>();
    }

    /**
     * Returns null only for a null URL, which the public overload turns into an immediate failure
     * callback.
     */
    private IconCache getIconCache(String url) {
        if (url == null) {
            return null;
        }

        IconCache result = cache.get(url);

        // A missing entry yields a fresh empty IconCache, kept for the URL.
        if (result == null) {
            result = new IconCache();
            cache.put(url, result);
        }

        return result;
    }

    /**
     * One of three paths is taken: failure at once for a null URL, completion at once when the
     * entry already has its drawable, or a queued LoadingCallback that waits for the load to end.
     */
    void getIconCache(String iconURL, Action<IconCache> completion, Runnable failure) {
        IconCache cache = getIconCache(iconURL);

        if (cache == null) {
            DelegateHelper.run(failure);
        } else if (cache.isHasCache()) {
            DelegateHelper.invoke(completion, cache);
        } else {
            // The callback is queued before the loading check, so a second request during a
            // running download waits on that same download instead of starting another.
            cache.addCallback(new IconCache.LoadingCallback(completion, failure));

            if (cache.isOnLoading()) {
                return;
            }

            // The entry is marked as loading before the request is sent, so any request that
            // arrives before the response sees the load as running.
            cache.setLoadingActive();

            startLoadIcon(iconURL, cache);
        }
    }

    private void startLoadIcon(String url, IconCache cache) {
        Net.HttpRequest request = new Net.HttpRequest();
        request.setMethod("GET");
        request.setUrl(url);

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Any status other than 200 ends the load as failed, and the body is not read.
                if (httpResponse.getStatus().getStatusCode() != 200) {
                    onIconLoadFailed(cache);
                    cache.onLoadFailed();
                    return;
                }

                byte[] result = httpResponse.getResult();

                // Creating a Texture needs the GL context, so decoding and upload run on the
                // application thread.
                Gdx.app.postRunnable(() -> {
                    Pixmap pixmap;
                    try {
                        // Bytes that do not decode as an image make the Pixmap constructor throw
                        // GdxRuntimeException, which ends the load as failed.
                        pixmap = new Pixmap(result, 0, result.length);
                    } catch (GdxRuntimeException e) {
                        onIconLoadFailed(cache);
                        return;
                    }
                    Texture texture = new Texture(pixmap);

                    // The pixmap is disposed once its pixels are in the texture; the texture stays
                    // alive for the cached drawable.
                    pixmap.dispose();

                    onIconLoaded(texture, cache);
                    cache.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                });
            }

            @Override
            public void failed(Throwable t) {
                // Network errors and cancellation both end the load as failed for this entry.
                cache.onLoadFailed();
            }

            @Override
            public void cancelled() {
                cache.onLoadFailed();
            }
        });
    }

    private void onIconLoaded(Texture texture, IconCache cache) {
        cache.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
    }

    private void onIconLoadFailed(IconCache cache) {
        cache.onLoadFailed();
    }
}
