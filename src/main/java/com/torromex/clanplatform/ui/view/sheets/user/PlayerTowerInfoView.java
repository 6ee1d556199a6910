/*
 * Shows a fixed-height row with a tower caption on the left and a floor count followed by a
 * mirrored arrow on the right, and sends a tap to the game connector with the current profile's
 * id. The constructor reads its helpers from the ClansCore singleton before building children,
 * because both the row height and createViews depend on scaleHelper. setProfile stores the profile
 * that the click handler reads and then refreshes the count label. A null profile leaves the
 * previous text on screen, but taps then do nothing.
 */
package com.torromex.clanplatform.ui.view.sheets.user;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.entities.PlayerProfile;

import java.util.Locale;

public class PlayerTowerInfoView extends Group {

    /**
     * Unscaled height; the constructor passes it through scaleHelper.scale.
     */
    private static final float HEIGHT = 34;
    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;
    private FontManager fontManager;

    private Label floorsLabel;

    private PlayerProfile profile;

    public PlayerTowerInfoView(float width) {
        super();
        ClansCore core = ClansCore.getInstance();
        scaleHelper = core.getScaleHelper();
        l10nHelper  = core.getL10nHelper();
        fontManager = ClansCore.getInstance().getResourceManager().getFontManager();

        // The size must be set before createViews, which centres children vertically on
        // getHeight() and anchors the arrow to getWidth().
        setSize(width, scaleHelper.scale(HEIGHT));

        createViews();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Taps made before any non-null profile is set are ignored.
                if (profile == null) {
                    return;
                }

                ClansCore.getInstance().getGameConnector().showTower(String.valueOf(profile.id));
            }
        });
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
        if (profile == null) {
            return;
        }
        updateView();
    }

    private void updateView() {
        // A null tower score is shown as 0. The count is also passed to l10nHelper.format so the
        // localized word can vary with the number, giving text such as "12 " followed by that
        // word.
        long floors = profile.getTowerScore() != null ? profile.getTowerScore().longValue() : 0;
        String text = String.format(Locale.ENGLISH,
                "%s %s",
                floors,
                l10nHelper.format("CLANS_PROFILE_TOWER_FLOORS", floors));

        floorsLabel.setText(text);
    }

    private void createViews() {
        Label towerLabel = new Label(
                l10nHelper.get("CLANS_PROFILE_TOWER").toUpperCase(Locale.ENGLISH),
                new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE));
        towerLabel.setFontScale(scaleHelper.scaleFont(12f));
        towerLabel.pack();
        // The caption's left edge sits 32 scaled units in, and its vertical centre sits at half
        // the row height.
        towerLabel.setPosition(scaleHelper.scale(32), getHeight() / 2f, Align.left);
        addActor(towerLabel);

        // The label starts empty; its text arrives only through setProfile.
        floorsLabel = new Label(
                null,
                new Label.LabelStyle(
                        fontManager.get(FontManager.Font.MuseoSansCyrl_900),
                        new Color(0x232C3DFF))
        );
        floorsLabel.setFontScale(scaleHelper.scaleFont(15f));
        floorsLabel.pack();
        floorsLabel.setAlignment(Align.right);
        addActor(floorsLabel);


        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();
        TextureAtlas atlas = textureHelper.getDefaultAtlas();

        Image arrowImage = new Image(atlas.findRegion("back_arrow"));
        scaleHelper.setSize(arrowImage, 7, 11);
        arrowImage.setColor(new Color(0xA2A2A2FF));
        // With the default origin, a negative X scale mirrors the image around its left edge, so
        // it draws to the left of its x. Here x = getWidth() - 32 + w - w = getWidth() - 32, which
        // leaves the visible arrow ending 32 scaled units from the right, matching the caption's
        // left margin.
        arrowImage.setScaleX(-1);

        arrowImage.setPosition(getWidth() - scaleHelper.scale(32) + arrowImage.getWidth(), getHeight() / 2f, Align.right);
        addActor(arrowImage);

        // Because of the flip, arrowImage.getX() is the arrow's visible right edge. The count's
        // right edge is placed 12 scaled units left of that point, and the arrow's own width falls
        // inside that gap.
        floorsLabel.setPosition(arrowImage.getX() - scaleHelper.scale(12), getHeight() / 2f, Align.right);
    }

}
