/*
 * Local per-offer settings bound from JSON through private setters: a caption and a visibility
 * flag.
 */
package com.torromex.digitalStar.entities.offers;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OfferLocalData {

    private String caption;
    private boolean visible;

    private OfferLocalData() {
    }

    @JsonProperty("caption")
    private void setCaption(final String value) {
        this.caption = value;
    }

    @JsonProperty("is_hidden")
    private void setHidden(final boolean hidden) {
        // is_hidden is stored inverted; with neither key present, visible stays false.
        visible = !hidden;
    }

    /**
     * Both "caption" and "name" write the caption, so when both keys appear, whichever is applied
     * last wins.
     */
    @JsonProperty("name")
    private void setName(final String value) {
        this.caption = value;
    }

    @JsonProperty("visible")
    private void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isVisible() {
        return visible;
    }
}
