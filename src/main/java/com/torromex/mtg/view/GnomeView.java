/*
 * Overlay showing a gnome holding a tile: the tile image sits between the gnome body and its hand,
 * so the hand draws over it. setTileImage picks the tile face from the atlas by the tile's value.
 * hide() starts fades and blocks setVisible until they finish, immediateHide() drops pending fades
 * and lifts the block, and setVisible restores full opacity.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.game.Tile;

public class GnomeView extends Group {
    private static final String TILE_KEY = "mtg_tile";
    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private Tile tile;
    private Image tileImage;
    private Image gnome;
    private Image gnomeHand;
    private boolean readyToHide = true;

    public GnomeView() {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();

        // The group is square, with the game width on both sides; input is disabled so touches
        // reach the actors beneath.
        scaleHelper.setSize(this, scaleHelper.getGameWidth(), scaleHelper.getGameWidth());

        setTouchable(Touchable.disabled);

        createViews();
    }

    public void setTileImage(Tile tile) {
        this.tile = tile;
        // Atlas lookup by name and index: a tile value of 5 selects the "mtg_tile" region with
        // index 5.
        tileImage.setDrawable(new TextureRegionDrawable(textureHelper.getMtgAtlas().findRegion(TILE_KEY, tile.getValue())));
    }

    public Tile getTile() {
        return tile;
    }

    @Override
    public void setVisible(boolean visible) {
        // While a hide is pending, any setVisible call, show or hide, is ignored.
        if(!readyToHide) return;
        super.setVisible(visible);

        // Zero-duration alpha actions apply on the next act, bringing faded images back to full
        // opacity.
        tileImage.addAction(Actions.sequence(
                Actions.alpha(1.0f, 0)));

        gnome.addAction(Actions.sequence(
                Actions.alpha(1.0f, 0)
        ));

        gnomeHand.addAction(Actions.sequence(
                Actions.alpha(1.0f, 0)
        ));
    }

    public void immediateHide() {
        readyToHide = true;
        tileImage.clearActions();
        gnome.clearActions();
        gnomeHand.clearActions();
    }

    public void hide() {
        // The tile vanishes on the next act; the gnome and hand wait 0.3 s, then fade over 0.2 s,
        // and after 0.6 s in total setVisible is accepted again.
        readyToHide = false;


        tileImage.addAction(Actions.sequence(
                Actions.delay(0f),
                Actions.alpha(0, 0)
        ));

        gnome.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.alpha(0, 0.2f)
        ));

        gnomeHand.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.alpha(0, 0.2f)
        ));

        addAction(Actions.delay(0.6f, Actions.run(() -> {
            readyToHide = true;
        })));
    }

    /**
     * Add order sets draw order: body, then tile, then hand on top.
     */
    private void createViews() {
        gnome = new Image(textureHelper.getMtgAtlas().findRegion("handless_gnome"));
        gnome.setSize(scaleHelper.scale(145), scaleHelper.scale(246));
        gnome.setPosition(scaleHelper.scale(-35), scaleHelper.scale(-50));
        addActor(gnome);

        tileImage = new Image();
        tileImage.setSize(scaleHelper.scale(48), scaleHelper.scale(68));
        tileImage.setRotation(-9f);
        tileImage.setPosition(scaleHelper.scale(64), scaleHelper.scale(37));
        addActor(tileImage);

        gnomeHand = new Image(textureHelper.getMtgAtlas().findRegion("gnome_hand"));
        gnomeHand.setSize(scaleHelper.scale(97), scaleHelper.scale(67));
        gnomeHand.setPosition(scaleHelper.scale(11), scaleHelper.scale(13));
        addActor(gnomeHand);
    }
}
