/*
 * One part of the leveling digger. At rest it shows a draft image sized to the view; above it is
 * the real part view, an engine controller for Engine parts and a DiggerPartViewController
 * otherwise, which starts fully transparent. invertDetails swaps between the rest state (draft,
 * mark and level badge shown, real part hidden) and the pressed state (the reverse). This view's
 * own listener calls it on press and release. The owner calls createLabel, createMark and
 * flipImage after construction. With a null part the constructor builds nothing, and methods that
 * read the part need it non-null.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.leveling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.mine.digger.DiggerPartViewController;
import com.torromex.digga.controller.actors.mine.digger.engine.BaseEngineController;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;

public class LevelingDiggerPartViewController extends Group implements Disposable {

    /**
     * Texture named after the part kind plus "_draft". flipImage and setPart(null) replace it.
     */
    private Image detailImage;

    /**
     * Set only for Engine parts; partViewDetail is set only for the other kinds.
     */
    private BaseEngineController engineController;
    private DiggerPartViewController partViewDetail;
    private Part part;
    private AssetManager assetManager;
    /**
     * Starts as an empty Image so invertDetails can act on it before createMark replaces it.
     */
    private Image detailMark = new Image();
    /**
     * Level badge; it becomes a child only in createLabel.
     */
    private Group levelGroup = new Group();

    LevelingDiggerPartViewController(AssetManager manager, Part p, float width, float height) {
        assetManager = manager;
        part = p;
        ScaleHelper.setSize(this, width, height);

        // A null part leaves a sized view with no children and no listener.
        if (p == null) return;

        detailImage = new Image(TextureHelper.findRegion(manager, TextureHelper.SpritePack.DEFAULT, p.getPartKind().getName().concat("_draft")));
        addActor(detailImage);
        detailImage.setSize(getWidth(), getHeight());
        detailImage.setVisible(true);

        if (p.getPartKind() == PartKind.Engine) {
            engineController = new BaseEngineController.Builder(p).build(manager);
            // A zero-length fade-out makes the real view transparent at once, so the draft shows
            // at rest.
            engineController.addAction(Actions.fadeOut(0));

            addActor(engineController);
            checkScale(engineController);
        } else {
            partViewDetail = new DiggerPartViewController(manager);
            partViewDetail.setPart(p);
            partViewDetail.addAction(Actions.fadeOut(0));
            addActor(partViewDetail);
            checkScale(partViewDetail);
        }

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                invertDetails(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                invertDetails(true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Method makes images visible or invisible
     *
     * @param invert - what condition should be
     */
    void invertDetails(boolean invert) {
        // Pending fades are cleared first so an earlier toggle's action cannot override this one;
        // the last call wins.
        clearActions();
        if (part.getPartKind() == PartKind.Engine) {
            engineController.clearActions();
            if (!invert)
                engineController.addAction(Actions.fadeIn(0));
            else
                engineController.addAction(Actions.fadeOut(0));
        } else {
            partViewDetail.clearActions();
            if (!invert) partViewDetail.addAction(Actions.fadeIn(0));
            else partViewDetail.addAction(Actions.fadeOut(0));
        }


        detailImage.clearActions();
        detailMark.clearActions();
        levelGroup.clearActions();
        // The draft is also hidden outright, not just faded. This matters for the left scoop,
        // whose flipped draft sits in front of the real part.
        detailImage.setVisible(invert);

        if (invert) {
            detailImage.addAction(Actions.fadeIn(0));
            detailMark.addAction(Actions.fadeIn(0));
            levelGroup.addAction(Actions.fadeIn(0));
        } else {
            detailImage.addAction(Actions.fadeOut(0));
            detailMark.addAction(Actions.fadeOut(0));
            levelGroup.addAction(Actions.fadeOut(0));
        }
    }

    /**
     * Returns whichever real part view exists for this part's kind.
     */
    public Group getDetailPart() {
        return part.getPartKind() == PartKind.Engine ? engineController : partViewDetail;
    }

    Image getDetailImage() {
        return detailImage;
    }

    Group getLevelGroup() {
        return levelGroup;
    }

    Image getDetailMark() {
        return detailMark;
    }

    /**
     * Method helps to check images scale according to the preset
     *
     * @param actor - image, view controller, etc.
     */
    private void checkScale(Actor actor) {
        // Uses the smaller of the two ratios so the actor fits inside the view. Example: a 84x99
        // view and a 168x99 actor give 0.5 and 1, so the scale is 0.5.
        float scaleX = getWidth() / actor.getWidth();
        float scaleY = getHeight() / actor.getHeight();

        float set = scaleX > scaleY ? scaleY : scaleX;
        if (part.getPartKind() != PartKind.Engine) {
            actor.setScale(set);
            actor.setOrigin(Align.center);
            actor.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        } else {
            // Engines are drawn 1.2 times larger than the fit, pivot at the bottom, and are placed
            // with their bottom center at the view's own y rather than centered.
            actor.setScale(set * 1.2F);
            actor.setOrigin(Align.bottom);
            actor.setPosition(getWidth() / 2, getY(), Align.bottom);
        }

    }


    /**
     * Offsets are unscaled. The badge is 28x14 scaled and shows the part's sorting index in the
     * white digits font. Each call adds another icon and label to the same group.
     */
    void createLabel(float x, float y) {
        levelGroup.setSize(ScaleHelper.scale(28), ScaleHelper.scale(14));
        addActor(levelGroup);

        Image levelIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "level_label"));
        levelIcon.setFillParent(true);
        levelGroup.addActor(levelIcon);


        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE);
        Label levelName = new Label(String.valueOf(part.getPartData().getSortingIndex()), style);
        levelName.setFontScale(ScaleHelper.scaleFont(11));
        // The label is packed before centering so its size is known.
        levelName.pack();
        levelGroup.addActor(levelName);

        levelName.setPosition(levelGroup.getWidth() / 2, levelGroup.getHeight() / 2, Align.center);

        levelGroup.setPosition(ScaleHelper.scale(x), ScaleHelper.scale(y));
    }

    void createMark(float x, float y, float width, float height) {
        // Texture named after the part kind plus "_mark". It replaces the placeholder field.
        detailMark = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, part.getPartKind().getName().concat("_mark")));
        // Disabled touch lets presses on the mark pass through to this view.
        detailMark.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(detailMark, width, height);
        ScaleHelper.setPosition(detailMark, x, y);
        addActor(detailMark);
        // Sent to the back, behind the draft and the real part.
        detailMark.toBack();
    }

    /**
     * Releases the part views when the given part is null
     *
     * @param part - new part, only null is handled
     */
    public void setPart(Part part) {
        // Only null is handled. The field then points at a new empty Image that is not added to
        // the view, and the real part views are released.
        if (part == null) {
            detailImage = new Image();
            if (partViewDetail != null) {
                partViewDetail.setPart(null);
            }
            if (engineController != null) {
                engineController.dispose();
            }
        }
    }

    /**
     * Needs a non-Engine part, since it reads partViewDetail. The old draft is removed and
     * replaced by a horizontally mirrored copy of the same region, brought to the front. The real
     * part view is then asked to flip too.
     */
    void flipImage() {
        removeActor(detailImage);
        TextureRegion region = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT,
                partViewDetail.getPart().getPartKind().getName().concat("_draft"));
        Sprite sprite = new Sprite(region);
        sprite.flip(true, false);
        detailImage = new Image(new TextureRegionDrawable(sprite));
        detailImage.setSize(getWidth(), getHeight());
        addActor(detailImage);
        detailImage.toFront();
        partViewDetail.flipImage();
    }

    /**
     * Releases the real part views the same way setPart(null) does, without replacing the draft
     * image.
     */
    @Override
    public void dispose(){
        if (partViewDetail != null)
            partViewDetail.setPart(null);
        if(engineController != null)
            engineController.dispose();
    }
}
