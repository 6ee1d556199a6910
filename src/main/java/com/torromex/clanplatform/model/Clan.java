/*
 * Read-only model of a clan, filled by Jackson from JSON while unknown keys are ignored. Fields
 * are set through their JSON names because the only constructor is protected and most fields have
 * no setter. The "icon" key goes through a private setter that stores it either as an iOS URL or
 * as a numeric iOS id. Whether an Android icon object is present decides which platform the clan
 * counts as. The member list can be replaced outright or copied from another instance of the same
 * clan.
 */
package com.torromex.clanplatform.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Clan {
    @JsonProperty("id")
    private long id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("amount_users")
    private int amountUsers;
    /**
     * The JSON key "max_users" maps to capacity, which isFull compares with amountUsers.
     */
    @JsonProperty("max_users")
    private int capacity;
    @JsonProperty("score")
    private BigDecimal score;
    @JsonProperty("local_place")
    private long localPlace;
    @JsonProperty("place")
    private long worldPlace;
    @JsonProperty("rating")
    private long rating;
    @JsonProperty("android_icon")
    private ClanIcon androidIcon;
    // iOS
    private String iconUrl;
    // iOS
    @JsonProperty("icon")
    int iconId;
    @JsonProperty("join_requirement")
    private BigDecimal joinRequirement = BigDecimal.ZERO;
    @JsonProperty("is_public")
    private boolean isPublic;
    @JsonProperty("country")
    private String country = "";
    @JsonProperty("donation_rate")
    private float donationRate;
    @JsonProperty("created")
    private long created;
    @JsonProperty("clan_members")
    private List<ClanUser> users;

    @JsonProperty("tower_height")
    private BigDecimal towerHeight = BigDecimal.ZERO;

    @JsonProperty("tower_level")
    private int towerLevel;

    protected Clan() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ClanUser> getUsers() {
        return users;
    }

    public void setUsers(List<ClanUser> users) {
        this.users = users;
    }

    /**
     * Returns the "amount_users" value from the JSON, not the size of users, which may be null or
     * hold a different number of entries.
     */
    public int countMembers() {
        return amountUsers;
    }

    public int getCapacity() {
        return capacity;
    }

    public BigDecimal getScore() {
        return score;
    }

    public long getLocalPlace() {
        return localPlace;
    }

    public long getWorldPlace() {
        return worldPlace;
    }

    public long getRating() {
        return rating;
    }

    @JsonIgnore
    public ClanIcon getAndroidIcon() {
        return androidIcon;
    }

    public String getIOSIconUrl() {
        return iconUrl;
    }

    /**
     * Boxes the primitive id. The value is -1 when the "icon" key arrived null, empty or as a URL,
     * and 0 when the key was absent.
     */
    public Integer getIOSIconId() {
        return iconId;
    }

    public long getCreated() {
        return created;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public BigDecimal getJoinRequirement() {
        return joinRequirement;
    }

    public String getCountry() {
        return country;
    }

    public float getDonationRate() {
        return donationRate;
    }

    /**
     * Copies the member list only when source has the same id; otherwise this clan is left
     * untouched. A null list in source becomes an immutable empty list. A non-null list is copied
     * shallowly, so later adds or removes on source's list do not show here.
     */
    public void updateUsers(Clan source) {
        if (source == null || this.id != source.id) {
            return;
        }

        if (source.users == null) {
            this.users = Collections.<ClanUser>emptyList();
        }
        else {
            this.users = new ArrayList<>(source.users);
        }
    }

    @JsonSetter("icon")
    private void setIcon(String icon) {
        iconId = -1;
        if (icon == null || icon.isEmpty()) {
            return;
        }
        if (icon.contains("http://") || icon.contains("https://")) {
            this.iconUrl = icon;
        }
        else {
            this.iconId = Integer.valueOf(icon);
        }
    }

    /**
     * The platform is inferred only from whether "android_icon" was decoded.
     */
    public boolean isIOSClan() {
        return androidIcon == null;
    }

    public boolean isAndroidClan() {
        return androidIcon != null;
    }

    public BigDecimal getTowerHeight() {
        return towerHeight;
    }

    public int getTowerLevel() { return towerLevel; }


    /**
     * Also true when amountUsers is above capacity, and true when capacity is 0 and there are no
     * members.
     */
    public boolean isFull() {
        return amountUsers >= capacity;
    }
}
