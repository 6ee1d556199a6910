package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ответ от сервера на запрос сохранения данных
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SavingResponse {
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
    public class Response {
        @JsonProperty("active")
        public Integer active;

        public Integer getActive() {
            return active;
        }
    }

    /**
     *
     * @return возвращает активен ли аккаунт в облаке
     */
    public Integer getResponseActive() {
        // Returns null both when "response" is missing and when "active" is missing.
        return response == null ? null : response.getActive();
    }
}
