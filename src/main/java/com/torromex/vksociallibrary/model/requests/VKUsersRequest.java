package com.torromex.vksociallibrary.model.requests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.model.entity.User;
import com.vk.api.sdk.requests.VKRequest;

/**
 * users.get: the users with the given ids, or the logged-in user when no id is given.
 */
public class VKUsersRequest extends VKRequest<User[]> {
    private final ObjectMapper mapper;

    public VKUsersRequest(long[] userIds, String fields, String serviceToken, ObjectMapper mapper) {
        super("users.get");
        this.mapper = mapper;
        if (userIds.length > 0) {
            addParam("user_ids", RequestParams.join(userIds));
            // Other users can be read with the application's service token.
            if (!serviceToken.isEmpty()) addParam("access_token", serviceToken);
        }
        addParam("fields", fields);
    }

    @Override
    public User[] parse(String response) throws Exception {
        return mapper.treeToValue(mapper.readTree(response).get("response"), User[].class);
    }
}
