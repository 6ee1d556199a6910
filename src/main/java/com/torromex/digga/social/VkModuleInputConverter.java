/*
 * Copies the game's VK module data into the input object the VK library expects, replacing missing
 * values with neutral defaults. Null reward amounts become 0, a null group array becomes an empty
 * array, and null message or share link become empty strings. The short overload pays in gold
 * without cropping; the long one lets the caller choose both.
 */
package com.torromex.digga.social;

import com.torromex.common.number.BBNumber;
import com.torromex.digga.model.social.VKModuleBaseData;
import com.torromex.vksociallibrary.model.VkBaseInput;

import java.util.Arrays;

final class VkModuleInputConverter {
    private VkModuleInputConverter() {
    }

    public static VkBaseInput convert(VKModuleBaseData vkModuleBaseData) {
        // Defaults: reward currency gold, background image not cropped.
        return convert(vkModuleBaseData, VkBaseInput.TypeMoney.GOLD, false);
    }

    public static VkBaseInput convert(VKModuleBaseData vkModuleBaseData,
                                      VkBaseInput.TypeMoney typeMoney,
                                      boolean isCrop) {
        VkBaseInput vkBaseInput = new VkBaseInput();

        BBNumber money;

        // Each reward goes in as a double; an amount of null gives 0.
        money = vkModuleBaseData.getMoneyForConnect();
        vkBaseInput.setMoneyForConnect(money != null ? money.toDouble() : 0);

        money = vkModuleBaseData.getMoneyForJoinGameGroup();
        vkBaseInput.setMoneyForJoinGameGroup(money != null ? money.toDouble() : 0);

        money = vkModuleBaseData.getMoneyForInviteFriend();
        vkBaseInput.setMoneyForInviteFriend(money != null ? money.toDouble() : 0);

        money = vkModuleBaseData.getMoneyForShareOnWall();
        vkBaseInput.setMoneyForShareOnWall(money != null ? money.toDouble() : 0);

        vkBaseInput.setIdGameGroup(vkModuleBaseData.getGameGroupId());
        // The group array is copied, so later changes to the module data's array do not reach the
        // VK input.
        vkBaseInput.setOtherGroups(
                vkModuleBaseData.getOtherGroups() != null ?
                        Arrays.copyOf(vkModuleBaseData.getOtherGroups(), vkModuleBaseData.getOtherGroups().length) :
                        new long[0]
        );
        // Empty strings are used instead of null for the wall message and share link.
        vkBaseInput.setMessageShareOnWall(vkModuleBaseData.getMessageShareOnWall() == null ? "" : vkModuleBaseData.getMessageShareOnWall());
        vkBaseInput.setShareLink(vkModuleBaseData.getShareLink() != null ? vkModuleBaseData.getShareLink() : "");
        vkBaseInput.setTypeMoney(typeMoney);
        vkBaseInput.setCropBackgroundImage(isCrop);
        vkBaseInput.setLoggedInPast(vkModuleBaseData.isVkLoggedInPast());
        vkBaseInput.setJoinedGroups(vkModuleBaseData.getVkJoinedGroups());
        vkBaseInput.setWallpostRewarded(vkModuleBaseData.isWallpastRewarded());

        return vkBaseInput;
    }
}
