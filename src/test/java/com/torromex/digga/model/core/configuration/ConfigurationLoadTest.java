package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.game.entities.artifacts.ArtifactData;
import com.torromex.digga.model.game.entities.artifacts.ArtifactFactory;
import com.torromex.digga.model.game.entities.effects.EffectData;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.game.entities.level.LevelData;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartFactory;
import com.torromex.digga.model.game.entities.progression.tasks.GameTaskFactory;
import com.torromex.digga.model.game.entities.progression.tasks.TaskData;
import com.torromex.digga.model.game.entities.recipe.RecipeFactory;
import com.torromex.digga.model.shop.entities.ShopItemData;
import com.torromex.digga.model.shop.entities.dailyBonus.DailyBonus;
import com.torromex.mtg.model.config.MTGConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The shipped configuration files (assets/) read through the loader as the boot does.
 */
public class ConfigurationLoadTest {

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
    }

    /**
     * As BootManager.loadConfiguration: the game and offers files go to GameConfiguration, whose
     * factories then build every part, recipe, effect, artifact and task the world names.
     */
    @Test
    public void gameConfigurationLoadsAndEveryEntityBuilds() {
        GameConfiguration.initialise(
                ConfigLoader.getConfigFileHandle(ConfigType.Game).readString(),
                ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString());
        GameConfiguration configuration = GameConfiguration.getInstance();

        assertTrue(configuration.getApiUrl().startsWith("http://127.0.0.1:"));
        assertTrue(configuration.getClansUrl().startsWith("http://127.0.0.1:"));
        assertTrue(configuration.getMtgUrl().startsWith("http://127.0.0.1:"));
        assertTrue(configuration.getReferralsSettings().getServerUrl().startsWith("http://127.0.0.1:"));
        assertNotNull(configuration.getOffersData().getOffers().get(0).getImageName());
        // The store lists the offer (the offer alert opens from there).
        assertTrue(configuration.getStoreShopSettings().getOrder().containsValue(
                com.torromex.digga.controller.actors.shop.tabControllers.store.StoreShopItem.SEASONAL_OFFER));

        for (Integer id : configuration.getInitialPartIds()) {
            assertNotNull("part " + id, PartFactory.getInstance().generateById(id));
        }
        for (Integer id : configuration.getShopRecipes()) {
            assertNotNull("recipe " + id, RecipeFactory.getInstance().generateById(id));
        }
        for (EffectData data : configuration.getEffectDataCollection()) {
            assertNotNull("effect " + data.getIdentifier(), EffectFactory.getInstance().generateEffect(data.getIdentifier()));
        }
        for (ArtifactData data : configuration.getArtifactDataCollection()) {
            assertNotNull("artifact " + data.getIdentifier(), ArtifactFactory.getInstance().generateArtifact(data.getIdentifier()));
        }
        for (TaskData data : configuration.getAchievementDataCollection()) {
            assertNotNull("task " + data.getCaption(), GameTaskFactory.getInstance().generateGameTask(data.getIdentifier()));
        }
        for (DailyBonus bonus : configuration.getDailyBonuses()) {
            assertNotNull("daily bonus " + bonus.getId(), bonus.getContent());
        }
    }

    /**
     * What the alerts read from the game file: the lucky bonus alert lays out an upgrade of every part
     * kind from the equipped one under a higher crossed-out price, the quest completion alert a coin
     * or crystal gift beside the stars, the teleport shows the location beyond each girder, and the
     * rocket roulette an outcome in each slot of its wheel.
     */
    @Test
    public void alertsFindWhatTheyShow() {
        GameConfiguration.initialise(
                ConfigLoader.getConfigFileHandle(ConfigType.Game).readString(),
                ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString());
        GameConfiguration configuration = GameConfiguration.getInstance();

        for (LuckyBonusContent content : configuration.getLuckyBonusData().getContent()) {
            for (Integer id : configuration.getInitialPartIds()) {
                Part part = PartFactory.getInstance().generateById(id);
                int level = content.getParts().get(part.getPartKind().getValue(), 0);
                Part next = PartFactory.getInstance().generateById(id + 1);
                assertTrue("lucky " + content.getId() + " " + part.getPartKind(), level > 0 && next.getPartKind() == part.getPartKind());
            }
            // Its buy button shows a crossed-out price: the item's price times fake_price_mult.
            for (ShopItemData item : configuration.getShopItemsDataCollection()) {
                if (item.getIdentifier() == content.getShopItemId()) {
                    assertTrue("lucky " + content.getId() + " fake price", item.getFakePriceMult() > 1);
                }
            }
        }
        for (TaskData data : configuration.getAchievementDataCollection()) {
            if (data.isQuest()) {
                assertTrue("quest " + data.getCaption(), data.getReward().hasCoins() || data.getReward().hasCrystals());
            }
        }
        for (LevelData data : configuration.getLevelDataCollection()) {
            if (data.isGirder()) {
                assertTrue("girder " + data.getIdentifier(), data.getLocation() > 0 && Gdx.files.internal(
                        "sprites/mine/backgrounds/mine_bg_" + data.getLocation() + ".png").exists());
            }
        }
        // The rocket roulette's wheel has three slots (InnerRocketRouletteController) whose
        // angles make the whole circle.
        float angles = 0;
        for (java.util.Map<String, Object> outcome : configuration.getRocketOutcomesData()) {
            angles += ((Number) outcome.get("visible_angle")).floatValue();
        }
        assertEquals(3, configuration.getRocketOutcomesData().size());
        assertEquals(360f, angles, 0.01f);
    }

    /**
     * As DiggerGame.initializeClans / initializeMTG hand the files to the clan and tower platforms.
     */
    @Test
    public void clanAndTowerConfigurationsLoad() {
        ClansConfiguration.initialise(ConfigLoader.getConfigFileHandle(ConfigType.Clans).readString());
        assertEquals(2, ClansConfiguration.getInstance().getClanEnableScore().intValue());
        assertEquals(6, ClansConfiguration.getInstance().getBannerDataList().size());

        MTGConfiguration.initialize(ConfigLoader.getConfigFileHandle(ConfigType.MTG).readString());
        MTGConfiguration tower = MTGConfiguration.getInstance();
        assertEquals(4, tower.getDefaultGridDimension());
        assertEquals(2, tower.getFloorBonusList().size());
        assertTrue(tower.getBonusByLevel() > 0);
    }
}
