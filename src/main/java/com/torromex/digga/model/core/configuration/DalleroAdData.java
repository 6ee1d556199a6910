/*
 * Jackson-bound ad configuration that exposes the JSON token and unit_code values as read-only
 * strings; other JSON properties are skipped instead of failing deserialization.
 */
package com.torromex.digga.model.core.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.advertisement.IAdData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DalleroAdData implements IAdData {

    @JsonProperty("token")
    String token;

    @JsonProperty("unit_code")
    String unitCode;

    public String getToken() {
        return token;
    }

    public String getUnitCode() {
        return unitCode;
    }
}
