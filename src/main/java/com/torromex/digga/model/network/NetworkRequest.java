/*
 * Wraps a libGDX HTTP request and sends it through Gdx.net, passing the response to the given
 * listener.
 */
package com.torromex.digga.model.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

class NetworkRequest {
    public final Net.HttpRequest request;

    NetworkRequest(Net.HttpRequest request) {
        this.request = request;
    }

    public void send(Net.HttpResponseListener listener) {
        Gdx.net.sendHttpRequest(request, listener);
    }
}
