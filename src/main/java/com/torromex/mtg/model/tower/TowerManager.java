package com.torromex.mtg.model.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.mtg.game.GameConnector;
import com.torromex.mtg.game.IAnalyticsAdapter;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.network.MTGNetworkManager;
import com.torromex.mtg.model.network.entity.TopTowerData;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Callback;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The player's tower: loads it from the tower server, lays the blocks won in the tower game on
 * it, gives the floor bonuses, and stores it back on the server.
 */
public class TowerManager implements Disposable {
    private static final String LOG_TAG = TowerManager.class.getSimpleName();
    private static final int TOP_SIZE = 50;

    private final TowerState state = new TowerState();
    private final PublishSubject<Tower> towerUpdateEvent = PublishSubject.create();
    private boolean changed;

    public TowerManager() {
        initialize();
    }

    public TowerState getState() {
        return state;
    }

    /**
     * Fires when blocks were laid on the tower and when a save gave its place.
     */
    public Observable<Tower> getTowerUpdateEvent() {
        return towerUpdateEvent;
    }

    /**
     * Loads the player's tower from the server; the state's initialization event fires once it
     * is there.
     */
    public void initialize() {
        MTGPlatform platform = MTGPlatform.getInstance();
        String playerId = platform.getGameConnector().getPlayerId();
        platform.getNetworkManager().getTower(playerId,
                response -> Gdx.app.postRunnable(() -> {
                    // A tower with blocks not yet stored on the server is kept over the loaded one.
                    Tower current = state.getTower();
                    state.setTower(changed && current != null ? current : response.getTower());
                }),
                error -> Gdx.app.error(LOG_TAG, "Can't load the tower: " + error));
    }

    /**
     * Lays the blocks on the tower, giving the bonus of every floor they finish: one gift per
     * kind, carrying the sum of that kind's floors (a second gift of a kind would not be shown).
     *
     * @param premium true when the game that won them was paid with crystals
     * @param price   what that game cost
     */
    public void addBlocks(List<Block> blocks, boolean premium, BigDecimal price) {
        Tower tower = state.getTower();
        if (tower == null || blocks == null || blocks.isEmpty()) {
            return;
        }

        IAnalyticsAdapter analytics = MTGPlatform.getInstance().getAnalyticsAdapter();
        Map<FloorBonus.BonusType, BigDecimal> bonuses = new EnumMap<>(FloorBonus.BonusType.class);
        for (Block block : blocks) {
            int levelBefore = tower.getLevel();
            tower.addBlock(block);
            if (analytics != null) {
                analytics.onBlockCollectedIn2k(tower.getFloors().size(), premium ? 1 : 0,
                        price == null ? 0 : price.intValue());
            }
            if (tower.getLevel() > levelBefore) {
                if (analytics != null) {
                    analytics.onFloorBuilt();
                }
                FloorBonus bonus = getFloorBonus(tower.getLevel());
                if (bonus != null) {
                    BigDecimal given = bonuses.get(bonus.getType());
                    bonuses.put(bonus.getType(), given == null ? bonus.getBonus() : given.add(bonus.getBonus()));
                }
            }
        }
        for (Map.Entry<FloorBonus.BonusType, BigDecimal> bonus : bonuses.entrySet()) {
            giveFloorBonus(bonus.getKey(), bonus.getValue());
        }

        changed = true;
        towerUpdateEvent.onNext(tower);
        saveTower();
    }

    /**
     * @return the bonus of the next floor bonus level above the tower, or null when the
     * configuration has none
     */
    public FloorBonus getNextFloorBonus() {
        Tower tower = state.getTower();
        int period = MTGConfiguration.getInstance().getFloorBonusLevelPeriod();
        if (tower == null || period <= 0) {
            return null;
        }
        int level = (tower.getLevel() / period + 1) * period;
        return getFloorBonus(level);
    }

    /**
     * @return the bonus for finishing this floor, or null when it gives none
     */
    public FloorBonus getFloorBonus(int level) {
        MTGConfiguration configuration = MTGConfiguration.getInstance();
        int period = configuration.getFloorBonusLevelPeriod();
        List<FloorBonusData> bonuses = configuration.getFloorBonusList();
        if (period <= 0 || level <= 0 || level % period != 0 || bonuses == null || bonuses.isEmpty()) {
            return null;
        }

        FloorBonusData data = bonuses.get((level / period - 1) % bonuses.size());
        BigDecimal value = data.getValue();
        if (data.getType() == FloorBonus.BonusType.COINS) {
            BigDecimal coinsPerSecond = MTGPlatform.getInstance().getGameConnector().getCoinsPerSecond();
            value = value.multiply(coinsPerSecond == null ? BigDecimal.ZERO : coinsPerSecond);
        }
        return new FloorBonus(data.getType(), value, level);
    }

    /**
     * Shows the bonus as a gift; the gift's take button credits it.
     */
    private void giveFloorBonus(FloorBonus.BonusType type, BigDecimal bonus) {
        GameConnector gameConnector = MTGPlatform.getInstance().getGameConnector();
        if (type == FloorBonus.BonusType.PREMIUM) {
            gameConnector.showCrystalAlert(bonus);
        } else {
            gameConnector.showCoinsAlert(bonus);
        }
    }

    /**
     * Stores the tower on the server when it changed since the last save.
     */
    public void saveTower() {
        Tower tower = state.getTower();
        if (tower == null || !changed) {
            return;
        }

        MTGPlatform platform = MTGPlatform.getInstance();
        long nextEntranceDate = platform.getGameManager() != null
                ? platform.getGameManager().getState().getNextEntranceDate() : 0L;
        platform.getNetworkManager().saveTower(platform.getGameConnector().getPlayerId(), tower, nextEntranceDate,
                response -> Gdx.app.postRunnable(() -> {
                    if (response.isSaved()) {
                        changed = false;
                        tower.setPlace((int) response.getPlace());
                        towerUpdateEvent.onNext(tower);
                    }
                }),
                error -> Gdx.app.error(LOG_TAG, "Can't save the tower: " + error));
    }

    /**
     * Loads the tower top; on failure the list is empty.
     */
    public void getTowerTop(Action<List<TopTowerData>> callback) {
        MTGPlatform platform = MTGPlatform.getInstance();
        platform.getNetworkManager().getTowerTop(platform.getGameConnector().getPlayerId(), TOP_SIZE,
                response -> Gdx.app.postRunnable(() -> {
                    Tower tower = state.getTower();
                    if (tower != null) {
                        tower.setPlace((int) response.getPlace());
                    }
                    DelegateHelper.invoke(callback, response.getTop());
                }),
                error -> Gdx.app.postRunnable(() -> {
                    Gdx.app.error(LOG_TAG, "Can't load the tower top: " + error);
                    DelegateHelper.invoke(callback, Collections.<TopTowerData>emptyList());
                }));
    }

    /**
     * Takes the date of the next game paid with coins that the server keeps, when it is later
     * than the one kept here (a game played on another device).
     */
    public void validatePremiumGamesWithServer(Callback<Void> callback) {
        MTGPlatform platform = MTGPlatform.getInstance();
        platform.getNetworkManager().getEntrance(platform.getGameConnector().getPlayerId(),
                response -> Gdx.app.postRunnable(() -> {
                    platform.getGameManager().updateNextEntranceDate(response.getNextEntranceDate());
                    DelegateHelper.invoke(callback, null);
                }),
                error -> Gdx.app.postRunnable(() -> DelegateHelper.onFail(callback, -1, error)));
    }

    @Override
    public void dispose() {
        saveTower();
        towerUpdateEvent.onCompleted();
    }
}
