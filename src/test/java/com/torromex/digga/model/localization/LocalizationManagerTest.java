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
     * an unlicensed mineral's caption (Bold 16 in 229).
     */
    @Test
    public void shippedTextsFitTheirFixedWidthLabels() {
        LocalizationManager.disposeInstance();
        LocalizationManager.initialize(assetManager, "localization/localization");
        if (Gdx.gl == null) {
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                    (proxy, method, args) -> method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null);
        }
        FontUtils.initialize();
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
        } finally {
            FontUtils.disposeInstance();
        }
    }

    /**
     * A one-line label packs to about a line of its font: the first-commit layouts place labels by
     * their packed heights (the warehouse row's "Price" over its coin, the lucky bonus badge's "+1"
     * over "level"), and fonts whose glyph boxes were whole cells packed it a line and a half high.
     */
    @Test
    public void shippedFontsPackALabelToALineOfText() {
        if (Gdx.gl == null) {
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                    (proxy, method, args) -> method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null);
        }
        FontUtils.initialize();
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

    private static void assertFits(FontUtils.Font font, float size, float width, String text) {
        Label label = new Label(text, new Label.LabelStyle(FontUtils.getInstance().get(font), Color.WHITE));
        label.setFontScale(ScaleHelper.scaleFont(size));
        assertTrue("\"" + text + "\" is " + label.getPrefWidth() + " wide in " + ScaleHelper.scale(width),
                label.getPrefWidth() <= ScaleHelper.scale(width));
    }
}
