/*
 * The created clan, read directly as a Clan; unknown JSON keys are skipped instead of failing.
 */
package com.torromex.clanplatform.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torromex.clanplatform.model.Clan;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateClanResponse extends Clan {

    CreateClanResponse() {
    }

}
