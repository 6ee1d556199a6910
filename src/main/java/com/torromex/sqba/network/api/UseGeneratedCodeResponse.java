package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ответ от сервера на запрос о использовании кода
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UseGeneratedCodeResponse {
    @JsonProperty("action")
    public String action;
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;
    @JsonProperty("response")
    public Response response;

    /**
     * Струкстура, в которую распаковывается полученный от сервера json
     */
    public static class Response {
        @JsonProperty("action_data")
        public String actionDataObject;
    }

}
