package com.torromex.vksociallibrary.model.requests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.model.entity.User;
import com.vk.api.sdk.requests.VKRequest;

/**
 * apps.getFriendsList of type invite: one page (count from offset) of the friends that can be
 * invited to the application.
 */
public class VkFriendsForInviteRequest extends VKRequest<User[]> {
    private final ObjectMapper mapper;

    public VkFriendsForInviteRequest(boolean extended, int count, int offset, String fields, ObjectMapper mapper) {
        super("apps.getFriendsList");
        this.mapper = mapper;
        addParam("extended", extended);
        addParam("count", count);
        addParam("offset", offset);
        addParam("type", "invite");
        addParam("fields", fields);
    }

    @Override
    public User[] parse(String response) throws Exception {
        return mapper.treeToValue(mapper.readTree(response).get("response").get("items"), User[].class);
    }
}
