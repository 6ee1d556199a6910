/*
 * Bundle of social module settings: reward amounts, the game group and other group IDs, share
 * message and links, and the player's past login, wall-post reward and joined groups. It has no
 * setters, and only the nested Builder can create or fill an instance. Callers chain the builder's
 * setters, may read pending values back through its getters, and call generate to take the
 * finished object.
 */
package com.torromex.digga.model.social;

import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

public class VKModuleBaseData {
    /**
     * Every reward defaults to NumberFactory.ZERO, so a reward never set on the builder reads as
     * zero, not null.
     */
    private BBNumber moneyForConnect = NumberFactory.ZERO;        //награда за вход
    private BBNumber moneyForJoinGameGroup = NumberFactory.ZERO;  // за подписку
    private BBNumber moneyForInviteFriend = NumberFactory.ZERO;  //за приглашение друга
    private BBNumber moneyForShareOnWall = NumberFactory.ZERO;   //за шару на стену


    /**
     * Defaults to 0 when setGameGroupId is not called.
     */
    private long gameGroupId;
    /**
     * Defaults to an empty array, so getOtherGroups is non-null unless the builder was given null.
     */
    private long[] otherGroups = new long[0];
    /**
     * The string fields and vkJoinedGroups stay null unless their setters are called.
     */
    private String messageShareOnWall;
    private String shareLinkPhoto;
    private String shareLink;
    private boolean vkLoggedInPast;
    private boolean wallpastRewarded;
    private Iterable<Long> vkJoinedGroups;

    /**
     * Private, so instances come only from Builder.
     */
    private VKModuleBaseData() {
    }

    public BBNumber getMoneyForConnect() {
        return moneyForConnect;
    }

    public BBNumber getMoneyForJoinGameGroup() {
        return moneyForJoinGameGroup;
    }

    public BBNumber getMoneyForInviteFriend() {
        return moneyForInviteFriend;
    }

    public BBNumber getMoneyForShareOnWall() {
        return moneyForShareOnWall;
    }

    public long getGameGroupId() {
        return gameGroupId;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this object too.
     */
    public long[] getOtherGroups() {
        return otherGroups;
    }

    public String getMessageShareOnWall() {
        return messageShareOnWall;
    }

    public String getShareLinkPhoto() {
        return shareLinkPhoto;
    }

    public String getShareLink() {
        return shareLink;
    }

    public boolean isVkLoggedInPast() {
        return vkLoggedInPast;
    }

    public boolean isWallpastRewarded() {
        return wallpastRewarded;
    }

    public Iterable<Long> getVkJoinedGroups() {
        return vkJoinedGroups;
    }

    /**
     * Writes straight into one pending instance, and its getters read that pending instance, so
     * they show values set since the last reset or generate.
     */
    public static class Builder {
        private VKModuleBaseData baseData;

        public Builder() {
            reset();
        }

        /**
         * Drops everything set so far by starting a new instance with default values. The
         * constructor calls it so baseData is never null.
         */
        public void reset() {
            baseData = new VKModuleBaseData();
        }

        /**
         * Hands over the pending instance and resets at once, so later setter calls go to a fresh
         * object and cannot change the one returned. Example: set the connect reward to 10 and
         * generate gives an object with 10. Calling generate again with no setters gives one with
         * zero.
         */
        public VKModuleBaseData generate() {
            VKModuleBaseData ret = baseData;
            reset();
            return ret;
        }

        public Builder setMoneyForConnect(BBNumber moneyForConnect) {
            baseData.moneyForConnect = moneyForConnect;
            return this;
        }

        public Builder setMoneyForJoinGameGroup(BBNumber moneyForJoinGameGroup) {
            baseData.moneyForJoinGameGroup = moneyForJoinGameGroup;
            return this;
        }

        public Builder setMoneyForInviteFriend(BBNumber moneyForInviteFriend) {
            baseData.moneyForInviteFriend = moneyForInviteFriend;
            return this;
        }

        public Builder setMoneyForShareOnWall(BBNumber moneyForShareOnWall) {
            baseData.moneyForShareOnWall = moneyForShareOnWall;
            return this;
        }

        public Builder setGameGroupId(long gameGroupId) {
            baseData.gameGroupId = gameGroupId;
            return this;
        }

        /**
         * The array is stored by reference, and passing null replaces the empty default.
         */
        public Builder setOtherGroups(long[] otherGroups) {
            baseData.otherGroups = otherGroups;
            return this;
        }

        public Builder setMessageShareOnWall(String messageShareOnWall) {
            baseData.messageShareOnWall = messageShareOnWall;
            return this;
        }

        public Builder setShareLinkPhoto(String shareLinkPhoto) {
            baseData.shareLinkPhoto = shareLinkPhoto;
            return this;
        }

        public Builder setShareLink(String shareLink) {
            baseData.shareLink = shareLink;
            return this;
        }

        public Builder setVkLoggedInPast(boolean vkLoggedInPast) {
            baseData.vkLoggedInPast = vkLoggedInPast;
            return this;
        }

        /**
         * The Iterable is stored by reference and is not iterated here.
         */
        public Builder setVkJoinedGroups(Iterable<Long> joinedGroups) {
            baseData.vkJoinedGroups = joinedGroups;
            return this;
        }


        /**
         * Sets the value read back through isWallpastRewarded on the generated object.
         */
        public Builder setWallpastRewardedInPast(boolean wallpastRewardedInPast) {
            baseData.wallpastRewarded = wallpastRewardedInPast;
            return this;
        }

        /**
         * The builder getters return pending values. Example: on a fresh builder,
         * getMoneyForConnect gives ZERO.
         */
        public BBNumber getMoneyForConnect() {
            return baseData.moneyForConnect;
        }

        public BBNumber getMoneyForJoinGameGroup() {
            return baseData.moneyForJoinGameGroup;
        }

        public BBNumber getMoneyForInviteFriend() {
            return baseData.moneyForInviteFriend;
        }

        public BBNumber getMoneyForShareOnWall() {
            return baseData.moneyForShareOnWall;
        }

        public long getGameGroupId() {
            return baseData.gameGroupId;
        }

        public long[] getOtherGroups() {
            return baseData.otherGroups;
        }

        public String getMessageShareOnWall() {
            return baseData.messageShareOnWall;
        }

        public String getShareLinkPhoto() {
            return baseData.shareLinkPhoto;
        }

        public String getShareLink() {
            return baseData.shareLink;
        }

        public boolean getVkLoggedInPast() {
            return baseData.vkLoggedInPast;
        }

        /**
         * Reads vkJoinedGroups, which is null until setVkJoinedGroups is called.
         */
        public Iterable<Long> getJoinedGroups() {
            return baseData.vkJoinedGroups;
        }
    }
}
