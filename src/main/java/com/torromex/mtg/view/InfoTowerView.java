/*
 * Shows three panels for a tower: its floor count, the bonus those floors give and its place, and
 * runs a caller-supplied action when the place panel is tapped. The constructor takes the shared
 * helpers from MTGPlatform, sizes the group, builds all panels and labels once in createViews,
 * then fills them through refresh from the tower manager's current state. Later changes reach the
 * view only through further refresh calls, which rewrite the texts and re-fit the bonus and place
 * values to the space inside their panels.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.config.MTGConfiguration;
import com.torromex.mtg.model.tower.Tower;

/**
 * Displays floors, bonus and place of tower
 */

public class InfoTowerView extends Group {
    /**
     * Base size in unscaled units; scaleHelper.setSize converts it, and the 88-wide panels and
     * 20-unit margins below are laid out inside this 320-wide box.
     */
    private static final float WIDTH = 320f;
    private static final float HEIGHT = 86f;

    //views
    private Image
            floorsBg,
            scoreBg,
            placeBg;

    private Label
            floors,
            floorsName,
            place,
            placeName,
            score,
            scoreName;

    //helpers
    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;
    private FontManager fontManager;
    private IL10nHelper l10nHelper;

    /**
     * Order matters: the helpers must be fetched before createViews uses them, and refresh runs
     * last because it writes into labels that createViews creates. Only the place panel's click
     * listener holds showTopRunnable.
     */
    public InfoTowerView(Runnable showTopRunnable){
        super();

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        this.scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        this.textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        this.l10nHelper = resourceManager.getHelperProvider().getL10nHelper();
        this.fontManager = resourceManager.getFontManager();

        scaleHelper.setSize(this, WIDTH, HEIGHT);

        createViews(showTopRunnable);
        refresh(MTGPlatform.getInstance().getTowerManager().getState().getTower());
    }

    private void createViews(Runnable showTopRunnable){

        floorsBg = new Image(textureHelper.getMtgAtlas().findRegion("info_bg"));
        floorsBg.setSize(scaleHelper.scale(88), scaleHelper.scale(58));
        addActor(floorsBg);
        floorsBg.setPosition(scaleHelper.scale(20), scaleHelper.scale(12));

        scoreBg = new Image(textureHelper.getMtgAtlas().findRegion("info_bg"));
        scoreBg.setSize(scaleHelper.scale(88), scaleHelper.scale(58));
        addActor(scoreBg);
        // Align.bottom anchors the panel's bottom center at half the group width, so it sits
        // centered between the left panel (20 from the left edge) and the right panel (ending 20
        // from the right edge).
        scoreBg.setPosition(getWidth()/2, scaleHelper.scale(12), Align.bottom);

        placeBg = new Image(textureHelper.getMtgAtlas().findRegion("info_bg"));
        placeBg.setSize(scaleHelper.scale(88), scaleHelper.scale(58));
        addActor(placeBg);
        placeBg.setPosition(getWidth() - scaleHelper.scale(20), scaleHelper.scale(12), Align.bottomRight);

        Image arrowImg = new Image(textureHelper.getMtgAtlas().findRegion("click_right_button"));
        arrowImg.setSize(scaleHelper.scale(16), scaleHelper.scale(58));
        // The arrow's right edge is pinned to the place panel's right edge and centered on it
        // vertically. Being 16 wide, it leaves 72 of the panel's 88 units free to its left.
        arrowImg.setPosition(placeBg.getX(Align.right), placeBg.getY(Align.center), Align.right);
        // With touch disabled, taps on the arrow fall through to placeBg, whose listener is the
        // one that runs showTopRunnable.
        arrowImg.setTouchable(Touchable.disabled);
        addActor(arrowImg);

        placeBg.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Runs on every click of the place panel, using the runnable captured from the
                // constructor.
                showTopRunnable.run();
            }
        });

        Label.LabelStyle darkTextStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x4A4646FF));
        // Text starts empty and is filled by refresh; this pack only gives a size for the first
        // placement.
        floors = new Label(null, darkTextStyle);
        floors.setFontScale(scaleHelper.scaleFont(18));
        floors.pack();
        floors.setAlignment(Align.center);
        floors.setPosition(floorsBg.getX(Align.center), floorsBg.getY(Align.top) - scaleHelper.scale(11), Align.top);
        addActor(floors);

        Label.LabelStyle grayTextStyle = new Label.LabelStyle(fontManager.get(FontManager.Font.MuseoSansCyrl_700), new Color(0x967368FF));
        floorsName = new Label(null, grayTextStyle);
        floorsName.setFontScale(scaleHelper.scaleFont(12));
        floorsName.pack();
        floorsName.setAlignment(Align.center);
        floorsName.setPosition(floorsBg.getX(Align.center), floorsBg.getY() + scaleHelper.scale(11), Align.bottom);
        addActor(floorsName);

        score = new Label(null, darkTextStyle);
        score.setFontScale(scaleHelper.scaleFont(18));
        score.pack();
        score.setAlignment(Align.center);
        score.setPosition(scoreBg.getX(Align.center), scoreBg.getY(Align.top) - scaleHelper.scale(11), Align.top);
        addActor(score);

        scoreName = new Label(null, grayTextStyle);
        scoreName.setFontScale(scaleHelper.scaleFont(12));
        scoreName.setText(l10nHelper.get("MTG_TOWER_INFO_BONUS"));
        scoreName.pack();
        scoreName.setAlignment(Align.center);
        scoreName.setPosition(scoreBg.getX(Align.center), scoreBg.getY() + scaleHelper.scale(11), Align.bottom);
        addActor(scoreName);

        place = new Label(null, darkTextStyle);
        place.setFontScale(scaleHelper.scaleFont(18));
        place.pack();
        place.setAlignment(Align.center);
        // Shifted left by 8, half the arrow's width, so the value is centered in the 72 units
        // beside the arrow. Panel center 44 minus 8 gives 36, the middle of 0 to 72.
        place.setPosition(placeBg.getX(Align.center) - scaleHelper.scale(8), placeBg.getY(Align.top) - scaleHelper.scale(11), Align.top);
        // Disabled like the arrow, so a tap on the text still reaches placeBg's click listener.
        place.setTouchable(Touchable.disabled);
        addActor(place);

        placeName = new Label(null, grayTextStyle);
        placeName.setFontScale(scaleHelper.scaleFont(12));
        placeName.setText(l10nHelper.format("MTG_TOWER_INFO_PLACE"));
        placeName.pack();
        placeName.setAlignment(Align.center);
        placeName.setPosition(placeBg.getX(Align.center) - scaleHelper.scale(8), placeBg.getY() + scaleHelper.scale(11), Align.bottom);
        placeName.setTouchable(Touchable.disabled);
        addActor(placeName);
    }

    /**
     * Can be called again whenever the tower changes. A null tower or a null floor list counts as
     * zero floors, which shows 0 floors, a +0 bonus and ? for place.
     */
    public void refresh(Tower tower) {
        int floorsValue = tower != null && tower.getFloors()!=null ? tower.getFloors().size() : 0;
        floors.setText(String.valueOf(floorsValue));
        floorsName.setText(l10nHelper.format("MTG_TOWER_INFO_COUNTED_FLOORS", floorsValue));

        // Bonus is bonus-per-level times floor count, rounded down before formatting. For example,
        // 1.5 per level with 3 floors gives 4.5, floored to 4 and shown as +4.
        score.setText(String.format("+%.0f", (float) (int) Math.floor(MTGConfiguration.getInstance().getBonusByLevel()*floorsValue)));
        // The font is reset to 18 before measuring, so a shorter value returns to full size after
        // an earlier long one had shrunk it.
        score.setFontScale(scaleHelper.scaleFont(18));
        score.pack();
        // If the packed text reaches 72 scaled units, the width beside the place arrow, it drops
        // to size 16 and is packed again.
        if (score.getWidth()>=scaleHelper.scale(72)){
            score.setFontScale(scaleHelper.scaleFont(16));
            score.pack();
        }
        // Placed again after packing because the width may have changed, and Align.top positions
        // the label by its top center.
        score.setPosition(scoreBg.getX(Align.center), scoreBg.getY(Align.top) - scaleHelper.scale(11), Align.top);

        // A null tower, or any place of zero or below, is shown as a question mark.
        place.setText(tower != null && tower.getPlace()>0?String.valueOf(tower.getPlace()):"?");
        place.setFontScale(scaleHelper.scaleFont(18));
        place.pack();
        if (place.getWidth()>=scaleHelper.scale(72)){
            place.setFontScale(scaleHelper.scaleFont(16));
            place.pack();
        }
        place.setPosition(placeBg.getX(Align.center) - scaleHelper.scale(8), placeBg.getY(Align.top) - scaleHelper.scale(11), Align.top);

    }

}
