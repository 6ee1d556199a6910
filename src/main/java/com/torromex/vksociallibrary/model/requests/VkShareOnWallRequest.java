package com.torromex.vksociallibrary.model.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * wall.post on the logged-in user's wall: the message with the photo link and the link, when
 * given, as attachments; the answer holds the new post's id.
 */
public class VkShareOnWallRequest extends VKRequest<Long> {

    public VkShareOnWallRequest(String message, String photoLink, String link) {
        super("wall.post");
        addParam("message", message);
        StringBuilder attachments = new StringBuilder();
        for (String attachment : new String[]{photoLink, link}) {
            if (attachment == null || attachment.isEmpty()) continue;
            if (attachments.length() > 0) attachments.append(',');
            attachments.append(attachment);
        }
        if (attachments.length() > 0) addParam("attachments", attachments.toString());
    }

    @Override
    public Long parse(String response) throws Exception {
        return new JSONObject(response).getJSONObject("response").getLong("post_id");
    }
}
