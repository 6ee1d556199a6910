/*
 * Editable clan settings, given a "clan" root name for Jackson's root wrapping when that is
 * enabled. It is seeded from a decoded Clan by copyClan and changed through setters. isEqual can
 * then check it against a Clan to see whether anything differs. By default it is a public clan
 * with empty texts, icon id 0, no Android icon and a zero join requirement.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.math.BigDecimal;
import java.util.Locale;

@JsonRootName("clan")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModifiableClan {
    @JsonProperty("id")
    private long id;
    @JsonProperty("title")
    private String title = "";
    @JsonProperty("description")
    private String description = "";
    @JsonProperty("is_public")
    private boolean isPublic = true;
    @JsonProperty("icon")
    private Integer iconId = 0;
    @JsonProperty("player_id")
    private long adminId;
    @JsonProperty("android_icon")
    private ClanIcon androidIcon = null;
    @JsonProperty("icon_file")
    private byte[] iconFile;

    @JsonProperty("join_requirement")
    private BigDecimal joinRequirement = BigDecimal.ZERO;
    @JsonProperty("country")
    private String country = "";

    public ModifiableClan() {
        country = "";
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setIcon(ClanIcon clanIcon) {
        this.androidIcon = clanIcon;
    }

    /**
     * Stores a clone, so later edits to the caller's array do not show here; a null argument
     * throws NullPointerException.
     */
    @Deprecated
    public void setIconFile(byte[] icon) {
        this.iconFile = icon.clone();
    }

    /**
     * Upper-cases with the English locale so the result does not depend on the default locale,
     * e.g. "tr" gives "TR"; null throws NullPointerException.
     */
    public void setCountry(String countryIso) {
        country = countryIso.toUpperCase(Locale.ENGLISH);
    }

    public void setJoinRequirement(BigDecimal joinRequirement) {
        this.joinRequirement = joinRequirement;
    }

    public long getAdminId() {
        return adminId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getCountry() {
        return country;
    }

    public ClanIcon getIcon() {
        return androidIcon;
    }

    public byte[] getIconFile() {
        return iconFile;
    }

    public Integer getIconId() {
        return iconId;
    }

    public long getId() {
        return id;
    }

    public BigDecimal getJoinRequirement() {
        return joinRequirement;
    }

    /**
     * Overwrites every field except adminId and iconFile. The Android icon object is shared with
     * the Clan, not copied. iconId gets -1 when the clan's "icon" key was empty, null or a URL.
     */
    public void copyClan(Clan clan) {
        this.id = clan.getId();
        this.title = clan.getTitle();
        this.country = clan.getCountry();
        this.description = clan.getDescription();
        this.androidIcon = clan.getAndroidIcon();
        this.joinRequirement = clan.getJoinRequirement();
        this.isPublic = clan.isPublic();
        this.iconId = clan.getIOSIconId();
    }

    /**
     * True only when all eight compared values match. androidIcon is compared by reference, so
     * after copyClan it matches as long as neither side's object was replaced, even if that shared
     * object was edited. A null title, country, description, joinRequirement or iconId here, or a
     * null clan, throws NullPointerException.
     */
    public boolean isEqual(Clan clan) {
        return id == clan.getId() &&
                title.equals(clan.getTitle()) &&
                country.equals(clan.getCountry()) &&
                description.equals(clan.getDescription()) &&
                androidIcon == clan.getAndroidIcon() &&
                joinRequirement.equals(clan.getJoinRequirement()) &&
                isPublic == clan.isPublic() &&
                iconId.equals(clan.getIOSIconId());
    }
}
