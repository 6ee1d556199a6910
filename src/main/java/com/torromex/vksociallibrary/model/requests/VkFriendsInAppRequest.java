/*
 * Requests friends.getAppUsers with no parameters of its own. The answer is a flat array of
 * numbers, read with org.json into boxed longs.
 */
package com.torromex.vksociallibrary.model.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * friends.getAppUsers: the ids of the logged-in user's friends who play the application.
 */
public class VkFriendsInAppRequest extends VKRequest<Long[]> {

    public VkFriendsInAppRequest() {
        super("friends.getAppUsers");
    }

    @Override
    public Long[] parse(String response) throws Exception {
        // The answer's response field must be a JSON array, or getJSONArray throws and the request
        // fails; an empty array gives an empty result.
        JSONArray ids = new JSONObject(response).getJSONArray("response");
        Long[] result = new Long[ids.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.getLong(i);
        }
        return result;
    }
}
