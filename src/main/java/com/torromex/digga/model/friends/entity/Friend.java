/*
 * Holds one player, another or the local one, as the league and friends lists show them. The
 * public constructor reads a server player record, taking id, nickname, score and league from its
 * fields and tower score, social id, image path, Android flag and digger from its loose data map;
 * the package-private constructor takes ready values. Every field is final once built, and
 * loadAvatar hands the social id to the avatar supplier that was passed in.
 */
package com.torromex.digga.model.friends.entity;

import com.badlogic.gdx.graphics.Texture;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.digger.ServerDiggerData;
import com.torromex.digga.model.network.entity.ServerPlayerData;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Map;

/**
 * Another player (or the local one) as the league and friends lists show it. The score is in
 * kilometers and includes the tower score.
 */
public class Friend {
    private static final String SOCIAL_ID = "cur_soc_id";
    private static final String TOWER_SCORE = "tower_score";
    private static final String DIGGER = "digger";
    private static final String GOOGLE_ID = "google_id";
    private static final String IMAGE_PATH = "image_path";

    private final String playerId;
    private final String nick;
    private final double score;
    private final double towerScore;
    private final int league;
    private final boolean androidUser;
    private final Digger digger;
    private final String socialId;
    private final String imagePath;
    private final IAvatarSupplier avatarSupplier;

    public Friend(ServerPlayerData playerData, IAvatarSupplier avatarSupplier) {
        Map<String, Object> data = playerData.getData();

        this.playerId = playerData.getPlayerId();
        this.nick = playerData.getNickname();
        this.score = playerData.getScore();
        this.league = playerData.getLeague();
        this.avatarSupplier = avatarSupplier;

        // The map value is turned to text and parsed, so a stored number or numeric string both
        // work; a missing map or key gives 0.
        this.towerScore = data != null && data.get(TOWER_SCORE) != null
                ? Double.parseDouble(data.get(TOWER_SCORE).toString()) : 0;
        // Only Android clients send a game services id.
        this.androidUser = data != null && data.containsKey(GOOGLE_ID);
        // Null when the data map or the key is absent; loadAvatar passes this id to the supplier
        // as it is.
        this.socialId = data != null && data.get(SOCIAL_ID) != null ? data.get(SOCIAL_ID).toString() : null;
        this.imagePath = data != null && data.get(IMAGE_PATH) != null ? data.get(IMAGE_PATH).toString() : null;
        this.digger = parseDigger(data);
    }

    /**
     * Takes values already computed, as LocalPlayer does from the live managers; the image path is
     * left null on this path.
     */
    Friend(String playerId, String nick, double score, double towerScore, int league, boolean androidUser,
           Digger digger, String socialId, IAvatarSupplier avatarSupplier) {
        this.playerId = playerId;
        this.nick = nick;
        this.score = score;
        this.towerScore = towerScore;
        this.league = league;
        this.androidUser = androidUser;
        this.digger = digger;
        this.socialId = socialId;
        this.imagePath = null;
        this.avatarSupplier = avatarSupplier;
    }

    /**
     * A digger the server holds in a shape this version can't read is left out.
     */
    private static Digger parseDigger(Map<String, Object> data) {
        // The instanceof test covers both a null map and a digger value that is not a nested map,
        // and makes the unchecked cast below hold at its top level.
        if (data == null || !(data.get(DIGGER) instanceof Map)) {
            return null;
        }

        try {
            // Nested values of the wrong type surface as ClassCastException inside fromMap or
            // fromServerData and end up as a null digger instead of failing the whole Friend.
            ServerDiggerData diggerData = ServerDiggerData.fromMap((Map<String, Object>) data.get(DIGGER));
            return diggerData != null ? Digger.fromServerData(diggerData) : null;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getNick() {
        return nick;
    }

    public double getScore() {
        return score;
    }

    public double getTowerScore() {
        return towerScore;
    }

    public int getLeague() {
        return league;
    }

    public boolean isAndroidUser() {
        return androidUser;
    }

    public Digger getDigger() {
        return digger;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * With no supplier the callback gets a null texture straight away, matching the supplier's own
     * "no avatar" result, so callers handle one case.
     */
    public void loadAvatar(Action<Texture> onLoaded) {
        if (avatarSupplier == null) {
            DelegateHelper.invoke(onLoaded, null);
            return;
        }
        avatarSupplier.loadAvatar(socialId, onLoaded);
    }
}
