/*
 * Wraps one actor in a group and overlays a red badge with short text at the actor's top-right
 * corner. The constructor builds the badge group, a nine-patch background plus a digit label, and
 * starts it hidden. setActor sizes this group to the actor, keeps the actor behind the badge and
 * repositions the badge. setText shows or hides the badge and refits it to the text.
 * updateInfoPosition reads both the label size and this group's size, so it runs again after
 * either one changes.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class ActorContainerWithNotification<T extends Actor> extends Group {

    private T actor;
    private Group infoGroup;
    private Image infoBackgroundImage;
    private Label infoLabel;

    public ActorContainerWithNotification(AssetManager assetManager) {
        // Only children can be hit, and the badge group is disabled below, so touches reach only
        // the wrapped actor.
        setTouchable(Touchable.childrenOnly);

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        NinePatch ninePatchInfo = new NinePatch(atlas.findRegion("red_dot_bg"), 10, 10, 10, 10);
        // The scale factor comes from the 21-unit badge height and the patch's own total height,
        // and it is applied to both axes.
        float backgroundScale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), ninePatchInfo.getTotalHeight());
        ninePatchInfo.scale(backgroundScale, backgroundScale);
        infoBackgroundImage = new Image(new NinePatchDrawable(ninePatchInfo));
        infoBackgroundImage.setColor(new Color(0xE74C4CFF));
        infoBackgroundImage.setHeight(ScaleHelper.scale(21));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        infoLabel = new Label(null, labelStyle);
        infoLabel.setFontScale(ScaleHelper.scaleFont(10));
        infoLabel.pack();

        infoGroup = new Group();
        infoGroup.setTouchable(Touchable.disabled);
        infoGroup.addActor(infoBackgroundImage);
        infoGroup.addActor(infoLabel);
        addActor(infoGroup);
        // The badge stays hidden until a non-empty text is set.
        setText(null);
    }

    public ActorContainerWithNotification(T actor, AssetManager assetManager) {
        this(assetManager);
        setActor(actor);
    }

    public void setActor(T actor) {
        if (this.actor != null) {
            // Removing the previous actor first keeps only one wrapped actor as a child at a time.
            removeActor(this.actor);
        }

        this.actor = actor;
        // This group copies the actor's size at this moment and does not follow later changes to
        // the actor's size.
        setSize(actor.getWidth(), actor.getHeight());
        addActor(actor);
        // toBack puts the actor below the badge group, which was added in the constructor.
        actor.toBack();
        updateInfoPosition();
    }

    public T getActor() {
        return this.actor;
    }

    public final void setText(String text) {
        // Null or empty text only hides the badge; the old label text and position stay as they
        // were.
        if (text == null || text.isEmpty()) {
            infoGroup.setVisible(false);
        } else {
            infoGroup.setVisible(true);
            infoLabel.setText(text);
            infoLabel.pack();
            updateInfoPosition();
        }
    }

    private void updateInfoPosition() {
        // Badge width is the label width plus 8 units, and never less than 21 units. For example,
        // a 30-wide label gives max(38, 21) = 38, while a 5-wide label gives a 21x21 box.
        float backgroundSize = Math.max(infoLabel.getWidth() + ScaleHelper.scale(8), ScaleHelper.scale(21));

        infoGroup.setSize(backgroundSize, ScaleHelper.scale(21));
        infoBackgroundImage.setWidth(backgroundSize);
        infoBackgroundImage.setPosition(infoGroup.getWidth() / 2f, infoGroup.getHeight() / 2f, Align.center);
        infoLabel.setPosition(infoBackgroundImage.getX(Align.center), infoBackgroundImage.getY(Align.center), Align.center);
        // The badge's top-right corner sits 4 units beyond this group's top-right corner, so it
        // overhangs the actor's corner.
        infoGroup.setPosition(getWidth() + ScaleHelper.scale(4), getHeight() + ScaleHelper.scale(4), Align.topRight);
    }
}
