/*
 * Tracks which rewarded actions the user has already done and the bonus earned but not yet
 * collected, in a private SharedPreferences file named after the package. The constructor seeds
 * the file from the current VkBaseInput. Each setter checks its flag or id key first, records it,
 * and adds the matching reward to a running total kept as a string. returnBonus reads that total
 * and resets it to zero.
 */
package com.torromex.vksociallibrary.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class VkStatisticManager {

    private static final String LOG_TAG = VkSocialManager.class.getSimpleName();

    private static final String FILE_SHARE = "share_joined_id_groups";

    private static final String KEY_PREFIX_FRIEND_ID = "friend_id_";
    private static final String KEY_PREFIX_GROUP_ID = "group_id";
    private static final String KEY_LOG_IN = "log_in";
    private static final String SHARE_ON_WALL = "share_on_wall";
    private static final String CURRENT_BONUS = "current_bonus";

    private Context context;
    private VkBaseInput baseInput;
    private SharedPreferences sharedPref;

    public VkStatisticManager(Context context) {
        this.context = context;
        this.sharedPref = context.getSharedPreferences(context.getPackageName() + VkStatisticManager.FILE_SHARE, Context.MODE_PRIVATE);
        this.baseInput = VkSocialManager.getInstance().getVkBaseInput();

        boolean loggedInPast = baseInput.isLoggedInPast();
        SharedPreferences.Editor editor = sharedPref.edit();
        // The login flag is overwritten with the input value on every construction, so a false
        // input clears an earlier true.
        editor.putBoolean(KEY_LOG_IN, loggedInPast);

        Iterable<Long> joinedGroups = baseInput.getJoinedGroups();
        if (joinedGroups != null){
            for (Long joinedGroup : joinedGroups) {
                editor.putLong(KEY_PREFIX_GROUP_ID + joinedGroup, joinedGroup);
            }
        }

        boolean wallpostRewarded = baseInput.isWallpostRewarded();
        // Only a true value is written, so a false input never clears an earlier share record.
        if (wallpostRewarded){
            editor.putBoolean(SHARE_ON_WALL, true);
        }

        editor.commit();
    }

    public void setFriendInvited(long id) {
        if (isFriendInvited(id)) return;

        // The reward comes from the input copy taken at construction, while the other setters read
        // VkSocialManager's current input.
        increaseBonus(baseInput.getMoneyForInviteFriend());

        SharedPreferences.Editor editor = sharedPref.edit();
        // Locale.ENGLISH keeps the id in ASCII digits, so id 42 maps to the key friend_id_42.
        editor.putLong(String.format(Locale.ENGLISH, "%s%d", KEY_PREFIX_FRIEND_ID, id), id);
        editor.apply();
    }

    /**
     * If user leave group, it don't counted.
     * @param id - id Group
     */
    public void setBonusJoinInGroup(Long id) {

        if (isJoinedGroup(id)){
            return;
        }

        // A join is recorded only when the reward is at least 1. With a reward of 0.5 the group
        // stays unrecorded, and every call returns here without a bonus.
        if (VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup() >= 1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(KEY_PREFIX_GROUP_ID + id, id);
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup());
        }
    }

    public boolean isLogInInPast() {
        return sharedPref.getBoolean(KEY_LOG_IN, false); //default state
    }

    public void setBonusLogIn() {
        if (!isLogInInPast()) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(KEY_LOG_IN, true);
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForConnect());
        }
    }

    public boolean isJoinedGroup(Long id){
        return sharedPref.getLong(KEY_PREFIX_GROUP_ID + id, 0) == id;
    }

    public boolean isFriendInvited(long id) {
        return sharedPref.getLong(String.format(Locale.ENGLISH, "%s%d", KEY_PREFIX_FRIEND_ID, id), 0) == id;
    }

    public void setBonusForShareOnWall() {

        if (isSharedOnWall()){
            return;
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHARE_ON_WALL, true);
        editor.commit();
        increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForShareOnWall());
    }

    public boolean isSharedOnWall() {
        return sharedPref.getBoolean(SHARE_ON_WALL, false);
    }

    /**
     * Read, add and write run as separate steps, so a stored 10 plus 2.5 is saved as the string
     * 12.5.
     */
    public void increaseBonus(double increaseBonus) {
        double startBonus = readBonus();
        startBonus += increaseBonus;
        writeBonus(startBonus);
    }

    private void writeBonus(double bonus) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_BONUS, Double.toString(bonus));
        editor.commit();
    }

    private double readBonus() {
        // A missing total reads as 0.
        return Double.parseDouble(sharedPref.getString(CURRENT_BONUS, "0"));
    }

    /**
     * Collects the earned total: 12.5 is returned and 0 is stored, so a second call returns 0.
     */
    public double returnBonus() {
        double bonus = readBonus();
        writeBonus(0);
        return bonus;
    }
}
