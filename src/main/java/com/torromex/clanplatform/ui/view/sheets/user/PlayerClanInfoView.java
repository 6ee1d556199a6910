/*
 * Tappable row that shows a clan's title and country flag, with a mirrored arrow at the right; a
 * tap opens the clan sheet for the clan last set. createViews lays the row out from right to left:
 * the arrow first, then the flag to its left. updateView then sizes the title to end 32 scaled
 * units before the flag, reading the flag's position, which createViews has already fixed.
 */
package com.torromex.clanplatform.ui.view.sheets.user;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.helpers.HelperProvider;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.view.common.CountryFlag;

public class PlayerClanInfoView extends Group {
    private static final float HEIGHT = 34f;

    private Label nameLabel;
    private CountryFlag flagImage;
    private Clan clan;

    //Helpers
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    public PlayerClanInfoView(float width) {
        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();
        fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        setSize(width, scaleHelper.scale(HEIGHT));

        createViews();

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Taps before a clan is set, or after setClan(null), do nothing.
                if(clan == null) {
                    return;
                }

                ClansCore.getInstance().getSheetManager().showClan(clan);
            }
        });
    }

    /**
     * A null clan clears the tap target but leaves the last title and flag on screen.
     */
    public void setClan(Clan clan) {
        this.clan = clan;
        if(clan != null) {
            updateView();
        }
    }

    private void updateView() {
        nameLabel.setText(clan.getTitle());
        // The title ends 32 scaled units left of the flag, and with ellipsis on, longer titles are
        // cut at that width. The width is set again after pack because pack can change it.
        nameLabel.setWidth(flagImage.getX() - scaleHelper.scale(32));
        nameLabel.pack();
        nameLabel.setWidth(flagImage.getX() - scaleHelper.scale(32));
        nameLabel.setPosition(scaleHelper.scale(32), getHeight() / 2, Align.left);

        flagImage.setCountry(clan.getCountry());
    }

    private void createViews() {
        BitmapFont boldFont = fontManager.get(FontManager.Font.MuseoSansCyrl_900);

        Label.LabelStyle style = new Label.LabelStyle(boldFont, new Color(0x232C3DFF));
        nameLabel = new Label(null, style);
        nameLabel.setFontScale(scaleHelper.scaleFont(15));
        nameLabel.pack();
        nameLabel.setAlignment(Align.left);
        nameLabel.setEllipsis(true);

        addActor(nameLabel);

        //Flag image
        flagImage = new CountryFlag();
        scaleHelper.setSize(flagImage, 24, 16);

        addActor(flagImage);

        HelperProvider helperProvider = ClansCore.getInstance().getResourceManager().getHelperProvider();
        TextureAtlas atlas = helperProvider.getTextureHelper().getDefaultAtlas();

        Image arrowImage = new Image(atlas.findRegion("back_arrow"));
        scaleHelper.setSize(arrowImage, 7, 11);
        arrowImage.setColor(new Color(0xA2A2A2FF));
        // Mirrored about its left edge (the default origin), the arrow draws leftward from its x,
        // which is why the position adds the arrow's width. At scale 1 and width 300, the arrow's
        // x is 268 and it covers 261 to 268.
        arrowImage.setScaleX(-1);
        arrowImage.setPosition(getWidth() - scaleHelper.scale(32) + arrowImage.getWidth(),
                getHeight() / 2, Align.right);

        addActor(arrowImage);

        // Continuing that example, the flag's right edge is at 256 and its left edge at 232, so
        // the title starts at x 32 with a width of 232 minus 32, which is 200.
        flagImage.setPosition(arrowImage.getX() - scaleHelper.scale(12),
                getHeight() / 2, Align.right);
    }
}
