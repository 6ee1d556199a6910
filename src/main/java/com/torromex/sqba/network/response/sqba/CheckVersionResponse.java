/*
 * Maps the version-check reply into flags, file and banner info and a server time. Plain keys bind
 * straight to fields, while the nested objects under f or q, and under b, are unpacked by private
 * setters that Jackson calls while reading; unknown keys are ignored. Nested numeric flags become
 * booleans by testing for a value above zero, and times given in seconds are scaled to
 * milliseconds. The copy constructor gives callers a separate instance to keep.
 */
package com.torromex.sqba.network.response.sqba;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.FilesInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVersionResponse {

    /**
     * Defaults to true, so a reply without is_prod counts as production.
     */
    @JsonProperty("is_prod")
    private boolean productionMode = true;

    @JsonProperty("use_local_files")
    private boolean useLocalFiles = false;

    private boolean needAppInfo;

    @JsonProperty("files")
    private FilesInfo filesInfo;

    private List<BannersInfo> bannersInfoList;

    private long unixtime;

    @JsonProperty("need_forced_update")
    private boolean needForceUpdate;

    @JsonProperty("show_rating")
    private boolean rateEnabled;

    @JsonProperty("time_rating_reset")
    private long rateResetDate;

    public CheckVersionResponse() {
    }

    /**
     * FilesInfo is rebuilt through its own copy constructor, and the banner list is a new
     * ArrayList holding the same BannersInfo elements, so adding or removing entries leaves the
     * source untouched while the elements stay shared.
     */
    public CheckVersionResponse(CheckVersionResponse res) {
        this.needAppInfo = res.needAppInfo;
        if (res.filesInfo != null) {
            this.filesInfo = new FilesInfo(res.filesInfo);
        }

        if (res.bannersInfoList != null) {
            this.bannersInfoList = new ArrayList<>();
            this.bannersInfoList.addAll(res.bannersInfoList);
        }

        unixtime = res.unixtime;

        needForceUpdate = res.needForceUpdate;
        rateEnabled = res.rateEnabled;
        rateResetDate = res.rateResetDate;

        productionMode = res.productionMode;
        useLocalFiles = res.useLocalFiles;
    }

    public FilesInfo getFilesInfo() {
        return filesInfo;
    }

    public boolean isNeedAppInfo() {
        return needAppInfo;
    }

    public List<BannersInfo> getBannersInfoList() {
        return bannersInfoList;
    }

    public long getUnixtime() {
        return unixtime;
    }

    public boolean isRateEnabled() {
        return rateEnabled;
    }

    public boolean isNeedForceUpdate() {
        return needForceUpdate;
    }

    public boolean isProductionMode() {
        return productionMode;
    }

    public boolean isUsingLocalFiles() {
        return useLocalFiles;
    }

    public long getRateResetDate() {
        return rateResetDate;
    }

    /**
     * Keys f and q share one handler, so either name fills the same fields.
     */
    @JsonSetter("f")
    private void setF(JsonNode value) {
        setMainInfo(value);
    }

    /**
     * Each key is applied only when present, and an absent key keeps the earlier value; a key set
     * both here and at the top level keeps whichever Jackson handles last. asInt turns 1 or "1"
     * into 1, hence true, while 0 or non-numeric text give 0 and false.
     */
    @JsonSetter("q")
    private void setMainInfo(JsonNode node) {
        if (node == null) return;

        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);

        JsonNode fileNode = node.get("files");
        // A FilesInfo parse failure is only printed, and filesInfo keeps its previous value.
        if (fileNode != null) {
            try {
                filesInfo = mapper.treeToValue(fileNode, FilesInfo.class);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        JsonNode forceUpdate = node.get("need_forced_update");
        if (forceUpdate != null) {
            needForceUpdate = forceUpdate.asInt() > 0;
        }

        JsonNode ratingNode = node.get("show_rating");
        if (ratingNode != null) {
            rateEnabled = ratingNode.asInt() > 0;
        }

        JsonNode ratingResetNode = node.get("time_rating_reset");
        if (ratingResetNode != null) {
            // Converts seconds to milliseconds, e.g. 1500 becomes 1500000; a top-level
            // time_rating_reset bound through the field annotation is stored without this scaling.
            rateResetDate = ratingResetNode.asLong() * 1_000;
        }

        JsonNode isProdNode = node.get("is_prod");
        if (isProdNode != null) {
            productionMode = isProdNode.asInt() > 0;
        }

        JsonNode useLocalFilesNode = node.get("use_local_files");
        if (useLocalFilesNode != null) {
            useLocalFiles = useLocalFilesNode.asInt() > 0;
        }
    }

    @JsonSetter("b")
    private void setBanners(JsonNode node) {
        if (node == null) return;
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);

        JsonNode bannerInfoNode = node.get("banners");
        // If the array cannot be read, the list becomes an immutable empty list that callers can
        // iterate but not add to; without a banners key the list stays as it was, possibly null.
        if (bannerInfoNode != null) {
            TypeReference<List<BannersInfo>> typeRef
                    = new TypeReference<List<BannersInfo>>() {
            };

            try {
                bannersInfoList = mapper.readValue(bannerInfoNode.traverse(), typeRef);
            } catch (IOException e) {
                e.printStackTrace();
                bannersInfoList = Collections.emptyList();
            }
        }
    }

    @JsonSetter("unixtime")
    private void setUnixtime(long unixtime) {
        // Stored in milliseconds, e.g. a reply value of 1500 seconds is kept as 1500000.
        this.unixtime = unixtime * 1_000;
    }
}
