/*
 * Builds the flat map of player data sent to the server, reading each value from managers reached
 * through CoreManager and from the tower platform. toMap makes a new HashMap on each call and runs
 * one helper per key. Since every helper writes its own key, their order does not change the
 * result. Some keys appear only when they apply: social ids when a network is linked, the pet when
 * one is active, tower score when a tower exists, quests when any are current, and the Google id
 * only on Android. The activity history is stored as a JSON string.
 */
package com.torromex.digga.model.game.entities.general.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.digger.ServerDiggerData;
import com.torromex.digga.model.game.entities.general.IGeneralState;
import com.torromex.digga.model.game.entities.progression.Quest;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.shop.entities.PurchaserInfo;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerServerData {
    private static final String JB = "jb";
    private static final String HAS_PK = "has_pk";
    private static final String MIGRATION_DATE = "migration_date";
    private static final String DIGGER = "digger";
    private static final String SOCIALS_TYPE = "cur_network";
    private static final String SOCIALS_ID = "cur_soc_id";
    private static final String GOOGLE_ID = "google_id";
    private static final String PLAYER_ACTIVITY = "activity";
    private static final String CRYSTALS = "crystals";
    private static final String CONFIG_VERSION = "config_ver";
    private static final String CRYSTALS_SPENT = "crystals_spent";
    private static final String DEVICE_INFO = "device_info";
    private static final String SUBSCRIPTION = "subs";
    private static final String ACTIVE_PET = "active_pet_id";
    private static final String TOWER_SCORE = "tower_score";
    private static final String ACTIVE_QUESTS = "active_quests";
    private static final String PURCHASE_SUM = "purchase_sum";
    private static final String PURCHASER_KIND = "purchaser_kind";

    private static void addMigrationDate(Map<String, Object> info) {
        info.put(MIGRATION_DATE, CoreManager.getInstance().getMigrationDate());
    }

    /**
     * Adds the network's serverName and linked id only when the type is not None, so None's null
     * serverName is never added.
     */
    private static void addSocialsIfConnected(Map<String, Object> info) {
        final IGeneralState generalState = CoreManager.getInstance().getGeneralManager().getState();
        if (generalState.getNetworkType() != SocialNetworkType.None) {
            info.put(SOCIALS_TYPE, generalState.getNetworkType().serverName);
            info.put(SOCIALS_ID, generalState.getPlayerVkId());
        }
    }

    /**
     * Adds nothing on any platform except Android.
     */
    private static void addGoogleId(Map<String, Object> info) {
        if (Gdx.app.getType() != Application.ApplicationType.Android) {
            return;
        }
        info.put(GOOGLE_ID, CoreManager.getInstance().getPlatformConnector().getGameServiceModule().getPlayerId());
    }

    private static void addDigger(Map<String, Object> info) {
        info.put(DIGGER, ServerDiggerData.fromDigger(CoreManager.getInstance().getGameManager().getState().getDigger()));
    }

    /**
     * Sent as 1 or 0 rather than as a boolean.
     */
    private static void addPrivateKeyInfo(Map<String, Object> info) {
        info.put(HAS_PK, CoreManager.getInstance().getGeneralManager().getState().isPriVKPresent() ? 1 : 0);
    }

    /**
     * Sends isOldJb, the flag set from the isJb key in parseIosMap, not isJB, as 1 or 0.
     */
    private static void addJBInfo(Map<String, Object> info) {
        info.put(JB, CoreManager.getInstance().getGeneralManager().getState().isOldJb() ? 1 : 0);
    }

    private static void addSubsInfo(Map<String, Object> info) {
        info.put(SUBSCRIPTION, CoreManager.getInstance().getShopManager().getState().getSubscription().getKind().byteValue);
    }

    private static void addPetInfoIfActive(Map<String, Object> info) {
        IPetState state = CoreManager.getInstance().getPetManager().getState();
        if (!state.isAnyPetActive()) {
            return;
        }
        info.put(ACTIVE_PET, state.getActivePet().getId());
    }

    /**
     * Tower level times the configured per-level bonus, computed as a float and then widened to
     * double; for example, level 10 with bonus 0.5 gives 5.0.
     */
    private static void addTowerScore(Map<String, Object> info) {
        final MTGPlatform tower = MTGPlatform.getInstance();
        if (!tower.isPlayerTowerExist()) {
            return;
        }
        final float scoreBonus = MTGConfiguration.getInstance().getBonusByLevel();
        final int towerLevel = tower.getTowerManager().getState().getTower().getLevel();
        info.put(TOWER_SCORE, (double)(towerLevel * scoreBonus));
    }

    /**
     * Serializes the activity history to a JSON string; if Jackson fails, the stack trace is
     * printed and the key is left out.
     */
    private static void addPlayerActivity(Map<String, Object> info) {
        IGeneralState generalState = CoreManager.getInstance().getGeneralManager().getState();

        ObjectMapper mapper = DiggerGame.getObjectMapper();

        try {
            info.put(PLAYER_ACTIVITY, mapper.writeValueAsString(generalState.getPlayerActivity()));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    private static void addCrystals(Map<String, Object> info) {
        info.put(CRYSTALS, CoreManager.getInstance().getShopManager().getState().getCrystals());
    }

    private static void addConfigVersion(Map<String, Object> info) {
        info.put(CONFIG_VERSION, GameConfiguration.getInstance().getVersion());
    }

    private static void addTotalCrystalsSpent(Map<String, Object> info) {
        info.put(CRYSTALS_SPENT, CoreManager.getInstance().getShopManager().getState().getTotalSpentCrystals());
    }

    private static void addDeviceInfo(Map<String, Object> info) {
        info.put(DEVICE_INFO, CoreManager.getInstance().getPlatformConnector().getDeviceInfo());
    }

   /**
    * Sends the ids of the current quests as a list, or nothing when there are none.
    */
   private static void addActiveQuest(Map<String, Object> info) {
    if (CoreManager.getInstance().getGameManager().getState().getProgression().questModule().currentQuestsCount() == 0 ) return;

        List<Integer> activeQuestIds = new ArrayList<Integer>();


        for (Quest quest : CoreManager.getInstance().getGameManager().getState().getProgression().questModule().getCurrentQuests()) {
            activeQuestIds.add(quest.id());
        }

        info.put(ACTIVE_QUESTS, activeQuestIds);
   }

   /**
    * Sends the purchaser kind in its string form, together with the total spent.
    */
   private static void addPurchaserInfo(Map<String, Object> info) {
        PurchaserInfo purchaserInfo = CoreManager.getInstance().getShopManager().getState().getPurchaserInfo();

        info.put(PURCHASER_KIND, purchaserInfo.getKind().toString());
        info.put(PURCHASE_SUM, purchaserInfo.getTotalSpent());
   }

    /**
     * The core instance and every manager the helpers reach are used directly, so all of them must
     * exist before this is called.
     */
    public static Map<String, Object> toMap() {

        Map<String, Object> playerServerData = new HashMap<>();

        addMigrationDate(playerServerData);
        addSocialsIfConnected(playerServerData);
        addDigger(playerServerData);
        addPrivateKeyInfo(playerServerData);
        addJBInfo(playerServerData);
        addSubsInfo(playerServerData);
        addPetInfoIfActive(playerServerData);
        addTowerScore(playerServerData);
        addPlayerActivity(playerServerData);
        addCrystals(playerServerData);
        addConfigVersion(playerServerData);
        addTotalCrystalsSpent(playerServerData);
        addDeviceInfo(playerServerData);
        addActiveQuest(playerServerData);
        addPurchaserInfo(playerServerData);
        addGoogleId(playerServerData);

        return playerServerData;
    }

}
