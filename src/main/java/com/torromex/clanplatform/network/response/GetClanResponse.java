/*
 * Wraps the Clan under the JSON "clan" key in a public field. Unknown keys are ignored, and clan
 * stays null when absent.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.model.Clan;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetClanResponse {

    @JsonProperty("clan")
    public Clan clan;

}
