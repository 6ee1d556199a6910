/*
 * Runs three steps in order, each using the previous answer: get an upload address, upload the
 * file there and save it as a wall photo, then post the message with that photo. The upload is a
 * hand-written multipart POST through HttpURLConnection. The save step turns its answer into an
 * attachment string of the form photo<owner>_<id>, which is then passed to wall.post. Any failing
 * step throws out of onExecute, so no post is made after a failure.
 */
package com.torromex.vksociallibrary.model.requests;

import android.net.Uri;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.internal.ApiCommand;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the text with a photo from a local file on the logged-in user's wall: the photo is
 * uploaded to the wall's upload server and saved, then the post is made with it attached. The
 * answer is the new post's id.
 */
public class VkWallPostCommand extends ApiCommand<Integer> {
    /**
     * Marks the parts of the multipart body, so it must not occur inside the file's bytes.
     */
    private static final String BOUNDARY = "VkWallPostCommandBoundary";

    private final String message;
    private final Uri photoUri;

    public VkWallPostCommand(String message, Uri photoUri) {
        this.message = message;
        this.photoUri = photoUri;
    }

    @Override
    protected Integer onExecute(VKAccessToken token) throws Exception {
        String uploadUrl = new VKRequest<String>("photos.getWallUploadServer") {
            @Override
            public String parse(String response) throws Exception {
                return new JSONObject(response).getJSONObject("response").getString("upload_url");
            }
        }.execute(token);

        // Only the path of the Uri is used, so it must name a local file; the upload answer
        // carries the server, photo and hash values needed by the save step.
        final JSONObject uploaded = new JSONObject(upload(uploadUrl, new File(photoUri.getPath())));

        VKRequest<String> savePhoto = new VKRequest<String>("photos.saveWallPhoto") {
            @Override
            public String parse(String response) throws Exception {
                JSONObject photo = new JSONObject(response).getJSONArray("response").getJSONObject(0);
                // For owner 5 and photo 7 this gives photo5_7.
                return "photo" + photo.getLong("owner_id") + "_" + photo.getLong("id");
            }
        };
        // All three values come from the upload answer; server is read as a number, while photo
        // and hash are read as text.
        savePhoto.addParam("server", uploaded.getLong("server"));
        savePhoto.addParam("photo", uploaded.getString("photo"));
        savePhoto.addParam("hash", uploaded.getString("hash"));
        String attachment = savePhoto.execute(token);

        VKRequest<Integer> post = new VKRequest<Integer>("wall.post") {
            @Override
            public Integer parse(String response) throws Exception {
                return new JSONObject(response).getJSONObject("response").getInt("post_id");
            }
        };
        post.addParam("message", message);
        post.addParam("attachments", attachment);
        return post.execute(token);
    }

    /**
     * Sends the file as the multipart field "photo" and returns the server's answer.
     */
    private static String upload(String uploadUrl, File file) throws Exception {
        // The connection is disconnected in the finally block, including when the upload or
        // reading the answer fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Both streams are closed once the body is written, which ends the request body before
            // the answer is read.
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                // Part header: the boundary line, the field name photo with the file's own name,
                // then a blank line before the file bytes.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                copy(in, out);
                // The closing boundary, with its trailing dashes, ends the multipart body.
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for an error status, so a rejected upload ends the command
            // with an exception.
            try (InputStream in = connection.getInputStream()) {
                copy(in, answer);
            }
            // The answer is decoded as UTF-8 text and then parsed as JSON by onExecute.
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only the
        // bytes read each time.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
