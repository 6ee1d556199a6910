/*
 * Keeps a process-wide stack of open UI controllers, with MainScreen at the bottom from class
 * load, so other code can ask which screen is on top. Each open or close changes the stack, sends
 * event 30 on the global bus, passes the new top's name to every subscribed action and logs the
 * stack. All state is static and shared by every caller.
 */
package com.torromex.digga.controller;

import com.badlogic.gdx.Gdx;
import com.torromex.base.GlobalEventBus;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class UIStack {
    /**
     * The anonymous subclass pushes MainScreen during initialization, so peek has a top from the
     * first call.
     */
    private static final Stack<Controller> stack = new Stack<Controller>() {{
        push(Controller.MainScreen);
    }};

    /**
     * Holds one action per class key: subscribing again with the same class replaces the earlier
     * action.
     */
    private static final Map<Class, Action<String>> listeners = new HashMap<>();

    public static String asString() {
        return stack.toString();
    }

    public static void onOpen(Controller controller) {
        // Reopening the controller already on top is ignored, with no push, event or notification.
        if (stack.peek() == controller) {
            return;
        }

        stack.push(controller);

        // 30: screen stack changed
        GlobalEventBus.sendEvent(30);
        notifySubscribers();

        Gdx.app.log("UIStack", String.format("Opened %s: [%s]", controller.toString(), stack.toString()));
    }

    public static void controllerClosed() {
        String peek = stack.peek().toString();
        // The bottom entry is never popped. With only MainScreen left the stack keeps it, but the
        // event and notifications still fire.
        if (stack.size() > 1) stack.pop();
        GlobalEventBus.sendEvent(30);
        notifySubscribers();
        Gdx.app.log("UIStack", String.format("Closing %s: [%s]", peek, stack.toString()));
    }

    public static void subscribe(Class who, Action<String> action) {
        if (action == null) return;
        listeners.put(who, action);
    }

    public static void unsubscribe(Class who) {
        listeners.remove(who);
    }

    private static void notifySubscribers() {
        for (Action<String> a : listeners.values()) {
            // Each action receives the top controller's name, for example "MainScreen" after the
            // last popup closes.
            DelegateHelper.invoke(a, peek().toString());
        }
    }

    public static void closed(Controller controller) {
        // Removes the first matching entry counting from the bottom, wherever it sits, and leaves
        // the stack unchanged if the controller is absent. Removing MainScreen itself can leave
        // the stack empty.
        stack.remove(controller);
        GlobalEventBus.sendEvent(30);
        // Subscribers are skipped on an empty stack because peek would throw EmptyStackException.
        if (!stack.isEmpty()) notifySubscribers();
        Gdx.app.log("UIStack", String.format("Closing %s: [%s]", controller, stack.toString()));
    }

    public static Controller peek() {
        return stack.peek();
    }

    public static boolean contains(Controller controller) {
        return stack.contains(controller);
    }

    public enum Controller {
        ArtifactsShop,
        LevelingShop,
        DrillPartsShop,
        EnginePartsShop,
        ScoopPartsShop,
        BatteryPartsShop,
        ContainerPartsShop,
        GoldenEraAlert,
        Teleport,
        Warehouse,
        Store,
        PetsScreen,
        VkAlert,
        FortuneWheelScreen,
        FortuneWheelResult,
        ChestDiscountAlert,
        ChestGoldAlert,
        ChestMineralAlert,
        ChestRecipeAlert,
        CrystalsRewardAlert,
        CoinsGiftAlert,
        CrystalGiftAlert,
        DiggerInfoAlert,
        MoneyBoxAppearanceAlert,
        MoneyBoxFullAlert,
        MoneyBoxLastChanceAlert,
        MoneyBoxLostAlert,
        MoneyBoxRewardAlert,
        NewMoneyBoxAlert,
        UnlimitMoneyBoxAlert,
        MineralChooserAlert,
        PetChestAlert,
        PetCraftedAlert,
        PetChestPartAlert,
        RateAlert,
        NoAdsRewardAlert,
        OfferSystemRewardAlert,
        SpinnerAlert,
        SubscriptionAntiMonsterAlert,
        SubscriptionBoosterAlert,
        SubscriptionAlert,
        ClansScreen,
        StoreAlert,
        FriendTowerAlert,
        AchievementsAlert,
        GirderEndAlert,
        GirderStartAlert,
        LeagueAlert,
        LuckyBonusAlert,
        MonsterAlert,
        NoGoldAlert,
        PushPermissionAlert,
        ReferralsAlert,
        SideAdBoxAlert,
        StatisticsAlert,
        TowerAlert,
        SubscriptionAdsDisablerAlert,
        PetsWelcomeTutorialAlert,
        PetsOpenTutorial,
        MainScreen,
        InteractiveBooster,
        GiftAlertController,
        MainSettings,
        QuestCompleteAlert,
        PetPartExchangeAlert,
        DailyBonusTableAlert,
        DailyBonusAlert,
        SeasonalOfferAlert,
        AchievementsQuestMenu,
        CollectionsQuestMenu,
        LeagueQuestMenu,
        ProfileQuestMenu,
        QuestsQuestMenu,
        SpeedometerAlert,
        RouletteTutorial,
        QuestsTutorialAlert,
        MapTutorialAlert,
        CrystalRemoversAlert,
        PushesRequest;

        /**
         * Every constant uses the no-argument constructor, so locKey equals the constant's name,
         * for example "Store".
         */
        public String locKey;

        Controller(String l) {
            locKey = l;
        }

        Controller() {
            locKey = toString();
        }
    }
}
