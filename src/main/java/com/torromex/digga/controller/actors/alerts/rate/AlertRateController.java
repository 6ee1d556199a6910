/*
 * Shows a modal star-rating prompt whose outcome goes to the rating manager in CoreManager. The
 * embedded StarsSelectController calls onStarsSelected on every star click. More than three stars
 * are submitted as a rating and close the alert, while one to three swap the single close or
 * remind button for a pair of buttons to write a message or to submit the low rating and close.
 * Every button, and a back press, closes the alert and reports a rating, a cancellation or a
 * request to write a message. updateView picks the close button's text from whether the prompt was
 * opened manually.
 */
package com.torromex.digga.controller.actors.alerts.rate;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;

public class AlertRateController extends AlertController {

    private static final String LOG_TAG = "AlertRateController";

    /**
     * The highest star count treated as bad. One to three stars show the bad-rate buttons, while
     * four or five are submitted immediately.
     */
    private static final int BAD_VOTE_COUNT = 3;

    private Group defaultButtonsGroup;
    private Group badRateButtonsGroup;
    private Label closeLabel;

    /**
     * Remembered so the bad-rate close button can submit the count the user picked.
     */
    private int currentStarsCount;


    public AlertRateController(AlertContainerController containerController, AssetManager assetManager) {
        super(containerController);
        setSize(containerController.getWidth(), containerController.getHeight());
        createViews(assetManager);
    }

    @Override
    protected void updateView() {
        // The manual entry must be present in the alert info, because unboxing a null Boolean
        // throws a NullPointerException.
        boolean isManual = (Boolean) getAlert().alertInfo.get(AlertInfo.manual.key);

        // A manually opened prompt offers to close, and an automatic one offers to remind later.
        closeLabel.setText(isManual ?
                LocalizationManager.get("ALERT_RATE_CLOSE") :
                LocalizationManager.get("ALERT_RATE_REMIND")
        );
    }

    @Override
    public boolean onBackPressed() {
        // A back press counts as a cancelled rating before the normal back handling runs.
        CoreManager.getInstance().getRatingManager().onRateCanceled();

        return super.onBackPressed();
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.RateAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    /**
     * Called by StarsSelectController on each star click, and once with 0 while it is being
     * constructed.
     */
    void onStarsSelected(int stars){
        currentStarsCount = stars;

        // For example, 4 stars calls onRate(4) and closes. With 2 stars the bad-rate group shows,
        // and with 0 the default close button shows.
        if (stars > BAD_VOTE_COUNT){
            CoreManager.getInstance().getRatingManager().onRate(stars);

            closeRequest();
        } else {
            badRateButtonsGroup.setVisible(stars > 0);
            // The two groups share the same bounds, so exactly one of them is visible at a time.
            defaultButtonsGroup.setVisible(!badRateButtonsGroup.isVisible());
        }
    }

    private void createViews(AssetManager assetManager){

        Image background = new Image(TextureHelper.fromColor(0xCC));
        background.setFillParent(true);
        addActor(background);
        
        // The dialog panel is 270 by 277 scaled units, horizontally centred, with its top 115
        // units below the screen's top.
        Group alertAlert = new Group();
        ScaleHelper.setSize(alertAlert, 270, 277);
        alertAlert.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(115), Align.top);
        addActor(alertAlert);

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());

        createBackground(alertAlert, alertAtlas);
        createHeaderPart(alertAlert, alertAtlas);
        // The buttons must exist before the star selector below is built, because its constructor
        // calls onStarsSelected(0), which changes both button groups.
        createButtonsPart(alertAlert);

        // stars
        StarsSelectController selectController = new StarsSelectController(this, assetManager);
        // The stars sit 79 scaled units above the panel bottom, just over the lower divider at 66.
        selectController.setPosition(alertAlert.getWidth() / 2, ScaleHelper.scale(79), Align.bottom);
        alertAlert.addActor(selectController);
    }

    private void createBackground(Group parent, TextureAtlas alertAtlas){
        // A nine-patch with 49-pixel fixed borders on every side, stretched to fill the whole
        // panel.
        NinePatch defaultBackground = new NinePatch(alertAtlas.findRegion("alert_bg"), 49, 49, 49, 49);

        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(50), defaultBackground.getTotalHeight());
        defaultBackground.scale(scale, scale);

        Image image = new Image(defaultBackground);
        image.setFillParent(true);
        parent.addActor(image);
    }

    private void createHeaderPart(Group parent, TextureAtlas alertAtlas){

        // alert icon
        Image alertIcon = new Image(alertAtlas.findRegion("alert_rate_icon"));
        ScaleHelper.setSize(alertIcon, 72, 72);
        alertIcon.setPosition(ScaleHelper.scale(34), parent.getHeight() - ScaleHelper.scale(34), Align.topLeft);
        parent.addActor(alertIcon);

        // alert title
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0x5C5858FF);

        Label titleLabel = new Label(LocalizationManager.get("ALERT_RATE_TITLE"), labelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(20));
        titleLabel.pack();
        titleLabel.setAlignment(Align.left);
        titleLabel.setWrap(true);
        // The title sits 15 scaled units right of the icon, vertically centred on it.
        titleLabel.setPosition(alertIcon.getX(Align.right) + ScaleHelper.scale(15), alertIcon.getY(Align.center), Align.left);
        parent.addActor(titleLabel);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0x957267FF);

        // The variable is reused for the subtitle, which is centred below the icon row.
        titleLabel = new Label(LocalizationManager.get("ALERT_RATE_SUBTITLE"), labelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(13));
        titleLabel.pack();
        titleLabel.setPosition(parent.getWidth() / 2, parent.getHeight() - ScaleHelper.scale(117), Align.top);

        parent.addActor(titleLabel);

        // divider
        Actor sectionDivider = this.createDivider();
        // The upper divider, with the lower one from createButtonsPart, frames the area that holds
        // the stars.
        sectionDivider.setPosition(parent.getWidth() / 2, parent.getHeight() - ScaleHelper.scale(145), Align.top);
        parent.addActor(sectionDivider);
    }

    private void createButtonsPart(Group group){
        // divider
        Actor sectionDivider = this.createDivider();
        sectionDivider.setPosition(group.getWidth() / 2, ScaleHelper.scale(66), Align.bottom);
        group.addActor(sectionDivider);

        // buttons
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0xCFC5B3FF);

        // Bad rate buttons
        {
            badRateButtonsGroup = new Group();
            ScaleHelper.setSize(badRateButtonsGroup, 200, 35);
            badRateButtonsGroup.setPosition(group.getWidth() / 2, ScaleHelper.scale(17), Align.bottom);
            group.addActor(badRateButtonsGroup);

            defaultButtonsGroup = new Group();
            // Copies the bad-rate group's size and position after it has been placed, so the two
            // groups overlap exactly and only visibility decides which one shows.
            defaultButtonsGroup.setSize(badRateButtonsGroup.getWidth(), badRateButtonsGroup.getHeight());
            defaultButtonsGroup.setPosition(badRateButtonsGroup.getX(), badRateButtonsGroup.getY());
            group.addActor(defaultButtonsGroup);

            // The write button stays at the group's origin and fills the left 100 of its 200
            // units, and the close button below takes the right half.
            Label label = new Label(LocalizationManager.get("ALERT_RATE_BAD_WRITE"), labelStyle);
            label.setFontScale(ScaleHelper.scaleFont(17));
            label.pack();
            label.setAlignment(Align.center);
            ScaleHelper.setSize(label, 100, 35);
            badRateButtonsGroup.addActor(label);
            label.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    closeRequest();

                    // The alert is closed first, then the rating manager is asked to let the user
                    // write a message.
                    CoreManager.getInstance().getRatingManager().writeMessage();
                }
            });

            label = new Label(LocalizationManager.get("ALERT_RATE_BAD_CLOSE"), labelStyle);
            label.setFontScale(ScaleHelper.scaleFont(17));
            label.pack();
            label.setAlignment(Align.center);
            ScaleHelper.setSize(label, 100, 35);
            label.setPosition(badRateButtonsGroup.getWidth(), 0, Align.bottomRight);
            badRateButtonsGroup.addActor(label);
            label.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    closeRequest();

                    // Submits the low rating using the star count stored by onStarsSelected.
                    CoreManager.getInstance().getRatingManager().onRate(currentStarsCount);
                }
            });
        }

        // ok rate buttons
        {
            // Starts empty. updateView sets the close or remind text when the alert is shown.
            closeLabel = new Label(null, labelStyle);
            closeLabel.setFontScale(ScaleHelper.scaleFont(17));
            closeLabel.pack();
            closeLabel.setAlignment(Align.center);
            ScaleHelper.setSize(closeLabel, 200, 35);
            closeLabel.setPosition(defaultButtonsGroup.getWidth() / 2, defaultButtonsGroup.getHeight() / 2, Align.center);
            closeLabel.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    closeRequest();

                    // Closing from the default button is reported as a cancellation, the same as a
                    // back press.
                    CoreManager.getInstance().getRatingManager().onRateCanceled();
                }
            });
            defaultButtonsGroup.addActor(closeLabel);
        }
    }

    /**
     * A 155 by 1 scaled line used as a section separator.
     */
    private Actor createDivider(){
        Image image = new Image(TextureHelper.fromColor(0xF7F4EDFF));
        ScaleHelper.setSize(image, 155, 1);
        return image;
    }
}
