package com.torromex.clanplatform.model.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Information about an event in the clan feed
 */
public class FeedItem {
    /**
     * Feed event type
     */
    public enum FeedItemType {
        /**
         * Unknown entry type
         */
        Unknown,

        /**
         * The clan kept its place
         */
        ClanSavesPlace,

        /**
         * Member is removed from the clan
         */
        MemberKicked,

        /**
         * Application to join the clan
         */
        IncomingMember,

        /**
         * Another player has been added to your clan
         */
        NewMember,

        /**
         * A resource was requested in the clan
         */
        ResourceRequest,

        /**
         * Resource mining event
         */
        ResourceMining,

        /**
         * Your clan has taken a new place in the ranking
         */
        ClanGotPlace,

        /**
         * Your clan got into the top
         */
        ClanGotTop,

        /**
         * A member's rank was raised
         */
        MemberPromote,

        /**
         * A member's rank was lowered
         */
        MemberDemote,

        /**
         * Message to the clan
         */
        Message,

        /**
         * A clan member left the clan
         */
        MemberLeft,

        /**
         * The user was accepted to the clan and this news was announced to the entire clan
         */
        MemberAccepted,

        /**
         * Administration notice
         */
        AdministrationMessage;
    }

    @JsonProperty("id")
    private long id;

    @JsonProperty("player_id")
    private long playerId;

    /**
     * Read from JSON but has no getter here.
     */
    @JsonProperty("access_level")
    private int accessLevel;

    /**
     * Filled through setType, because the server sends an integer code, not a constant name.
     */
    @JsonProperty("type")
    private FeedItemType type;

    @JsonProperty("date")
    private long date;

    /**
     * The JSON key is "info", not "content".
     */
    @JsonProperty("info")
    private FeedItemContent content;


    /**
     * Server type codes run from 301 to 314; any other value, including 0 from a missing field,
     * becomes Unknown rather than failing.
     */
    @JsonSetter("type")
    void setType(int type) {
        // Codes map in order to the constants after Unknown, so 301 is ClanSavesPlace and 314 is
        // AdministrationMessage; a new server code needs both a constant and a case here.
        switch (type) {
            case 301:
                this.type = FeedItemType.ClanSavesPlace;
                break;
            case 302:
                this.type = FeedItemType.MemberKicked;
                break;
            case 303:
                this.type = FeedItemType.IncomingMember;
                break;
            case 304:
                this.type = FeedItemType.NewMember;
                break;
            case 305:
                this.type = FeedItemType.ResourceRequest;
                break;
            case 306:
                this.type = FeedItemType.ResourceMining;
                break;
            case 307:
                this.type = FeedItemType.ClanGotPlace;
                break;
            case 308:
                this.type = FeedItemType.ClanGotTop;
                break;
            case 309:
                this.type = FeedItemType.MemberPromote;
                break;
            case 310:
                this.type = FeedItemType.MemberDemote;
                break;
            case 311:
                this.type = FeedItemType.Message;
                break;
            case 312:
                this.type = FeedItemType.MemberLeft;
                break;
            case 313:
                this.type = FeedItemType.MemberAccepted;
                break;
            case 314:
                this.type = FeedItemType.AdministrationMessage;
                break;
            // Keeps parsing working when the server adds event types this client does not know
            // yet.
            default:
                this.type = FeedItemType.Unknown;
                break;
        }
    }

    public long getId() {
        return id;
    }

    public long getPlayerId() {
        return playerId;
    }

    public FeedItemType getType() {
        return type;
    }

    public long getDate() {
        return date;
    }

    public FeedItemContent getContent() {
        return content;
    }
}
