package com.torromex.clanplatform.ui.model.config;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.clanplatform.ui.banners.viewModel.BannerData;
import com.torromex.common.ProtectedBigDecimal;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clan settings read from the clans configuration JSON (ConfigType.Clans), whose values sit under
 * "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClansConfiguration {
    private final static String LOG_TAG = ClansConfiguration.class.getSimpleName();

    private static ClansConfiguration INSTANCE = new ClansConfiguration();

    @JsonProperty("data")
    private ClansConfigData data = new ClansConfigData();

    public static ClansConfiguration getInstance() {
        return INSTANCE;
    }

    private ClansConfiguration() {
    }

    /**
     * Reads the JSON; an empty or unreadable one is logged and leaves the defaults in place.
     */
    public static void initialise(final String json) {
        if (json == null || json.isEmpty()) {
            Gdx.app.error(LOG_TAG, "Config is empty");
            return;
        }

        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        try {
            ClansConfiguration configuration = mapper.readValue(json, ClansConfiguration.class);
            if (configuration.data == null) {
                configuration.data = new ClansConfigData();
            }
            INSTANCE = configuration;
        } catch (IOException e) {
            Gdx.app.error(LOG_TAG, "Can't read the config", e);
        }
    }

    /**
     * @return the score (km) from which the clans open
     */
    public BigDecimal getClanEnableScore() {
        return data.clanEnableScore;
    }

    public BigDecimal getCreateClanPrice() {
        return data.createClanPrice;
    }

    public BigDecimal getUpdateClanPrice() {
        return data.updateClanPrice;
    }

    public BigDecimal getChangeNicknameCost() {
        return data.changeNicknameCost;
    }

    /**
     * @return the step of the join requirement selector of the clan editor, in km
     */
    public float getClanJoinRequirementStep() {
        return data.clanJoinRequirementStep;
    }

    /**
     * @return the time between two rewards of the clan top, in milliseconds
     */
    public long getClanRewardPeriod() {
        return data.clanRewardPeriod * 1000L;
    }

    /**
     * @return crystals for a won battle
     */
    public BigDecimal getCrystalsRewardForBattle() {
        return data.crystalsRewardForBattle;
    }

    /**
     * @return how long a top reward stays in the feed, in seconds
     */
    public float getFeedRewardLifeTime() {
        return data.feedRewardLifeTime;
    }

    /**
     * @return crystals by place in the clan top
     */
    public Map<Long, ProtectedBigDecimal> getRewardsForTop() {
        Map<Long, ProtectedBigDecimal> rewards = new HashMap<>();
        for (Map.Entry<Long, BigDecimal> entry : data.rewardsForTop.entrySet()) {
            rewards.put(entry.getKey(), new ProtectedBigDecimal(entry.getValue()));
        }
        return rewards;
    }

    public List<BannerData> getBannerDataList() {
        return data.banners;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ClansConfigData {
        @JsonProperty("clan_enable_score")
        BigDecimal clanEnableScore = BigDecimal.ZERO;
        @JsonProperty("create_clan_price")
        BigDecimal createClanPrice = BigDecimal.ZERO;
        @JsonProperty("update_clan_price")
        BigDecimal updateClanPrice = BigDecimal.ZERO;
        @JsonProperty("change_nickname_cost")
        BigDecimal changeNicknameCost = BigDecimal.ZERO;
        @JsonProperty("clan_join_requirement_step")
        float clanJoinRequirementStep = 1f;
        @JsonProperty("clan_reward_period")
        long clanRewardPeriod;
        @JsonProperty("crystals_reward_for_battle")
        BigDecimal crystalsRewardForBattle = BigDecimal.ZERO;
        @JsonProperty("feed_reward_life_time")
        float feedRewardLifeTime;
        @JsonProperty("rewards_for_top")
        Map<Long, BigDecimal> rewardsForTop = Collections.emptyMap();
        @JsonProperty("banners")
        List<BannerData> banners = Collections.emptyList();
    }
}
