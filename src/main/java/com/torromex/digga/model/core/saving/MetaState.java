package com.torromex.digga.model.core.saving;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed envelope written to the save file: the Base64 JSON of SaveState and its signature.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaState {
    @JsonProperty("state")
    String saveState;

    @JsonProperty("sign")
    String sign;
}
