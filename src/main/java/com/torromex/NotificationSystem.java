/*
 * Holds one process-wide notification token and passes each new token to at most one listener.
 * getInstance returns null until initialize has run. setToken always stores the value but notifies
 * only a listener that subscribed earlier, so a token set before subscribe is reachable only
 * through getToken.
 */
package com.torromex;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.torromex.platform.NotificationSystemListener;

public class NotificationSystem {
    private static NotificationSystem INSTANCE;
    private static final String LOG_TAG = NotificationSystem.class.getSimpleName();

    public static NotificationSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Inits this class INSTANCE.
     */
    public static void initialize() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationSystem();
        } else {
            Log.e(LOG_TAG, "Initialized already.");
        }
    }

    private NotificationSystemListener listener;
    private String token;

    private NotificationSystem() {

    }

    /**
     * Only the first listener is kept. Later calls are logged and ignored, so a listener can never
     * be replaced.
     */
    public void subscribe(NotificationSystemListener listener) {
        if(null == this.listener){
            this.listener = listener;
        } else {
            Gdx.app.error(LOG_TAG, "Notification System has listener already.");
        }
    }

    public void setToken(String token) {
        this.token = token;
        if (null != listener) {
            listener.onNewToken(token);
        }
    }

    public String getToken(){
        return token;
    }
}
