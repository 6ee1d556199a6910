/*
 * Merges the inline CONFIG into the shipped game configuration once per class, then starts
 * CoreManager with the desktop CapPlatformConnector and a game whose checkResume runs its task at
 * once. Each test gets a new ShopManager, and the pet tests build their own PetManager. Together
 * the tests cover unpaid store purchases, coin packs bought with crystals, the daily bonus cycle,
 * the subscription's drill line, and pet chests, part exchange and pet activation. CoreManager is
 * disposed after the last test.
 */
package com.torromex.digga.model.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torromex.common.FontUtils;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.ObservableGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.pets.PetManager;
import com.torromex.digga.model.pets.entities.PetPart;
import com.torromex.digga.model.pets.entities.PetPartQuality;
import com.torromex.digga.model.pets.entities.chests.PetChest;
import com.torromex.digga.model.shop.entities.CoinsShopItem;
import com.torromex.digga.model.shop.entities.ProSubscription;
import com.torromex.digga.model.shop.entities.SubscriberFeature;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.digga.view.FeatureView;
import com.torromex.platform.CapPlatformConnector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;

/**
 * Shop and pets through the desktop platform connector: store purchases end unpaid, crystal rules,
 * the daily bonus, pet chests and pet activation. The shop starts with no currencies here.
 */
public class ShopAndPetsTest {
    /**
     * The first coin pack costs 10 and gives 500 coins, and the second has price 0 with
     * shop_item_id 1. The daily bonuses pay 5 and 7 crystals and reset every 3600 seconds. The pet
     * lasts 100 seconds, and the one pet chest gives 2 to 4 COMMON parts and 1 RARE part. Initial
     * gold and crystals are 0, so every amount the tests check starts from zero.
     */
    private static final String CONFIG = "{\"collections\":{"
            + "\"shop_items\":[{\"name\":\"PACK_1\",\"id\":1,\"index\":0,\"iap\":\"pack_1\",\"price_default\":\"$0.99\",\"crystals\":\"100\",\"equivalent\":0.99}],"
            + "\"coins_shop_items\":[{\"id\":1,\"index\":0,\"coins\":\"500\",\"price\":\"10\",\"shop_item_id\":0},"
            + "{\"id\":2,\"index\":1,\"coins\":\"5000\",\"price\":\"0\",\"shop_item_id\":1}],"
            + "\"daily_bonuses\":[{\"id\":1,\"index\":1,\"crystals\":\"5\"},{\"id\":2,\"index\":2,\"crystals\":\"7\"}],"
            + "\"pet_parts\":[{\"id\":1,\"quality\":\"COMMON\"},{\"id\":2,\"quality\":\"RARE\"}],"
            + "\"pets\":[{\"id\":1,\"index\":0,\"kind\":\"TURTLE\",\"duration\":100,\"parts\":{\"1\":\"3\"},"
            + "\"extra\":{\"cps_multiplier\":1,\"full_time\":60,\"time_reduce\":10}}],"
            + "\"pet_chests\":[{\"id\":1,\"qualities\":{\"COMMON\":\"2-4\",\"RARE\":\"1\"}}],"
            + "\"extra_pet_chests\":[]},"
            + "\"data\":{\"initial_gold\":0,\"initial_crystals\":0,\"daily_bonus\":{\"first_time\":60,\"reset_time\":3600},"
            + "\"pet_settings\":{\"free_chest_interval\":300}}}";

    /**
     * Replaced before each test, so the crystals, coins and bonus state never carry over between
     * tests.
     */
    private ShopManager shop;

    @BeforeClass
    public static void startGdx() throws Exception {
        // The headless application is started before the shipped configuration is read below.
        new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        // The shipped configuration with the shop and pet parts above in place of its own.
        ObjectMapper mapper = new ObjectMapper();
        // setAll on collections and data replaces only the keys that CONFIG names; the shipped
        // config keeps every other key.
        ObjectNode config = (ObjectNode) mapper.readTree(ConfigLoader.getConfigFileHandle(ConfigType.Game).readString());
        JsonNode own = mapper.readTree(CONFIG);
        ((ObjectNode) config.get("collections")).setAll((ObjectNode) own.get("collections"));
        ((ObjectNode) config.get("data")).setAll((ObjectNode) own.get("data"));
        ((ObjectNode) config.get("data").get("money_box")).put("enabled", false); // it opens at a km of the game
        // An empty offers list is passed as the second configuration.
        GameConfiguration.initialise(config.toString(), "{\"offers\":[]}");
        CoreManager.initialise(new ObservableGame() {
            @Override
            public void create() {
            }

            @Override
            public void checkResume(Runnable runnable) {
                // Running the task right away keeps callbacks on the test thread, so their effects
                // can be asserted on the next line.
                runnable.run();
            }
        }, new CapPlatformConnector(), new AssetManager());
    }

    @AfterClass
    public static void stop() {
        CoreManager.disposeInstance();
    }

    @Before
    public void setUp() {
        shop = new ShopManager(null);
        shop.postInitialize();
    }

    @Test
    public void storePurchaseEndsUnpaidAndSubscriptionStaysOff() {
        AtomicBoolean success = new AtomicBoolean();
        AtomicBoolean failed = new AtomicBoolean();
        // The success callback is never called; the failure callback is, and the crystals stay at
        // zero.
        shop.buy(shop.getState().getShopItemById(1), () -> success.set(true), null, () -> failed.set(true));
        assertFalse(success.get());
        assertTrue(failed.get());
        assertTrue(shop.getState().getCrystals().isZero());
        assertEquals(ProSubscription.Kind.NONE, shop.getState().getSubscription().getKind());

        // a coin pack sold through the store gives no coins either
        CoinsShopItem storePack = GameConfiguration.getInstance().getCoinsShopItemsDataCollection().get(1);
        // The pack at index 1 is tied to shop item 1, so buying it goes through the store, fails,
        // and leaves the coins at zero.
        AtomicBoolean packFailed = new AtomicBoolean();
        shop.buy(storePack, () -> fail("unpaid pack"), () -> packFailed.set(true));
        assertTrue(packFailed.get());
        assertTrue(shop.getState().getCoins().isZero());
    }

    /** The store's subscription line names the drill power the subscription gives the digger. */
    @Test
    public void subscriptionDrillLineSaysWhatTheSubscriptionGives() {
        // fonts and the sprite pack as the store loads them, on a GL that hands out ids
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        LocalizationManager.initialize(new AssetManager(), "localization/localization");
        FontUtils.initialize();
        AssetManager assets = new AssetManager();
        assets.load(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        assets.finishLoading();

        // The line is built before the subscription turns MAGIC; the assertion reads the text of
        // its last child, which must be a Label.
        FeatureView line = new FeatureView(assets, SubscriberFeature.DRILL_BOOST);
        shop.getState().getSubscription().setKind(ProSubscription.Kind.MAGIC);
        // The "0.##" pattern drops trailing zeros, so a multiplier of 2.0 gives "2" and 1.5 gives
        // "1.5".
        String power = new DecimalFormat("0.##").format(shop.getState().getSubscription().getDrillPowerMultiplier());
        assertEquals(LocalizationManager.format("SUB_FEATURE_DRILL_BOOST", power),
                ((Label) line.getChildren().peek()).getText().toString());
    }

    @Test
    public void coinPackForCrystalsNeedsEnoughCrystals() {
        // The pack costs 10 crystals for 500 coins, and the shop starts with none.
        CoinsShopItem pack = GameConfiguration.getInstance().getCoinsShopItemsDataCollection().get(0);
        AtomicBoolean failed = new AtomicBoolean();
        shop.buy(pack, () -> fail("not enough crystals"), () -> failed.set(true));
        assertTrue(failed.get());

        shop.addCrystals(NumberFactory.fromDouble(15));
        shop.buy(pack, null, () -> fail("enough crystals"));
        assertEquals(0, shop.getState().getCoins().compareTo(NumberFactory.fromDouble(500)));
        // After the purchase: 15 - 10 = 5 crystals left, 500 coins gained, and the 10 spent
        // recorded as the last spend.
        assertEquals(0, shop.getState().getCrystals().compareTo(NumberFactory.fromDouble(5)));
        assertEquals(0, shop.getState().getLastSpentCrystals().compareTo(NumberFactory.fromDouble(10)));
    }

    /**
     * While the bonus waits, the store's daily card and the bonus table show the day after
     * getDailyBonusIndex() (DailyBonusElement, AlertDailyBonusTableController); once it is due, the
     * day at getDailyBonusIndex(), and a take pays that day's crystals: over the two days and the
     * wrap to day 1.
     */
    @Test
    public void dailyBonusShowsTheNextDayWhileItWaitsAndPaysEachDay() {
        List<DailyBonus> days = GameConfiguration.getInstance().getDailyBonuses();
        // Running total of the bonuses taken: 5 after day 1, 12 after day 2 and 17 after the wrap
        // back to day 1.
        BBNumber paid = NumberFactory.ZERO;
        for (int day : new int[]{1, 2, 1}) {
            DailyBonus bonus = days.get(day - 1);
            assertFalse(shop.getState().isDailyBonusAvailable());
            assertEquals(day, shop.getState().getDailyBonusIndex() + 1);
            // Taking the bonus while it still waits must pay nothing; the next line checks that
            // the crystals are unchanged.
            shop.takeDailyBonus(bonus);
            assertEquals(0, paid.compareTo(shop.getState().getCrystals()));

            // getTimeToDailyBonusCheck is in milliseconds and tick takes seconds, so the wait is
            // divided by 1000 and one more second is added to pass it.
            shop.tick(shop.getState().getTimeToDailyBonusCheck() / 1000f + 1);
            assertTrue(shop.getState().isDailyBonusAvailable());
            assertEquals(day, shop.getState().getDailyBonusIndex());
            shop.takeDailyBonus(bonus);
            paid = paid.add(bonus.getCrystals());
            assertEquals(0, paid.compareTo(shop.getState().getCrystals()));
        }
        // After the last take, the next check is 3600 seconds away in milliseconds, the configured
        // reset_time.
        assertEquals(3600_000L, shop.getState().getTimeToDailyBonusCheck());
    }

    /** The only common part, exchanged on the common card, is not drawn back: the exchange ends. */
    @Test(timeout = 20000)
    public void exchangeOfTheOnlyPartOfItsQualityEnds() {
        PetManager pets = new PetManager(null);
        pets.postInitialize();
        PetPart common = null;
        for (PetPart part : pets.getState().getAvailableParts()) {
            // CONFIG has one COMMON part, id 1, so the loop finds exactly that one.
            if (part.getQuality() == PetPartQuality.COMMON) common = part;
        }
        pets.getState().addPart(common.getId(), NumberFactory.fromDouble(10));

        // With 10 of the part available, the exchange on the COMMON card must return other parts,
        // not the one given up.
        Map<PetPart, BBNumber> got = pets.exchangePart(common, PetPartQuality.COMMON);
        assertFalse(got.containsKey(common));
    }

    @Test
    public void openFreePetChestAndActivatePet() {
        PetManager pets = new PetManager(null);
        pets.postInitialize();

        // The chest's COMMON "2-4" range and RARE "1" amount set the part counts checked below.
        PetChest chest = pets.getChestFactory().buildRandomFreeChest();
        pets.openChest(chest, null, null);
        assertTrue(chest.isOpen());
        BBNumber common = pets.getState().getPartAmount(1);
        // Part 1 (COMMON) comes in a random amount, so only the configured range of 2 to 4 is
        // checked.
        assertTrue(common.compareTo(NumberFactory.fromDouble(2)) >= 0 && common.compareTo(NumberFactory.fromDouble(4)) <= 0);
        assertEquals(0, pets.getState().getPartAmount(2).compareTo(NumberFactory.ONE));
        assertFalse(pets.getState().isAdsChestAvailable());

        pets.activatePetById(1);
        assertTrue(pets.getState().isAnyPetActive());
        assertEquals(1, pets.getState().getPetById(1).getLevel());
        // 101 seconds passes the pet's configured duration of 100, so the pet is no longer active
        // afterwards.
        pets.tick(101);
        assertFalse(pets.getState().isAnyPetActive());
    }
}
