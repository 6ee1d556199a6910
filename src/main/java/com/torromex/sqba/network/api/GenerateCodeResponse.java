package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ответ от сервера на запрос о генерации кода
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateCodeResponse {
    @JsonProperty("action")
    public String action;
    /**
     * A primitive int, so a missing "error_code" reads as 0.
     */
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;
    @JsonProperty("response")
    public Response response;

    /**
     * Струкстура, в которую распаковывается полученный от сервера json
     */
    public class Response {
        @JsonProperty("code")
        public String code;
    }

    /**
     *
     * @return возвращает полученый от сервера код
     */
    public String getCode() {
        // Returns null when the server sent no "response" object.
        return response == null ? null : response.code;
    }
}
