package com.torromex.vksociallibrary.model.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * apps.sendRequest of type invite: invites the friend to the application; the answer is the
 * request's id.
 */
public class VkInviteFriendRequest extends VKRequest<Long> {

    public VkInviteFriendRequest(long userId) {
        super("apps.sendRequest");
        addParam("user_id", userId);
        addParam("type", "invite");
    }

    @Override
    public Long parse(String response) throws Exception {
        return new JSONObject(response).getLong("response");
    }
}
