package com.torromex.vksociallibrary.model.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * groups.join: the logged-in user joins the group; the answer is 1 on success.
 */
public class VkGroupJoinRequest extends VKRequest<Integer> {

    public VkGroupJoinRequest(long groupId) {
        super("groups.join");
        addParam("group_id", groupId);
    }

    @Override
    public Integer parse(String response) throws Exception {
        return new JSONObject(response).getInt("response");
    }
}
