package com.torromex.digga.model.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A player as the game server returns it: public profile fields plus the free-form data the
 * player's client last sent (digger, social ids, tower score, activity...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerPlayerData {
    @JsonProperty("player_id")
    private String playerId;

    @JsonProperty("nickname")
    private String nickname;

    @JsonProperty("score")
    private double score;

    @JsonProperty("league")
    private int league;

    @JsonProperty("time_add")
    private long timeAdd;

    @JsonProperty("data")
    private Map<String, Object> data;

    public String getPlayerId() {
        return playerId;
    }

    public String getNickname() {
        return nickname;
    }

    public double getScore() {
        return score;
    }

    public int getLeague() {
        return league;
    }

    public long getTimeAdd() {
        return timeAdd;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
