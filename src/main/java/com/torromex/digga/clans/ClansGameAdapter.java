/*
 * Bridges the clan platform UI to the digging game by implementing IGameAdapter on top of the
 * game's singleton managers. Almost every method fetches CoreManager.getInstance() on each call
 * and hands the work to a manager: shop currency, minerals, pet parts, alerts, notifications,
 * analytics or network lookups. Amounts cross the boundary as BigDecimal and are converted to and
 * from the game's BBNumber through NumberFactory. Profiles returned to the clan UI are
 * CommonPlayerProfile objects built either from local game state or from ServerPlayerData fetched
 * over the network. Alert openers close the clan alert first and pass openClans or reopenClans as
 * the callback, so the clan screen comes back afterwards. The shared state is the AssetManager
 * used for every icon and badge lookup, the game-screen opener, and a small cache of the last
 * crystal amount.
 */
package com.torromex.digga.clans;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.base.GlobalEventBus;
import com.torromex.clanplatform.ui.game.IGameAdapter;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;
import com.torromex.clanplatform.ui.model.entities.Resource;
import com.torromex.clanplatform.ui.providers.AssetsProvider;
import com.torromex.common.helpers.CastHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.NativeOptions;
import com.torromex.digga.controller.actors.actionSheet.ActionSheet;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.alerts.entities.Alert;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.friends.FriendsManager;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.digger.ServerDiggerData;
import com.torromex.digga.model.game.entities.general.IGeneralState;
import com.torromex.digga.model.game.entities.general.entities.PlayerActivity;
import com.torromex.digga.model.game.entities.level.Level;
import com.torromex.digga.model.game.entities.minerals.MineralData;
import com.torromex.digga.model.game.entities.minerals.MineralFactory;
import com.torromex.digga.model.ingameNotifications.entities.GameNotification;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.entity.ServerPlayerData;
import com.torromex.digga.model.pets.IPetState;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetData;
import com.torromex.digga.model.pets.entities.kinds.Pet;
import com.torromex.digga.model.shop.ShopManager;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.view.CrystalsCostView;
import com.torromex.digga.view.DrillaInfoActor;
import com.torromex.digga.view.chestSpine.CommonChest;
import com.torromex.digga.view.pets.SimplePetPartView;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Only getCurrentPlayer and getScore check whether CoreManager exists, so every other method needs
 * the game core to be initialized before the clan UI calls it.
 */
public class ClansGameAdapter implements IGameAdapter {

    /**
     * Supplies the default sprite atlas for mineral icons, subscriber badges, chest drawables and
     * pet part views; libGDX's AssetManager.get throws if that atlas has not finished loading, so
     * the clan UI must not ask for icons before then.
     */
    private AssetManager assetManager;
    private Runnable gameScreenOpener;
    /**
     * Together with oldCrystalsInt, caches the last crystal total returned by getCrystals; both
     * stay null until the first call.
     */
    private BigDecimal oldCrystalsDec;
    /**
     * Whole-number part of the crystal total at the last refresh; getCrystals compares against it
     * to decide whether to rebuild oldCrystalsDec.
     */
    private BigInteger oldCrystalsInt;

    public ClansGameAdapter(AssetManager assetManager, Runnable gameScreenOpener) {
        this.assetManager = assetManager;
        this.gameScreenOpener = gameScreenOpener;
    }

    @Override
    public void addCoins(BigDecimal coins, Runnable onSuccess, Runnable onError) {
        DelegateHelper.run(onSuccess);
        // The BigDecimal amount is converted to BBNumber before the shop manager adds it.
        CoreManager.getInstance().getShopManager().addCoins(NumberFactory.fromBigDecimal(coins));
    }

    @Override
    public void spendCoins(BigDecimal coins, Runnable onSuccess, Action<String> onError) {
        // Success and failure are decided by the shop manager, which receives both callbacks; on
        // failure the clan UI gets a String through onError.
        CoreManager.getInstance().getShopManager().spendCoins(NumberFactory.fromBigDecimal(coins), onSuccess, onError);
    }

    @Override
    public void giveBattleWinReward() {
        // A battle win shows the configured win gift in a GREAT chest, while a tie and a loss
        // below both use the GOOD_USUAL chest with their own configured gifts.
        CoreManager.getInstance().getAlertManager().showRewardAlert(GameConfiguration.getInstance().getBattleWinGift(), CommonChest.Type.GREAT);
    }

    @Override
    public void giveBattleTieReward() {
        CoreManager.getInstance().getAlertManager().showRewardAlert(GameConfiguration.getInstance().getBattleTieGift(), CommonChest.Type.GOOD_USUAL);
    }

    @Override
    public void giveBattleLoseReward() {
        CoreManager.getInstance().getAlertManager().showRewardAlert(GameConfiguration.getInstance().getBattleLoseGift(), CommonChest.Type.GOOD_USUAL);
    }

    @Override
    public BigDecimal getCPS() {
        // Reads the live coins-per-second from game state on every call, with no caching.
        return CoreManager.getInstance().getGameManager().getState().getCoinsPerSecond().toBigDecimal();
    }

    @Override
    public void addCrystals(BigDecimal crystals, Runnable onSuccess, Runnable onError) {
        // Crystals are added first and only then is onSuccess run, so the callback sees the new
        // total.
        CoreManager.getInstance().getShopManager().addCrystals(NumberFactory.fromBigDecimal(crystals));
        DelegateHelper.run(onSuccess);
    }

    @Override
    public void spendCrystals(BigDecimal crystals, Runnable onSuccess, Runnable onError) {
        CoreManager.getInstance().getShopManager().spendCrystals(NumberFactory.fromBigDecimal(crystals), onSuccess, onError);
    }

    @Override
    public BigDecimal getCrystals() {
        BBNumber state = CoreManager.getInstance().getShopManager().getState().getCrystals();
        // A missing crystal total is treated as zero, so the cache below then holds 0.
        if (state == null) {
            state = NumberFactory.ZERO;
        }

        // Reuse the cached value while the whole crystal amount is unchanged
        if (oldCrystalsInt == null || !oldCrystalsInt.equals(state.toBigDecimal().toBigInteger())) {
            oldCrystalsInt = state.toBigDecimal().toBigInteger();
            oldCrystalsDec = new BigDecimal(oldCrystalsInt);
        }
        return oldCrystalsDec;
    }

    @Override
    public boolean addResource(long id, BigDecimal amount) {
        // Ids are checked against pet parts first: if the pet state knows a part with this id, the
        // amount goes to pet parts and true is returned; otherwise the id is treated as a mineral
        // and the game manager's own success flag is returned. Ids are narrowed to int, so values
        // outside the int range wrap.
        IPetState state = CoreManager.getInstance().getPetManager().getState();
        if (state.getPartById((int) id) != null) {
            CoreManager.getInstance().getPetManager().getState().addPart((int) id, NumberFactory.fromBigDecimal(amount));
            return true;
        }
        return CoreManager.getInstance().getGameManager().addMineral((int) id, NumberFactory.fromBigDecimal(amount));
    }

    @Override
    public void spendResource(long id, BigDecimal amount, Runnable onSuccess, Runnable onError) {
        IPetState petState = CoreManager.getInstance().getPetManager().getState();
        // The pet-part path calls spendPart and then onSuccess directly, so onError can only be
        // reached through the mineral path below, where the game manager receives both callbacks.
        if (petState.getPartById((int) id) != null) {
            CoreManager.getInstance().getPetManager().getState().spendPart((int) id, NumberFactory.fromBigDecimal(amount));
            DelegateHelper.run(onSuccess);
            return;
        }
        CoreManager.getInstance().getGameManager().spendMineral((int) id, NumberFactory.fromBigDecimal(amount), onSuccess, onError);
    }

    @Override
    public boolean canSpendResourceWithAmount(long id, BigDecimal amount) {
        GameManager gameManager = CoreManager.getInstance().getGameManager();
        // Minerals are checked first; only if that fails is the pet part stock compared, and the
        // result is true when the stock is not below the request. Example: the mineral check
        // fails, part stock is 5; a request of 5 compares as 0 and returns true, a request of 6
        // compares as -1 and returns false.
        boolean canSpend = gameManager.canSpendMineral((int) id, NumberFactory.fromBigDecimal(amount));
        if (canSpend) {
            return true;
        }
        return CoreManager.getInstance().getPetManager().getState().getPartAmount((int) id).compareTo(NumberFactory.fromBigDecimal(amount)) != -1;
    }

    @Override
    public BigDecimal getRequestingAmountOfResource(long id) {
        // The amount a clan member may request comes from the game state's gift table for that
        // mineral id, not from the player's stock.
        return CoreManager.getInstance().getGameManager().getState().getGiftForMineralWithId((int) id).toBigDecimal();
    }

    @Override
    public BigDecimal getRequestingAmountOfPart(long id) {
        // Same lookup as for minerals, but from the gift table for pet parts.
        return CoreManager.getInstance().getGameManager().getState().getGiftForPartWithId((int)id).toBigDecimal();
    }

    @Override
    public List<? extends Resource> createResourceList() {
        Iterable<MineralData> mineralList = GameConfiguration.getInstance().getMineralDataCollection();
        MineralFactory mineralFactory = MineralFactory.getInstance();

        // Builds one Resource per configured mineral, resolving each through MineralFactory to get
        // its identifier and caption; the list follows the configuration's iteration order.
        return Stream.of(mineralList)
                .map((data) -> mineralFactory.getMineralById(data.getIdentifier()))
                .map((mineral) -> new Resource(mineral.getIdentifier(), mineral.getCaption()) {
                    @Override
                    public Actor getIcon() {
                        // getIcon builds a new Image on every call. The atlas region is looked up
                        // by the mineral's icon name with its identifier as the region index; when
                        // no region matches, an empty Image is returned so callers always get an
                        // Actor.
                        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
                        Image mineralImage = new Image();
                        mineralImage.setScaling(Scaling.fit);
                        TextureAtlas.AtlasRegion region = atlas.findRegion(mineral.getIconName(), mineral.getIdentifier());
                        if (region != null) {
                            mineralImage.setDrawable(new TextureRegionDrawable(region));
                        }
                        return mineralImage;
                    }
                })
                .collect(Collectors.toList());
    }

    @Override
    public boolean isPartsAvailable() {
        // Parts unlock by depth: with an unlock distance of 50 km, the player qualifies at
        // kilometer 50 and not at 49.
        long kmNeededToUnlock = GameConfiguration.getInstance().getPetSettings().getUnlockKm();
        return (CoreManager.getInstance().getGameManager().getCurrentKilometer() >= kmNeededToUnlock);
    }

    @Override
    public List<? extends Resource> createPartsList() {
        // One Resource per configured pet part, named by a key built by appending the part
        // quality's string form to PET_PART_QUALITY_; each getIcon call creates a fresh
        // SimplePetPartView for that part.
        return Stream.of(GameConfiguration.getInstance().getPetParts())
                .map((part) -> new Resource(part.getId(), String.format("PET_PART_QUALITY_%s", part.getQuality().toString())) {
                    @Override
                    public Actor getIcon() {
                        return new SimplePetPartView(assetManager, part);
                    }
                })
                .toList();
    }

    @Override
    public boolean isResourceAvailable(long id) {
        // A mineral counts as available once its license is bought; failing that, any id that is a
        // known pet part is also available.
        IGameState gameState = CoreManager.getInstance().getGameManager().getState();
        boolean isLicenseBought = gameState.isLicenseBought((int) id);
        if (isLicenseBought) {
            return true;
        }

        return CoreManager.getInstance().getPetManager().getState().getPartById((int) id) != null;
    }

    @Override
    public boolean isResourceAvailable(Resource resource) {
        // A null resource is reported as unavailable instead of being dereferenced.
        return resource != null && isResourceAvailable(resource.id);
    }

    @Override
    public boolean canShowPlayerProfile() {
        return true;
    }

    @Override
    public void showPlayerProfile() {
        // The clan alert is closed first so the settings alert can show, and reopenClans is handed
        // to the settings alert as its callback.
        closeClanAlertIfNeed(CoreManager.getInstance().getAlertManager());
        CoreManager.getInstance().getAlertManager().showSettings(this::reopenClans);
    }

    @Override
    public void getPlayerProfileById(String userId, Action<PlayerProfile> onProfileLoaded, Runnable onError) {
        // The network request is wrapped in an Action and invoked at once with userId. Both the
        // success and error callbacks are posted through Gdx.app.postRunnable, so the clan UI
        // receives them on the libGDX application thread.
        Action<String> getPlayerAction = tmp -> CoreManager.getInstance().getNetworkManager().getPlayerById(tmp, (user) -> {
            PlayerProfile profile = serverPlayerDataToPlayerProfile(user);
            Gdx.app.postRunnable(() -> DelegateHelper.invoke(onProfileLoaded, profile));
        }, (error) -> Gdx.app.postRunnable(() -> DelegateHelper.run(onError)));

        getPlayerAction.invoke(userId);
    }

    private PlayerProfile serverPlayerDataToPlayerProfile(ServerPlayerData data) {
        // The server score becomes the profile score. parseServerPlayerData then fills the extra
        // fields from the data map and stores the raw ServerPlayerData as the user object, which
        // showDrillaInfo reads back later.
        CommonPlayerProfile prof = new CommonPlayerProfile(data.getPlayerId(), data.getNickname(), BigDecimal.valueOf(data.getScore()), data.getLeague(), data.getTimeAdd());
        prof.parseServerPlayerData(data);
        return prof;
    }

    @Override
    public void getPlayerProfilesByIds(String[] userIds, Action<List<PlayerProfile>> onProfilesLoaded, Runnable onError) {
        // Null and empty ids are dropped before the request, so {"5", "", null} sends only ["5"];
        // an array with no usable ids still makes a request, with an empty list.
        List<String> objects = new ArrayList<>();
        for (String userId : userIds) {
            if (userId != null && !userId.isEmpty()) {
                objects.add(userId);
            }
        }
        // A null users list yields an empty profile list.
        CoreManager.getInstance().getNetworkManager().getPlayerByIds(objects, (users) -> {
            List<PlayerProfile> profiles = new ArrayList<>();
            if (users != null) {
                for (ServerPlayerData user : users) {
                    PlayerProfile profile = serverPlayerDataToPlayerProfile(user);
                    profiles.add(profile);
                }
            }
            DelegateHelper.invoke(onProfilesLoaded, profiles);
        }, (error) -> DelegateHelper.run(onError));
    }

    @Override
    public PlayerProfile getCurrentPlayer() {
        CoreManager core = CoreManager.getInstance();
        // Returns null instead of a profile while the core or its general manager is not yet
        // available.
        if (core == null || core.getGeneralManager() == null) {
            return null;
        }
        IGeneralState generalState = core.getGeneralManager().getState();
        GameManager gameManager = core.getGameManager();
        String playerId = generalState.getPlayerId();
        String id = playerId;
        // On Android positive player ids are sent with a leading minus sign
        if (id != null && Long.valueOf(id) > 0L) {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                id = String.format("-%s", id);
            }
        }

        // The local player's score is the current kilometer, not getScore, and the time is -1. The
        // anonymous subclass loads the badge lazily: on the first call where the subscription
        // grants CLAN_BADGE and no drawable is set, it looks up the "dr-" region named after the
        // subscription kind's byte value and stores it, so later calls return the stored drawable.
        PlayerProfile profile = new CommonPlayerProfile(id, generalState.getPlayerNick(), BigDecimal.valueOf(gameManager.getCurrentKilometer()), core.getFriendsManager().getState().getCurrentLeague(), -1) {
            @Override
            public Drawable getSubscriberDrawable() {
                ProSubscription subscription = CoreManager.getInstance().getShopManager().getState().getSubscription();
                if (subscription.isAvailable(SubscriberFeature.CLAN_BADGE) && super.getSubscriberDrawable() == null) {
                    int byteValue = subscription.getKind().byteValue;
                    String badgeName = String.format("dr-%s", byteValue);
                    TextureAtlas.AtlasRegion drawable = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(badgeName);
                    if (drawable != null) {
                        setSubscriberDrawable(new TextureRegionDrawable(drawable));
                    }
                }
                return super.getSubscriberDrawable();
            }
        };

        ((CommonPlayerProfile) profile).digger = gameManager.getState().getDigger();
        IPetState petState = core.getPetManager().getState();
        if (petState.isAnyPetActive()) {
            for (PetData data : GameConfiguration.getInstance().getPetsData()) {
                if (data.getId() == core.getPetManager().getState().getActivePet().getId()) {
                    ((CommonPlayerProfile) profile).activePet = data.getKind();

                    break;
                }
            }
        }
        ((CommonPlayerProfile) profile).socId = generalState.getPlayerVkId();
        return profile;
    }

    @Override
    public float getScreenAdditionalOffset() {
        // This getter and the setters below read and write fields on the static
        // DiggerGame.nativeOptions, so any change is visible to the whole game and not only to the
        // clan UI.
        return DiggerGame.nativeOptions.screenAdditionalOffset;
    }

    @Override
    public float getKeyboardHeight() {
        // NativeOptions.checkKeyboardRunnable is run before the height is read from the shared
        // native options.
        DelegateHelper.run(NativeOptions.checkKeyboardRunnable);
        return DiggerGame.nativeOptions.getKeyboardHeight();
    }

    @Override
    public void setScreenAdditionalOffset(float offset) {
        DiggerGame.nativeOptions.screenAdditionalOffset = offset;
    }

    @Override
    public boolean isScreenShiftWithKeyboardEnabled() {
        return DiggerGame.nativeOptions.shiftScreenWithKeyboard;
    }

    @Override
    public void setScreenShiftWithKeyboardParameter(boolean enabled) {
        DiggerGame.nativeOptions.shiftScreenWithKeyboard = enabled;
    }

    //***************** KEYBOARD SECTION *****************************//

    @Override
    public Observable<Float> getKeyboardHeightChangeEvent() {
        return DiggerGame.nativeOptions.getKeyboardHeightChangeEvent();
    }

    //***************** ALERT OPENERS ********************************//

    @Override
    public void showDrillaInfo(String playerId) {
        // The adapter registers itself with the Loader while the profile loads. removeRequester is
        // called after the friend digger is shown and in the error callback. The digger data comes
        // from the raw ServerPlayerData that parseServerPlayerData stored as the user object.
        Loader.getInstance().addRequester(this);
        getPlayerProfileById(playerId, (profile) -> {
            ServerPlayerData playerData = CastHelper.as(profile.getUserObject(), ServerPlayerData.class);
            if (playerData == null) {
                return;
            }
            FriendsManager friendsManager = CoreManager.getInstance().getFriendsManager();
            friendsManager.showFriendDigger(new Friend(playerData, friendsManager.getAvatarSupplier()));
            Loader.getInstance().removeRequester(this);
        }, () -> Loader.getInstance().removeRequester(this));
    }

    @Override
    public void showTower(String playerId) {
        // Delegates straight to the alert manager with the raw player id; no profile is fetched
        // here.
        CoreManager.getInstance().getAlertManager().showFriendTower(playerId);
    }

    @Override
    public void openStatisticAlert() {
        AlertManager manager = CoreManager.getInstance().getAlertManager();
        closeClanAlertIfNeed(manager);
        // Follows the same pattern as openGameAchievementsAlert: close any open clan alert, show
        // the other alert, and pass openClans so the clan alert can be shown again from there.
        manager.showStatisticAlert(this::openClans);
    }

    private void closeClanAlertIfNeed(AlertManager manager) {
        // Only a Clan alert in the Standard queue is closed; any other current alert is left as it
        // is, and nothing happens when no alert is showing.
        Alert.Kind currentAlertKind = manager.getCurrentAlertKind(AlertManager.QueueType.Standard);
        if (Alert.Kind.Clan == currentAlertKind) {
            manager.requestCloseCurrentAlert(AlertManager.QueueType.Standard);
        }
    }

    private void openClans() {
        CoreManager.getInstance().getAlertManager().showClanAlert();
    }

    @Override
    public void openGameAchievementsAlert() {
        AlertManager manager = CoreManager.getInstance().getAlertManager();
        closeClanAlertIfNeed(manager);
        manager.showGameAchievementsAlert(this::openClans);
    }

    @Override
    public void showNeutralNotification(String text) {
        // All three notification kinds go through showNotification and differ only in their
        // NotificationType.
        showNotification(new GameNotification(GameNotification.NotificationType.Neutral, text));
    }

    @Override
    public void showPositiveNotification(String text) {
        showNotification(new GameNotification(GameNotification.NotificationType.Positive, text));
    }

    @Override
    public void showNegativeNotification(String text) {
        showNotification(new GameNotification(GameNotification.NotificationType.Negative, text));
    }

    private void showNotification(GameNotification notification) {
        CoreManager.getInstance().getIngameNotificationManager().addNotification(notification);
    }

    @Override
    public void onClanCreated() {
        // Clan creation is always recorded; a second analytics event is sent only when the shop
        // state holds a non-empty unused in-app caption. A numeric event is then posted on
        // GlobalEventBus.
        CoreManager.getInstance().getAnalyticsManager().onClanCreated();
        String caption = CoreManager.getInstance().getShopManager().getState().getUnusedInAppCaption();
        if (caption != null && !caption.isEmpty()) {
            CoreManager.getInstance().getAnalyticsManager().onClanCreateAfterInapp();
        }
        GlobalEventBus.sendEvent(103);
    }

    @Override
    public void onClanEdited() {
        // Same sequence as onClanCreated, with the edit analytics events and a different bus event
        // number.
        CoreManager.getInstance().getAnalyticsManager().onClanEdited();
        String caption = CoreManager.getInstance().getShopManager().getState().getUnusedInAppCaption();
        if (caption != null && !caption.isEmpty()) {
            CoreManager.getInstance().getAnalyticsManager().onClanEditAfterInapp();
        }
        GlobalEventBus.sendEvent(104);
    }

    @Override
    public BigDecimal getScore() {
        CoreManager core = CoreManager.getInstance();
        // Returns zero while the core or game manager is missing, before any level or tower
        // lookup.
        if (core == null || core.getGameManager() == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal score = BigDecimal.ZERO;
        // Score is the depth of the current level plus a tower bonus. Example: level kilometers 12
        // and 350 dug meters give 12 + 0.35; because the division is in float, the value comes out
        // near 12.349999994 rather than exactly 12.35. A tower at level 4 with a bonus of 0.5 per
        // level then adds 2.0.
        Level currentLevel = CoreManager.getInstance().getGameManager().getState().getMine().getCurrentLevel();
        if (currentLevel != null) {
            long kilometers = currentLevel.getLevelData().getKilometers();
            float meters = currentLevel.getDiggedMeters();
            score = BigDecimal.valueOf((double) kilometers + meters / 1000f);
        }
        // Without an initialized tower platform or tower manager, the depth-only score is
        // returned; with no current level the depth part stays zero.
        if (!MTGPlatform.isInitialized() || MTGPlatform.getInstance().getTowerManager() == null) {
            return score;
        }
        Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();
        if (tower != null) {
            float bonusByLevel = MTGConfiguration.getInstance().getBonusByLevel();
            score = score.add(BigDecimal.valueOf(tower.getLevel() * bonusByLevel));
        }
        return score;
    }

    @Override
    public int getSubscriptionState() {
        // Exposes the subscription kind as its byte value, the same number used in the "dr-" badge
        // names.
        return CoreManager.getInstance().getShopManager().getState().getSubscription().getKind().byteValue;
    }

    @Override
    public void openNicknameEditor() {
        // The first rename away from a default nickname is free. For any later rename, a crystal
        // cost view is attached to the action sheet button and the cost is charged when the button
        // is used.
        boolean isDefault = CoreManager.getInstance().getGeneralManager().isDefaultNick();
        CrystalsCostView costView = !isDefault
                ? new CrystalsCostView(assetManager, GameConfiguration.getInstance().getNicknameChangeCost(), CoreManager.getInstance().getShopManager().getState().getCrystals())
                : null;

        // The sheet has a single button, so index 0 is the only action handled; any other index
        // does nothing.
        ActionSheet.showActionSheet(LocalizationManager.get("ACTIONSHEET_TITLE"), true, buttonIndex -> {
            if (buttonIndex == 0) {
                CoreManager core = CoreManager.getInstance();
                if (!isDefault) {
                    BBNumber userAmount = core.getShopManager().getState().getCrystals();
                    BBNumber cost = GameConfiguration.getInstance().getNicknameChangeCost();

                    // The cost must not exceed the balance: with a cost of 50, a balance of 50 is
                    // charged, while a balance of 49 only shows the not-enough-crystals
                    // notification.
                    if (cost.compareTo(userAmount) <= 0) {
                        // The nickname change request is sent only after the crystals are spent.
                        // Its success callback posts to the application thread to close and reopen
                        // the clan alert, so the alert shows the new state.
                        core.getShopManager().spendCrystals(cost, () -> core.getGeneralManager().changeNicknameRequest(() -> {
                            String offerCaption = core.getShopManager().getState().getUnusedInAppCaption();
                            if (offerCaption != null && !offerCaption.isEmpty()) {
                                core.getAnalyticsManager().onNicknameChangeAfterInapp();
                            }
                            Gdx.app.postRunnable(() -> {
                                closeClanAlertIfNeed(core.getAlertManager());
                                core.getAlertManager().showClanAlert();
                            });
                        }, null, null), null);
                    } else {
                        GameNotification notification = new GameNotification(GameNotification.NotificationType.Negative, LocalizationManager.get("NOT_ENOUGH_CRYSTALS"));
                        core.getIngameNotificationManager().addNotification(notification);
                    }
                } else {
                    // The free path skips the crystal check and goes straight to the change
                    // request, then reopens the clan alert on the application thread.
                    core.getGeneralManager().changeNicknameRequest(() -> Gdx.app.postRunnable(() -> {
                        closeClanAlertIfNeed(core.getAlertManager());
                        core.getAlertManager().showClanAlert();
                    }), null, null);
                }
            }
        }, null, new ActionSheet.Button[]{new ActionSheet.Button(LocalizationManager.get("ACTIONSHEET_NICK"), costView)});
    }

    @Override
    public void changeNickname(String nick, Runnable onSuccess, Runnable onError) {
        CoreManager core = CoreManager.getInstance();
        // A default nickname is changed at no cost, onSuccess runs, and the clan alert is closed
        // and reopened in that order.
        if (isNicknameDefault()) {
            core.getGeneralManager().changeNick(nick);
            DelegateHelper.run(onSuccess);

            closeClanAlertIfNeed(core.getAlertManager());
            openClans();
        } else {
            BBNumber userAmount = core.getShopManager().getState().getCrystals();
            // For a paid rename, the cost is read from ClansConfiguration and converted from
            // BigDecimal; a balance equal to the cost is enough.
            BBNumber cost = NumberFactory.fromBigDecimal(ClansConfiguration.getInstance().getChangeNicknameCost());

            if (cost.compareTo(userAmount) <= 0) {
                // Only after the crystals are spent does the nickname change, the in-app analytics
                // event fire when a caption is present, onSuccess run and a bus event post; a
                // failed spend reaches the caller through onError.
                core.getShopManager().spendCrystals(cost, () -> {
                    core.getGeneralManager().changeNick(nick);

                    String offerCaption = core.getShopManager().getState().getUnusedInAppCaption();
                    if (offerCaption != null && !offerCaption.isEmpty()) {
                        core.getAnalyticsManager().onNicknameChangeAfterInapp();
                    }
                    DelegateHelper.run(onSuccess);
                    GlobalEventBus.sendEvent(113);
                }, onError);
            } else {
                GameNotification notification = new GameNotification(GameNotification.NotificationType.Negative, LocalizationManager.get("NOT_ENOUGH_CRYSTALS"));
                core.getIngameNotificationManager().addNotification(notification);
                // An insufficient balance shows the negative notification and then reports failure
                // through onError.
                DelegateHelper.run(onError);
            }
        }
    }

    @Override
    public void reopenClans() {
        CoreManager core = CoreManager.getInstance();
        // Unlike closeClanAlertIfNeed, this discards and closes whatever alert is current in the
        // Standard queue, whatever its kind, before showing the clan alert.
        core.getAlertManager().discardCurrentAlert(AlertManager.QueueType.Standard);
        core.getAlertManager().requestCloseCurrentAlert(AlertManager.QueueType.Standard);
        openClans();
    }

    @Override
    public boolean isNicknameDefault() {
        return CoreManager.getInstance().getGeneralManager().getState().isNicknameDefault();
    }

    @Override
    public void openGameScreen() {
        // Runs the opener given to the constructor; the adapter itself does not know how the game
        // screen is shown.
        DelegateHelper.run(gameScreenOpener);
    }

    @Override
    public void saveState() {
        // Persists the whole game core state, not only clan-related data.
        CoreManager.getInstance().save();
    }

    @Override
    public boolean isJb() {
        return CoreManager.getInstance().getGeneralManager().getState().isJB();
    }

    @Override
    public String getVersion() {
        return GameConfiguration.getInstance().getVersion();
    }

    @Override
    public void getDrillaInfoActor(String playerId, Action<Actor> onActorLoaded) {
    }

    @Override
    public void onResourceRequested(long id) {
        // The requested id is passed as a long to both the easter manager and analytics, without
        // the int narrowing used by the resource methods.
        CoreManager.getInstance().getEastersManager().onMineralRequested(id);
        CoreManager.getInstance().getAnalyticsManager().onClanMineralRequest(id);
    }

    @Override
    public void onMessageWritten() {
        CoreManager.getInstance().getAnalyticsManager().onSendClanMessage();
    }

    @Override
    public void onClanJoinRequested() {
        CoreManager.getInstance().getAnalyticsManager().onClanJoinRequested();
    }

    @Override
    public void onProfileOpened() {
        CoreManager.getInstance().getAnalyticsManager().onProfileOpened();
    }

    @Override
    public void onNickEditorFirstShow() {
        CoreManager.getInstance().getAnalyticsManager().onNickEditorFirstShow();
    }

    @Override
    public void onNickEditorFirstApply() {
        CoreManager.getInstance().getAnalyticsManager().onNickEditorFirstApply();
    }

    @Override
    public void warehouseDonationSent() {
        GlobalEventBus.sendEvent(350);
    }

    @Override
    public String getPrettyFormatedAmount(BigDecimal number) {
        // The fraction is truncated before letter formatting, so 1234.9 is formatted as 1234.
        return CurrencyHelper.getLetterFormattedAmount(number.toBigInteger());
    }

    @Override
    public AssetsProvider getAssets() {
        // Each call returns a new provider, and each getter creates a new drawable from the named
        // region of the default sprite pack.
        return new AssetsProvider() {

            @Override
            public Drawable getTieChest() {
                return new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "clans_tie_chest"));
            }

            @Override
            public Drawable getLoseChest() {
                return new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "clans_lose_chest"));
            }

            @Override
            public Drawable getWinChest() {
                return new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "clans_win_chest"));
            }
        };
    }

    private void giveGift(Gift gift) {
        if (gift == null) {
            return;
        }
        ShopManager shopManager = CoreManager.getInstance().getShopManager();
        PetManager petManager = CoreManager.getInstance().getPetManager();
        if (gift.hasCrystals()) {
            shopManager.addCrystals(gift.getCrystals());
        }
        if (gift.hasCoins()) {
            shopManager.addCoins(gift.getCoins());
        }
        if (gift.hasPetParts()) {
            for (Map.Entry<Integer, BBNumber> parts : gift.getPetParts().entrySet()) {
                petManager.getState().addPart(parts.getKey(), parts.getValue());
            }
        }
        if (gift.hasCollectionInventory()) {
            for (Map.Entry<Integer, BBNumber> items : gift.getCollectionParts().entrySet()) {
                CoreManager.getInstance().getCollectionsManager().addItem(items.getKey(), items.getValue());
            }
        }
    }

    /**
     * Inner class, so it uses the adapter's assetManager for badges and the info actor. It adds
     * the digger, social id and active pet kind that feed getAvatar and getDrillaInfoActor.
     */
    private class CommonPlayerProfile extends PlayerProfile {
        private Digger digger;
        private String socId;
        private Pet.Kind activePet;

        public CommonPlayerProfile(String playerId, String nickname, BigDecimal score, int league, long time) {
            // A null id becomes 0; any other id must parse as a long, so "-123" gives -123 and a
            // non-numeric id throws NumberFormatException.
            super(playerId == null ? 0 : Long.parseLong(playerId), nickname, score, league, time);
        }

        public void parseServerPlayerData(ServerPlayerData data) {
            // Each map value is read through CastHelper.as, and a field is set only when the
            // result is non-null; when the map is null, only the user object below is set.
            final Map map = data.getData();
            if (map != null) {
                String cur_network = CastHelper.as(map.get("cur_network"), String.class);
                String cur_soc_id = CastHelper.as(map.get("cur_soc_id"), String.class);
                // socId is taken only when both the network name and the social id are present as
                // strings.
                if (cur_network != null && cur_soc_id != null) {
                    this.socId = cur_soc_id;
                }

                Double towerScore = CastHelper.as(map.get("tower_score"), Double.class);
                if (towerScore != null) {
                    // new BigDecimal(double) keeps the exact binary value of the double, so a
                    // score such as 0.1 carries many digits.
                    setTowerScore(new BigDecimal(towerScore));
                }

                Integer subsktiptionKind = CastHelper.as(map.get("subs"), Integer.class);
                if (subsktiptionKind != null) {
                    ProSubscription subscription = CoreManager.getInstance().getShopManager().getState().getSubscription();
                    // The badge is chosen from the other player's subscription kind in the "subs"
                    // entry, shown only when that kind grants CLAN_BADGE, and looked up as the
                    // "dr-" region named by that number.
                    if (ProSubscription.isAvailableFor(SubscriberFeature.CLAN_BADGE, ProSubscription.Kind.valueOf(subsktiptionKind))) {
                        String badgeName = String.format("dr-%s", subsktiptionKind);
                        TextureAtlas.AtlasRegion drawable = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class).findRegion(badgeName);
                        if (drawable != null) {
                            setSubscriberDrawable(new TextureRegionDrawable(drawable));
                        }
                    }
                }

                if (map.containsKey("activity")) {
                    // The activity entry is serialized with toString and parsed as JSON; its score
                    // change becomes the profile's activity value.
                    PlayerActivity playerActivity = PlayerActivity.fromJson(map.get("activity").toString());
                    if (playerActivity != null) {
                        setActivity(playerActivity.getScoreChange().toBigDecimal());
                    }
                }

                Object diggerObject = map.get("digger");
                if (diggerObject != null) {
                    try {
                        // A digger entry that is not a Map throws ClassCastException, which is
                        // printed and leaves digger null, so the info actor is built without a
                        // digger.
                        ServerDiggerData diggerData = ServerDiggerData.fromMap((Map) diggerObject);
                        if (diggerData != null) {
                            digger = Digger.fromServerData(diggerData);
                        }
                    } catch (ClassCastException exception) {
                        exception.printStackTrace();
                    }
                }

                if (map.containsKey("active_pet_id")) {
                    // The value must be an Integer for the (int) cast to succeed. The id is
                    // resolved against the local pet state, and an unknown id leaves activePet
                    // unchanged.
                    int petId = (int) map.get("active_pet_id");
                    Pet petById = CoreManager.getInstance().getPetManager().getState().getPetById(petId);
                    if (petById != null) {
                        activePet = petById.getData().getKind();
                    }
                }
            }
            // The raw server data is stored even when the map is null, so showDrillaInfo can
            // always recover it from the profile.
            setUserObject(data);
        }

        @Override
        public void getAvatar(Action<Texture> onAvatarLoaded) {
            // The avatar is loaded by socId, which stays null when the server data lacked the
            // network or social id.
            CoreManager.getInstance().getFriendsManager().getAvatarSupplier().loadAvatar(socId, onAvatarLoaded);
        }

        @Override
        public void getDrillaInfoActor(Action<Actor> onActorLoaded) {
            // Builds a new info actor on every call and hands it to the callback synchronously; a
            // null digger or pet is passed through as it is.
            DrillaInfoActor actor = new DrillaInfoActor(assetManager);
            actor.setDigger(digger);
            actor.setPet(activePet);
            onActorLoaded.invoke(actor);
        }
    }
}
