/*
 * Downloads a URL into a temporary file on a newly started thread, so downloadFile returns at once
 * and both callbacks run on that background thread, not on the caller's. Each call opens its own
 * connection and thread, and calls share nothing.
 */
package com.torromex.sqba.utils;

import com.torromex.sqba.common.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    private static final int BUFFER_SIZE = 4096;

    public static void downloadFile(final String fileURL,
                                    final Action<File> onFileLoaded,
                                    final Action<String> onFail) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection httpConn = null;
                try {
                    URL url = new URL(fileURL);
                    httpConn = (HttpURLConnection) url.openConnection();
                    int responseCode = httpConn.getResponseCode();

                    // always check HTTP response code first
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpConn.getInputStream();
                        // The random six-character prefix keeps names distinct and meets
                        // createTempFile's three-character minimum; the file is left in place for
                        // the caller to move or delete.
                        File file = File.createTempFile(SecurityHelper.getRandomString(6), ".tmp");

                        FileOutputStream outputStream = new FileOutputStream(file);

                        int bytesRead;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        outputStream.close();
                        inputStream.close();
                        if (onFileLoaded != null) {
                            onFileLoaded.invoke(file);
                        }
                    }
                    else if (onFail != null) {
                        onFail.invoke("Server replied HTTP code: " + responseCode);
                    }
                } catch (IOException e) {
                    if (onFail != null) {
                        onFail.invoke(e.toString());
                    }
                }
                finally {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
            }
        }).start();
    }
}
