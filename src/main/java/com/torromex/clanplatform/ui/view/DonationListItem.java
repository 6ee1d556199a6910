/*
 * Draws a fixed-size dark grey row for one resource donation, with a single centred white label
 * listing the donation's id, value and resource id. Everything is built once in the constructor
 * from the donation passed in, so later changes to it are not shown.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.model.ResourceDonation;
import com.torromex.clanplatform.ui.ClansCore;

public class DonationListItem extends Group {
    private static final float WIDTH = 320f;
    private static final float HEIGHT = 60f;
    private Image background;
    private Label title, score, capacity, privacy, league;
    private IScaleHelper IScaleHelper = ClansCore.getInstance().getScaleHelper();
    private ResourceDonation donation;
    private long requestId;

    /**
     * The donation must not be null, because initializeViews reads its fields right away.
     */
    public DonationListItem(ResourceDonation donation, long requestId) {
        IScaleHelper.setSize(this, WIDTH, HEIGHT);
        this.donation = donation;
        this.requestId = requestId;
        initializeViews();
    }

    private void initializeViews() {
        ITextureHelper texture = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        background = new Image(texture.white());
        background.setColor(new Color(0.4f, 0.4f, 0.4f, 1f));
        background.setSize(getWidth(), getHeight());
        addActor(background);

        Label.LabelStyle nameLabelStyle = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_700), Color.WHITE);

        // The line break makes a two-line label, and pack then sizes it to fit both lines before
        // it is placed.
        title = new Label(String.format("donation id %s and value %s\ntype is %s", donation.getId(), donation.getValue(), donation.getResourceId()), nameLabelStyle);
        title.setFontScale(IScaleHelper.scaleFont(15));
        title.pack();
        // Puts the label's top centre at the row's top centre, so the text hangs down from the top
        // edge.
        title.setPosition(getWidth()/2, getHeight(), Align.top);
        addActor(title);

    }
}
