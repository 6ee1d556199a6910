/*
 * Loads a user's avatar as a libGDX texture with two HTTP requests. The first fetches the given
 * URL as text and pulls out the value stored under the photo_100 key. The second downloads that
 * image. The texture is built on the application thread. A null input, a failed or cancelled
 * request, a non-200 image response or undecodable image data reports null to the callback. The
 * Friend overload runs the same chain and pairs the result with the friend it was asked about.
 */
package com.torromex.common.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torromex.common.Pair;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public final class AvatarHelper {

    /**
     * Private constructor: the class only holds static methods.
     */
    private AvatarHelper() {}

    /**
     * A null friend yields a pair of two nulls; otherwise the pair holds the friend and the
     * texture, or the friend and null if loading failed.
     */
    public static void loadVKAvatar(Friend friend, final Action<Pair<Friend, Texture>> callback) {
        if (friend == null) {
            DelegateHelper.invoke(callback, new Pair<Friend, Texture>(null, null));
        } else {
            loadVKAvatar(friend.getImagePath(), new Action<Texture>() {
                @Override
                public void invoke(Texture object) {
                    DelegateHelper.invoke(callback, new Pair<>(friend, object));
                }
            });
        }
    }

    /**
     * avatarUrl is the page that names the image, not the image itself; the image address comes
     * from findVKAvatarPath.
     */
    public static void loadVKAvatar(final String avatarUrl, final Action<Texture> callback) {
        if (avatarUrl == null) {
            DelegateHelper.invoke(callback, null);
        } else {
            findVKAvatarPath(avatarUrl, new Action<String>() {
                @Override
                public void invoke(final String imagePath) {
                    if (imagePath == null) {
                        DelegateHelper.invoke(callback, null);
                    } else {
                        Net.HttpRequest httpGet = new Net.HttpRequest();
                        httpGet.setMethod("GET");
                        httpGet.setUrl(imagePath);
                        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                            @Override
                            public void handleHttpResponse(final Net.HttpResponse httpResponse) {
                                // On a non-200 status the body is not read and the callback gets
                                // null.
                                if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                                    DelegateHelper.invoke(callback, null);
                                } else {
                                    // The bytes are read on the listener's thread, but texture
                                    // creation needs the GL context, so decoding and upload are
                                    // posted to the application thread.
                                    final byte[] data = httpResponse.getResult();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            Pixmap pixmap;
                                            try {
                                                // Pixmap throws GdxRuntimeException for data it
                                                // cannot decode; that case reports null and skips
                                                // texture creation.
                                                pixmap = new Pixmap(data, 0, data.length);
                                            } catch (GdxRuntimeException e) {
                                                DelegateHelper.invoke(callback, null);
                                                return;
                                            }
                                            Texture texture = new Texture(pixmap);
                                            // The pixmap is released once the texture holds the
                                            // pixels; the helper keeps no reference to the
                                            // texture, so disposing it falls to whoever receives
                                            // it.
                                            pixmap.dispose();
                                            DelegateHelper.invoke(callback, texture);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failed(Throwable t) {
                                DelegateHelper.invoke(callback, null);
                            }

                            @Override
                            public void cancelled() {
                                DelegateHelper.invoke(callback, null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fetches imagePath as text and hands back the photo_100 value, or null if the request failed
     * or was cancelled.
     */
    private static void findVKAvatarPath(String imagePath, final Action<String> callback) {
        if (imagePath == null) {
            DelegateHelper.invoke(callback, null);
        } else {
            Net.HttpRequest httpGet = new Net.HttpRequest();
            httpGet.setMethod("GET");
            httpGet.setUrl(imagePath);
            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    String result = httpResponse.getResultAsString();

                    // Example trace: a body containing "photo_100":"x\/y.jpg" is cut after the key
                    // to x\/y.jpg" and so on, then cut at the next quote to x\/y.jpg, then
                    // unescaped to x/y.jpg.
                    String startSearch = "\"photo_100\":\"";
                    int index = result.indexOf(startSearch);
                    // If the key is absent, the whole body is kept and the cut at the first quote
                    // below still applies to it.
                    if (index >= 0) {
                        result = result.substring(index + startSearch.length());
                    }

                    index = result.indexOf('"');
                    if (index >= 0) {
                        result = result.substring(0, index);
                    }

                    // JSON may escape forward slashes as \/, so they are restored before the value
                    // is used as a URL.
                    result = result.replace("\\/", "/");

                    DelegateHelper.invoke(callback, result);

                }

                @Override
                public void failed(Throwable t) {
                    DelegateHelper.invoke(callback, null);
                }

                @Override
                public void cancelled() {
                    DelegateHelper.invoke(callback, null);
                }
            });
        }
    }
}
