/*
 * Builds one row of the ActionSheet: a white background that turns light grey while pressed, a
 * bold label inset 18 units from the left, a one-pixel divider along the top edge, and an optional
 * actor at the right end. updateBounds lays these out from the group's current size. It runs on
 * creation, on every size change, and after the text or actor changes, so the row can be resized
 * or reused freely. A click reports this element to the owning ActionSheet, which turns it into a
 * row index.
 */
package com.torromex.digga.controller.actors.actionSheet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

class ActionSheetButtonElement extends Group
{
    private static final Color SELECTED_COLOR = new Color(0.9f, 0.9f, 0.9f, 1);

    private Image background;
    private Image divider;

    private Label label;

    private ActionSheet parent;
    private Actor actor;

    ActionSheetButtonElement(ActionSheet parent)
    {
        
        this.parent = parent;

        background = new Image(TextureHelper.fromColor(Color.WHITE));
        background.setFillParent(true);
        addActor(background);

        Label.LabelStyle buttonLabelStyle = new Label.LabelStyle();

        buttonLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        buttonLabelStyle.
                fontColor = new Color(0x1A1A1AFF);
        label = new Label(null, buttonLabelStyle);

        label.setFontScale(ScaleHelper.scaleFont(16));
        label.setAlignment(Align.left);
        label.pack();
        // The 18-unit left inset pairs with the width minus 36 in updateBounds, which leaves an
        // equal margin on the right.
        label.setPosition(18, 0);
        addActor(label);

        divider = new Image(TextureHelper.fromColor(0xEAEAEAFF));
        addActor(divider);

        updateBounds();

        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                background.setColor(SELECTED_COLOR);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                background.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                // Passes the element itself rather than an index, since the sheet works out the
                // index from its current list of rows.
                ActionSheetButtonElement.this.parent.elementSelected(ActionSheetButtonElement.this);
            }
        });
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        updateBounds();
    }

    private void updateBounds()
    {
        label.setSize(getWidth() - 36, getHeight());
        divider.setSize(getWidth(), 1);
        // Scene2d's y axis points up, so this puts the divider at the top of the row, where it
        // separates the row from the one above.
        divider.setPosition(0, getHeight() - divider.getHeight());
        updateActorBounds();
    }

    void setText(String text)
    {
        label.setText(text);
        updateBounds();
    }

    void setActor(Actor actor)
    {
        // The previous actor is taken out of this group first, so a reused row never shows two
        // actors.
        if(this.actor != null)
        {
            this.actor.remove();
            this.actor = null;
        }

        this.actor = actor;
        if(actor == null)
        {
            return;
        }

        addActor(actor);
        updateBounds();
    }

    private void updateActorBounds()
    {
        if(actor == null)
        {
            return;
        }

        // A taller actor is clamped to the row height; a shorter one keeps its own size.
        if(actor.getHeight() > getHeight())
        {
            actor.setHeight(getHeight());
        }

        // Right-aligned 10 scaled units from the row's right edge and centred vertically.
        actor.setPosition(getWidth() - ScaleHelper.scale(10), getHeight() / 2, Align.right);
    }
}
