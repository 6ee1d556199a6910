/*
 * Full-screen picker that shows icons for minerals that have appeared in the digger's mineral box,
 * limited to those whose license the player holds, laid out in rows of five. Tapping an icon
 * passes that Mineral to a callback taken from the alert's info map, then closes the alert. The
 * close button closes the alert without calling the callback. The grid is built once in the
 * constructor, while the callback is read in updateView, so the callback that fires is whichever
 * one updateView last read.
 */
package com.torromex.digga.controller.actors.alerts.pets;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.ArrayList;
import java.util.List;

public class AlertMineralChooser extends AlertController {
    private AssetManager assetManager;
    /**
     * Holds the callback from the alert info, set by updateView; icon clicks read this field at
     * click time, not at build time.
     */
    private Action<Mineral> onMineralChoose;

    public AlertMineralChooser(AlertContainerController container, AssetManager assetManager) {
        super(container);

        this.assetManager = assetManager;
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        createView();
    }

    @Override
    protected void updateView() {
        // Unchecked cast: at run time it only checks that the value is an Action, so whatever is
        // stored under this key must take a Mineral.
        onMineralChoose = (Action<Mineral>) getAlert().alertInfo.get(AlertInfo.petMineralChooseCallback.key);
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.MineralChooserAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        UIStack.controllerClosed();
    }

    private void createView() {
        Image bgImage = new Image(TextureHelper.singleWhiteTexture());
        bgImage.setColor(new Color(0x382f24ff));
        bgImage.setFillParent(true);

        addActor(bgImage);

        // Sorting by identifier gives the grid a fixed order regardless of the order in which
        // minerals appeared.
        List<Mineral> alotedMinerals = Stream.of(CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox().getAppearedMinerals())
                .sortBy(Mineral::getIdentifier)
                .collect(Collectors.toList());

        List<Mineral> minerals = new ArrayList<>();

        IGameState gameState = CoreManager.getInstance().getGameManager().getState();

        // Only minerals with an owned license can be chosen
        for (Mineral mineral : alotedMinerals) {
            if (gameState.getLicenseById(mineral.getData().getLicenseIdentifier()) != null) {
                minerals.add(mineral);
            }
        }

        TextureAtlas mainAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        createMinerals(minerals);
        createCloseButton(mainAtlas);
    }

    private void createMinerals(List<Mineral> minerals) {
        Table table = new Table();
        float space = ScaleHelper.scale(8);

        TextureAtlas mainAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        for (int i = 0; i < minerals.size(); i++) {
            // A new row starts before items 0, 5, 10 and so on, so seven minerals give a row of
            // five and then a row of two.
            if (i % 5 == 0) table.row();

            // Each loop pass gets its own local, which lets the click listener capture the mineral
            // for that cell.
            Mineral mineral = minerals.get(i);

            // The mineral's identifier is passed as the atlas region index, so icons that share a
            // name are told apart by identifier.
            TextureRegionDrawable mineralIcon = new TextureRegionDrawable(mainAtlas.findRegion(minerals.get(i).getIconName(), minerals.get(i).getIdentifier()));
            Image mineralImage = new Image(mineralIcon);
            ScaleHelper.setSize(mineralImage, 40, 40);
            mineralImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    DelegateHelper.invoke(onMineralChoose, mineral);
                    // The callback runs before the alert closes, so it still sees this alert open.
                    closeRequest();
                }
            });

            table.add(mineralImage).space(space);
        }

        // pack sizes the table to its cells; without it the table would have zero size and
        // centering would put its corner, not its middle, at the screen center.
        table.pack();

        table.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        addActor(table);
    }

    private void createCloseButton(TextureAtlas mainAtlas) {
        TintFixedSizeButton closeButton = new TintFixedSizeButton(new TextureRegionDrawable(mainAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                AlertMineralChooser.this.closeRequest();
            }
        });

        addActor(closeButton);
    }
}
