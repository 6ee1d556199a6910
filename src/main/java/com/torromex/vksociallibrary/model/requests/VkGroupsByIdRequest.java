/*
 * Builds a groups.getById call from a list of ids and a fields string, and turns the response
 * array into Group objects with the mapper it was given.
 */
package com.torromex.vksociallibrary.model.requests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.model.entity.Group;
import com.vk.api.sdk.requests.VKRequest;

/**
 * groups.getById: the groups with the given ids, with is_member for the logged-in user.
 */
public class VkGroupsByIdRequest extends VKRequest<Group[]> {
    private final ObjectMapper mapper;

    public VkGroupsByIdRequest(long[] groupIds, String fields, String serviceToken, ObjectMapper mapper) {
        super("groups.getById");
        this.mapper = mapper;
        // The ids go as one comma-separated value, so {1, 22} becomes "1,22".
        addParam("group_ids", RequestParams.join(groupIds));
        addParam("fields", fields);
    }

    @Override
    public Group[] parse(String response) throws Exception {
        // Maps the response array itself, with no items wrapper around it; each element becomes
        // one Group.
        return mapper.treeToValue(mapper.readTree(response).get("response"), Group[].class);
    }
}
