/*
 * Result of a clan update: the "successful" flag and the clan from "updated_clan". With no
 * defaults, a missing flag reads false and a missing clan reads null. Unknown keys are ignored.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.Clan;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateClanResponse {

    @JsonProperty("successful")
    boolean successfull;
    @JsonProperty("updated_clan")
    Clan updatedClan;

    public Clan getUpdatedClan() {
        return updatedClan;
    }

    public boolean isSuccessfull() {
        return successfull;
    }
}
