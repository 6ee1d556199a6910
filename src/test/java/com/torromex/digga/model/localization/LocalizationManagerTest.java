package com.torromex.digga.model.localization;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.number.NumberFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalizationManagerTest {
    private static final String BUNDLE = "localization/test/localization";

    private AssetManager assetManager;

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
    }

    @Before
    public void setUp() {
        assetManager = new AssetManager();
        LocalizationManager.initialize(assetManager, BUNDLE);
    }

    @After
    public void tearDown() {
        LocalizationManager.disposeInstance();
        assetManager.dispose();
        CurrencyHelper.setLocalizedMultipliers("|k|M|G|T|P|E|Z|Y");
    }

    /**
     * As DiggerGame.create does: load the bundle, take the localized currency suffixes from it,
     * then show an amount with them.
     */
    @Test
    public void gameStartLoadsStringsAndLocalizedMultipliers() {
        assertTrue(LocalizationManager.isInitialized());
        CurrencyHelper.setLocalizedMultipliers(LocalizationManager.getOrNull("MULTIPLIERS"));

        assertEquals("Sell", LocalizationManager.get("SELL"));
        assertEquals("1.5 K", CurrencyHelper.getLetterFormattedAmount(NumberFactory.fromString("1500")));
        assertEquals("ru", LocalizationManager.getLocale().getLanguage());
    }

    @Test
    public void formatAndMissingKeys() {
        assertEquals("Day 3 of 7", LocalizationManager.format("COUNTED_DAYS", 3, 7));
        assertNull(LocalizationManager.getOrNull("NO_SUCH_KEY"));
        try {
            LocalizationManager.get("NO_SUCH_KEY");
            throw new AssertionError("missing key must throw");
        } catch (MissingResourceException expected) {
            // ClansL10nProvider relies on this to fall back to the key
        }
        LocalizationManager.disposeInstance();
        assertFalse(LocalizationManager.isInitialized());
        assertFalse(assetManager.isLoaded(BUNDLE));
    }

    /**
     * The shipped texts that first-commit labels of fixed width show, at those labels' fonts (the
     * desktop start's X2 scale): a tab bar caption (BaseTabBarButton, Digits 10 in a fifth of the
     * 320-unit bar less 4), a quest card's description line (QuestElement, Digits 14 from 52 to 12
     * before the 288-unit card's edge, filled as the tasks fill it) and its replace button (Medium
     * 10 in 85), the two headers of a warehouse row (Regular 10 between the switch button's 46 and
     * the price's right edge, 320 - 18 - 88), the subscription tip's button (Medium 16 in 97) and
     * an unlicensed mineral's caption (Bold 16 in 229), the loading screen's emulator error
     * (LoaderScreen.showError, Regular 13 on one line in 320 - 32) and the mine's friend invite
     * button (BordelloPreviewController, Medium 9 in 60, its cell one line high) and the line
     * above it (Medium 9, one line in 320 - 32 above the button 28 units below its top), and the
     * map's take button of a reached map chest (AlertCheckpointsController, Medium 12 in 69).
     * an unlicensed mineral's caption (Bold 16 in 229); the loader's error line (Regular 13) and
     * retry line (Medium 18) in 288, a chest plate's name (Medium 8) and value (Medium 10) in 56,
     * the interactive booster alert's title (Regular 34 in 256), the no-ads circle (Regular 13 in
     * 120), the full warehouse's button (Medium 11 in 85), the empty league's line (Regular 13 in
     * 304), the quest offer's title (Medium 14 in 160), the survey element's line (Regular 12 in
     * 229) and button (Bold 16 in 170) and a rare blueprint's hint (Regular 10 in 300).
     */
    @Test
    public void shippedTextsFitTheirFixedWidthLabels() {
        LocalizationManager.disposeInstance();
        LocalizationManager.initialize(assetManager, "localization/localization");
        initializeFonts();
        try {
            for (String key : new String[]{"TABBAR_LEVELING", "TABBAR_POWERUPS", "TABBAR_WAREHOUSE", "TABBAR_CLANS",
                    "TABBAR_STORE", "TABBAR_QUESTS", "TABBAR_COLLECTIONS", "TABBAR_ACHIEVEMENTS", "TABBAR_LEAGUES", "TABBAR_PROFILE"}) {
                assertFits(FontUtils.Font.Digits, 10, 320 / 5 - 4, LocalizationManager.get(key));
            }
            String times = "10 " + LocalizationManager.format("PLURAL_TIMES", 10);
            String part = LocalizationManager.get("PART_5") + " " + LocalizationManager.get("PART_CONTAINER_1");
            String[][] lines = {{"QUEST_BATTERY_PERCENT_DESC", "100"}, {"QUEST_FORTUNE_OUTCOME_DESC", times},
                    {"QUEST_FORTUNE_COINS_OUTCOME_DESC", times}, {"QUEST_WATCH_STARS_ADS_DESC", times},
                    {"QUEST_CLAN_DONATION_DESC", times}, {"QUEST_PART_INSTALL_DESC", part},
                    {"QUEST_FORTUNE_CHEST_OUTCOME_DESC", "10 " + LocalizationManager.format("PLURAL_CHEST", 10)},
                    {"QUEST_INTER_BOOSTER_ACTIVATION_DESC", "10 " + LocalizationManager.format("PLURAL_BOOSTER", 10)}};
            for (String[] line : lines) {
                assertFits(FontUtils.Font.Digits, 14, 288 - 52 - 12, String.format(LocalizationManager.get(line[0]), line[1]));
            }
            assertFits(FontUtils.Font.Medium, 10, 85, LocalizationManager.get("TAB_QUESTS_REPLACE"));
            assertFits(FontUtils.Font.Regular, 10, 320 - 18 - 88 - 46,
                    LocalizationManager.get("WAREHOUSE_MINERAL_COUNT") + " " + LocalizationManager.get("WAREHOUSE_MINERAL_PRICE"));
            assertFits(FontUtils.Font.Medium, 16, 97, LocalizationManager.get("WAREHOUSE_PARTED_SELL_TIP_BUTTON"));
            assertFits(FontUtils.Font.Bold, 16, 229, LocalizationManager.get("WAREHOUSE_UNLICENSED_MINERAL_CAPTION"));
            assertFits(FontUtils.Font.Regular, 13, 320 - 32, LocalizationManager.get("EMULATOR_ERROR"));
            assertFits(FontUtils.Font.Medium, 9, 60, LocalizationManager.get("BORDELLO_OPEN_BUTTON"));
            assertFits(FontUtils.Font.Medium, 9, 320 - 32, LocalizationManager.format("BORDELLO_INVITE_DESC", "59 MINUTES"));
            assertFits(FontUtils.Font.Medium, 12, 69, LocalizationManager.get("ALERT_CHECKPOINTS_ACTION"));
            // the girder's 84-wide buttons (GirderActionButton), the store's daily element beside its
            // cards and its 140-wide button (DailyBonusElement), a blueprint's 160-wide buy button,
            // the loading screen's one line and the anti-monster alert's title
            for (String key : new String[]{"GIRDER_CRYSTAL_ACTION", "GIRDER_FREE_ACTION", "GIRDER_CLICK_ACTION"}) {
                assertFits(FontUtils.Font.Bold, 10, 84, LocalizationManager.get(key));
            }
            assertFits(FontUtils.Font.Bold, 8, 84, LocalizationManager.get("GIRDER_CRYSTAL_DESC"));
            assertFits(FontUtils.Font.Bold, 8, 84, LocalizationManager.format("GIRDER_FREE_DESC", 60f) + " " + LocalizationManager.format("COUNTED_SECONDS", 60f));
            assertFits(FontUtils.Font.Bold, 16, 320 * 0.9f - 140, LocalizationManager.get("CRYSTALS_SHOP_DAILY_TITLE"));
            assertFits(FontUtils.Font.Regular, 12, 320 * 0.9f - 140, LocalizationManager.get("CRYSTALS_SHOP_DAILY_SUBTITLE"));
            assertFits(FontUtils.Font.Medium, 16, 140, LocalizationManager.get("CRYSTALS_SHOP_DAILY_BUTTON"));
            assertFits(FontUtils.Font.Medium, 10, 160, LocalizationManager.get("RECIPE_BUY_GOLD_LACK"));
            assertFits(FontUtils.Font.Regular, 13, 320 - 32, LocalizationManager.get("LOADING_SCREEN_NEW_VERSION"));
            assertFits(FontUtils.Font.Bold, 25, 320, LocalizationManager.get("ALERT_ANTIMONSTER_TITLE"));
            // Unbounded lines across the 320-wide screen: the notice of a starting effect, the
            // subscriber booster's title, and the notice of a bought timed artifact; the map step's
            // cloud centres its lines 80 from the left edge.
            for (String key : new String[]{"DASHBOARD_EFFECT_INSTANT_TITLE", "DASHBOARD_EFFECT_INSTANT_ROCKET",
                    "EFFECT_MINE_BOOSTER_EXTRA_MINERALS_BOOST_NAME", "DASHBOARD_EFFECTS_DRILL", "DASHBOARD_EFFECTS_SCOOP"}) {
                assertFits(FontUtils.Font.Regular, 39, 320, LocalizationManager.get(key));
            }
            assertFits(FontUtils.Font.Bold, 39, 320, LocalizationManager.format("EFFECT_MINE_POWER", 0.5f, LocalizationManager.format("PLURAL_TIMES", 0.5f)));
            // The duration: 29 in the notice, 39 under the subscriber booster's title.
            assertFits(FontUtils.Font.Regular, 39, 320, LocalizationManager.format("EFFECT_MINE_DURATION", 59, LocalizationManager.format("COUNTED_MINUTES", 59)));
            assertFits(FontUtils.Font.Regular, 29, 320, LocalizationManager.get("EFFECT_MINE_BOOSTER_EXTRA_MINERALS"));
            assertFits(FontUtils.Font.Regular, 20, 320, LocalizationManager.get("ARTIFACT_TEMPORAL_DRILL_DESC"));
            assertFits(FontUtils.Font.Regular, 20, 320, LocalizationManager.get("ARTIFACT_TEMPORAL_SCOOP_DESC"));
            for (String line : LocalizationManager.get("ALERT_TUTORIAL_CHECKPOINT_TEXT").split("\n")) {
                assertFits(FontUtils.Font.Medium, 16, 150, line);
            }
            assertFits(FontUtils.Font.Regular, 15, 320 - 40, LocalizationManager.get("T_BOOSTERS_TEXT"));
            assertFits(FontUtils.Font.Regular, 8, 70, LocalizationManager.get("CLEANING_PROCESS_SPEEDUP"));
            for (String text : new String[]{LocalizationManager.get("SAVE_RESTORE_DESCRIPTION"), LocalizationManager.get("TIME_CHEATER_ERROR"),
                    LocalizationManager.get("SAVE_CHEATER_ERROR"), LocalizationManager.format("INTERNET_ERROR", 12345)}) {
                assertFits(FontUtils.Font.Regular, 13, 320 - 32, text);
            }
            assertFits(FontUtils.Font.Medium, 18, 320 - 32, LocalizationManager.get("INTERNET_RETRY_BUTTON"));
            assertFits(FontUtils.Font.Medium, 8, 56, LocalizationManager.get("GIFT_TELEPORT_NAME").toUpperCase());
            assertFits(FontUtils.Font.Medium, 8, 56, LocalizationManager.get("GOLD_COINS_TITLE").toUpperCase());
            assertFits(FontUtils.Font.Medium, 10, 56, LocalizationManager.format("METERS_TELEPORT_DISTANCE", 1500f));
            assertFits(FontUtils.Font.Regular, 34, 320 * 0.8f, LocalizationManager.get("INTERACTIVE_BOOSTER_TITLE"));
            assertFits(FontUtils.Font.Regular, 13, 120, LocalizationManager.get("TITLE_NO_ADS_ACTIVATED"));
            assertFits(FontUtils.Font.Medium, 11, 85, LocalizationManager.get("WAREHOUSE_FULL"));
            assertFits(FontUtils.Font.Regular, 13, 320 - 16, LocalizationManager.get("LEAGUE_NO_FRIENDS_DETAILS"));
            assertFits(FontUtils.Font.Medium, 14, 160, LocalizationManager.get("SPECIAL_OFFER_TITLE"));
            assertFits(FontUtils.Font.Regular, 12, 320 - 71 - 20, LocalizationManager.get("POLLFISH_DESCRIPTION"));
            assertFits(FontUtils.Font.Bold, 16, 170, LocalizationManager.get("POLLFISH_GRAB_BUTTON"));
            assertFits(FontUtils.Font.Regular, 10, 320 - 20, LocalizationManager.get("PARTS_SHOP_RARE_PART"));
        } finally {
            FontUtils.disposeInstance();
        }
    }

    /**
     * Texts that the chest, collections, store and subscription alerts, the fortune wheel's
     * opening, the digger sheet, the mine's invite strip, the loading screen's error and the
     * feedback mail show say what they mean: none is made only of its key's own words (as
     * "Advantage" for ADVANTAGE_TITLE or "About: Bordello invite: {0}" were).
     */
    @Test
    public void shippedTextsDoNotReadAsTheirKeys() {
        LocalizationManager.disposeInstance();
        LocalizationManager.initialize(assetManager, "localization/localization");
        for (String key : new String[]{"ADDITIONAL_POWER", "ADVANTAGE_TITLE", "ALERT_CHECKPOINTS_ACTION", "ALERT_COLLECTIONS_COLLECT",
                "ALERT_RATE_MESSAGE_SUBJECT", "ALERT_ROULETTE_UNLOCKED", "ALERT_SUBSCRIBER_BOOSTER_DESCRIPTION",
                "BORDELLO_INVITE_DESC", "BORDELLO_OPEN_BUTTON", "COLLECTIONS_TITLE", "CRYSTAL_SHOP_SALE", "DS_CARDS_GOT", "EMULATOR_ERROR"}) {
            List<String> keyWords = new ArrayList<>(Arrays.asList(key.toLowerCase(Locale.ENGLISH).split("_")));
            keyWords.add("about");
            String text = LocalizationManager.get(key);
            boolean onlyKeyWords = true;
            for (String word : text.toLowerCase(Locale.ENGLISH).split("[^a-z]+")) {
                onlyKeyWords &= word.isEmpty() || keyWords.contains(word);
            }
            assertFalse(key + " reads \"" + text + "\"", onlyKeyWords);
        }
    }

    /** The settings' VK and FB rows open "https://" and their shipped address (AlertSettingsController): a page's address. */
    @Test
    public void socialRowsOpenTheirPageAddress() throws Exception {
        LocalizationManager.disposeInstance();
        LocalizationManager.initialize(assetManager, "localization/localization");
        for (String key : new String[]{"SETTINGS_SOCIAL_VK_URL", "SETTINGS_SOCIAL_FB_URL"}) {
            URI uri = new URI(String.format(Locale.ENGLISH, "https://%s", LocalizationManager.get(key)));
            assertTrue(uri.toString(), uri.getHost().contains("."));
        }
    }

    /**
     * A one-line label packs to about a line of its font: the first-commit layouts place labels by
     * their packed heights (the warehouse row's "Price" over its coin, the lucky bonus badge's "+1"
     * over "level"), and fonts whose glyph boxes were whole cells packed it a line and a half high.
     */
    @Test
    public void shippedFontsPackALabelToALineOfText() {
        initializeFonts();
        try {
            for (FontUtils.Font font : FontUtils.Font.values()) {
                Label label = new Label("Price", new Label.LabelStyle(FontUtils.getInstance().get(font), Color.WHITE));
                float line = label.getStyle().font.getLineHeight();
                assertTrue(font + " packs " + label.getPrefHeight() + " for a line of " + line, label.getPrefHeight() <= line * 1.1f);
            }
        } finally {
            FontUtils.disposeInstance();
        }
    }

    /** FontUtils loads the shipped fonts; their textures need a GL, which a stand-in answering zero gives. */
    private static void initializeFonts() {
        if (Gdx.gl == null) {
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                    (proxy, method, args) -> method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null);
        }
        FontUtils.initialize();
    }

    private static void assertFits(FontUtils.Font font, float size, float width, String text) {
        Label label = new Label(text, new Label.LabelStyle(FontUtils.getInstance().get(font), Color.WHITE));
        label.setFontScale(ScaleHelper.scaleFont(size));
        assertTrue("\"" + text + "\" is " + label.getPrefWidth() + " wide in " + ScaleHelper.scale(width),
                label.getPrefWidth() <= ScaleHelper.scale(width));
    }
}
