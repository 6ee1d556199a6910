/*
 * Settings object for the VK promotion screen. It holds reward amounts per action, the game's
 * group and other groups, wall-post text and links, display flags, already-earned state and the
 * currency type. VkSocialManager stores and returns copies made by the copy constructor.
 * VkStatisticManager reads the reward amounts and the earned flags from it when granting bonuses.
 */
package com.torromex.vksociallibrary.model;

import com.torromex.vksociallibrary.common.Action;

public class VkBaseInput {

    private double moneyForConnect;
    private double moneyForJoinGameGroup;
    private double moneyForInviteFriend;
    private long idGameGroup;
    /**
     * Group ids kept as the caller's array; the setter and getter pass it on without copying.
     */
    private long[] otherGroups;
    private double moneyForShareOnWall;
    private String messageShareOnWall;
    private String shareLinkPhoto;
    private String shareLink;
    private boolean cropBackgroundImage;
    /**
     * VkStatisticManager copies this into its login flag on construction; when it is true,
     * setBonusLogIn grants no connect reward.
     */
    private boolean loggedInPast;
    /**
     * When true, VkStatisticManager marks the wall post as rewarded, so setBonusForShareOnWall
     * adds nothing.
     */
    private boolean wallpostRewarded;

    private Action<String> playerProfileAction;

    /**
     * Group ids already joined; VkStatisticManager records each one on construction, so
     * setBonusJoinInGroup pays nothing for them.
     */
    private Iterable<Long> joinedGroups;

    /**
     * Defaults to GOLD until one of the setTypeMoney overloads changes it.
     */
    private TypeMoney typeMoney = TypeMoney.GOLD;

    public VkBaseInput(){}

    /**
     * Copies every field. otherGroups gets a new array, while joinedGroups and playerProfileAction
     * are shared with the source, so changing their contents shows through both objects.
     */
    public VkBaseInput(VkBaseInput vkBaseInput) {
        this.moneyForConnect = vkBaseInput.moneyForConnect;
        this.moneyForJoinGameGroup = vkBaseInput.moneyForJoinGameGroup;
        this.moneyForInviteFriend = vkBaseInput.moneyForInviteFriend;
        this.idGameGroup = vkBaseInput.idGameGroup;
        // A null otherGroups stays null in the copy.
        if (vkBaseInput.otherGroups != null){
            this.otherGroups = new long[vkBaseInput.otherGroups.length];
            System.arraycopy(vkBaseInput.otherGroups, 0, this.otherGroups, 0, vkBaseInput.otherGroups.length);
        }
        this.moneyForShareOnWall = vkBaseInput.moneyForShareOnWall;
        this.messageShareOnWall = vkBaseInput.messageShareOnWall;
        this.shareLinkPhoto = vkBaseInput.shareLinkPhoto;
        this.shareLink = vkBaseInput.shareLink;
        this.typeMoney = vkBaseInput.typeMoney;
        this.cropBackgroundImage = vkBaseInput.cropBackgroundImage;
        this.loggedInPast = vkBaseInput.loggedInPast;
        this.joinedGroups = vkBaseInput.joinedGroups;
        this.wallpostRewarded = vkBaseInput.wallpostRewarded;
        this.playerProfileAction = vkBaseInput.playerProfileAction;
    }

    public double getMoneyForConnect() {
        return moneyForConnect;
    }

    public void setMoneyForConnect(double moneyForConnect) {
        this.moneyForConnect = moneyForConnect;
    }

    public double getMoneyForJoinInGameGroup() {
        return moneyForJoinGameGroup;
    }

    public void setMoneyForJoinGameGroup(double moneyForJoinGameGroup) {
        this.moneyForJoinGameGroup = moneyForJoinGameGroup;
    }

    public double getMoneyForInviteFriend() {
        return moneyForInviteFriend;
    }

    public void setMoneyForInviteFriend(double moneyForInviteFriend) {
        this.moneyForInviteFriend = moneyForInviteFriend;
    }

    public long getIdGameGroup() {
        return idGameGroup;
    }

    public void setIdGameGroup(long idGameGroup) {
        this.idGameGroup = idGameGroup;
    }

    public long[] getOtherGroups() {
        return otherGroups;
    }

    public void setOtherGroups(long[] otherGroups) {
        this.otherGroups = otherGroups;
    }

    public void setMoneyForShareOnWall(double moneyForShareOnWall) {
        this.moneyForShareOnWall = moneyForShareOnWall;
    }

    public double getMoneyForShareOnWall() {
        return moneyForShareOnWall;
    }

    public void setMessageShareOnWall(String messageShareOnWall) {
        this.messageShareOnWall = messageShareOnWall;
    }

    public String getMessageShareOnWall() {
        return messageShareOnWall;
    }

    public String getShareLinkPhoto() {
        return shareLinkPhoto;
    }

    public void setShareLinkPhoto(String shareLinkPhoto) {
        this.shareLinkPhoto = shareLinkPhoto;
    }

    public void setShareLink(String shareLink){
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return this.shareLink;
    }

    public void setCropBackgroundImage(boolean cropBackgroundImage) {
        this.cropBackgroundImage = cropBackgroundImage;
    }

    public boolean getCropBackgroundImage() {
        return cropBackgroundImage;
    }

    public void setLoggedInPast(boolean loggedInPast) {
        this.loggedInPast = loggedInPast;
    }

    public boolean isLoggedInPast() {
        return loggedInPast;
    }

    public Iterable<Long> getJoinedGroups() {
        return joinedGroups;
    }

    public void setJoinedGroups(Iterable<Long> joinedGroups) {
        this.joinedGroups = joinedGroups;
    }

    public boolean isWallpostRewarded() {
        return wallpostRewarded;
    }

    public void setWallpostRewarded(boolean wallpostRewarded) {
        this.wallpostRewarded = wallpostRewarded;
    }

    public void setTypeMoney(String typeMoneyName) {

        if (typeMoneyName == null)
            throw new NullPointerException("typeMoneyName must be not a Null");

        // Matching ignores case and accepts singular or plural, so "Crystals" and "crystal" both
        // give CRYSTALS. An unknown name leaves the current type unchanged. CREDITS has no name
        // here, so it can only be set through the enum overload.
        switch (typeMoneyName.toLowerCase()){
            case "gold":
            case "golds":
                this.typeMoney = TypeMoney.GOLD;
                break;
            case "crystal":
            case "crystals":
                this.typeMoney = TypeMoney.CRYSTALS;
                break;
            case "star":
            case "stars":
                this.typeMoney = TypeMoney.STARS;
                break;
            case "drug":
            case "drugs":
                this.typeMoney = TypeMoney.DRUGS;
                break;
            default: break;
        }
    }

    /**
     * Rejecting null here means getTypeMoney never returns null.
     */
    public void setTypeMoney(TypeMoney typeMoney) {
        if (typeMoney == null)
            throw new NullPointerException("typeMoney must be not a Null");

        this.typeMoney = typeMoney;
    }

    /**
     * Action taking a String; this class only stores it and copies it by reference, and never
     * calls it.
     */
    public void setPlayerProfileAction(Action<String> playerProfileAction) {
        this.playerProfileAction = playerProfileAction;
    }

    public Action<String> getPlayerProfileAction() {
        return playerProfileAction;
    }

    public TypeMoney getTypeMoney() {
        return typeMoney;
    }

    public enum TypeMoney {
        GOLD, CRYSTALS, STARS, DRUGS, CREDITS
    }
}
