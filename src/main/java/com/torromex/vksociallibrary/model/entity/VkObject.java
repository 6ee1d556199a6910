/*
 * Abstract base for entities that carry an id and photo URLs in three sizes. Jackson fills it
 * through the annotated constructor, and subclasses such as Group pass their values up to it. A
 * copy constructor duplicates the four fields from another instance. getUrlPhoto maps a requested
 * size to one of the stored URLs.
 */
package com.torromex.vksociallibrary.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class VkObject {
    protected long id;
    protected String urlPhoto50;
    protected String urlPhoto100;
    protected String urlPhoto200;


    @JsonCreator
    public VkObject(@JsonProperty("id") long id,
                    @JsonProperty("photo_50") String urlPhoto50,
                    @JsonProperty("photo_100") String urlPhoto100,
                    @JsonProperty("photo_200") String urlPhoto200) {
        this.id = id;
        this.urlPhoto50 = urlPhoto50;
        this.urlPhoto100 = urlPhoto100;
        this.urlPhoto200 = urlPhoto200;
    }

    /**
     * Copies field by field, so both objects hold the same String references.
     */
    public VkObject(VkObject vkObject) {
        id = vkObject.id;
        urlPhoto50 = vkObject.urlPhoto50;
        urlPhoto100 = vkObject.urlPhoto100;
        urlPhoto200 = vkObject.urlPhoto200;
    }

    public long getId() {
        return id;
    }

    public String getUrlPhoto50() {
        return urlPhoto50;
    }

    public String getUrlPhoto100() {
        return urlPhoto100;
    }

    public String getUrlPhoto200() {
        return urlPhoto200;
    }

    /**
     * Picks the smallest stored size not below minSize and caps at 200: 40 gives photo_50, 80
     * gives photo_100, and 150 or 400 gives photo_200. Zero or negative also gives photo_50.
     */
    public String getUrlPhoto(int minSize){
        if (minSize<=50)
            return getUrlPhoto50();
        else if (minSize<=100)
            return getUrlPhoto100();
        else
            return getUrlPhoto200();
    }

}
