/*
 * Holds the server's JSON reply to a version request, which Jackson fills in while ignoring
 * unknown keys at either level. The nested Response carries app settings. Its copy constructor
 * builds a separate Response from an existing one.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.FilesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ответ от сервера на запрос о версиях
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVersionResponse {
    @JsonProperty("action")
    public String action;
    @JsonProperty("error_code")
    public int errorCode;
    @JsonProperty("error_message")
    public String errorMessage;
    @JsonProperty("response")
    public Response response;

    /**
     * Структура, в которую распаковывается полученный от сервера json
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        /**
         * Defaults to true, so a reply without this key still counts as production mode.
         */
        public boolean productionMode = true;

        public boolean needAppInfo;

        public FilesInfo filesInfo;

        public List<BannersInfo> bannersInfoList;

        public boolean rateEnabled;

        public long rateResetDate;

        public boolean needForceUpdate;

        public long unixtime;

        public Response() {
        }

        /**
         * Copies each field of the source. filesInfo goes through the FilesInfo constructor that
         * takes a FilesInfo. The banner list is a new list that holds the same BannersInfo
         * objects.
         */
        public Response(Response response) {
            this.needAppInfo = response.needAppInfo;

            // Null source fields stay null here rather than becoming empty objects or lists.
            if (response.filesInfo != null)
                this.filesInfo = new FilesInfo(response.filesInfo);

            if (response.bannersInfoList != null) {
                this.bannersInfoList = new ArrayList<BannersInfo>();
                for (BannersInfo bl : response.bannersInfoList)
                    this.bannersInfoList.add(bl);
            }


            this.unixtime = response.unixtime;
            this.needForceUpdate = response.needForceUpdate;
            this.rateEnabled = response.rateEnabled;
            this.rateResetDate = response.rateResetDate;

            this.productionMode = response.productionMode;
        }
    }
}
