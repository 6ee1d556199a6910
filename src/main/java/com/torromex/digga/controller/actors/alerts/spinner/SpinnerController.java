/*
 * Lays out the spinner view centred in a group of the given size, with a bold white label near the
 * bottom that shows the spinner's round count. The inner subclass hooks the spinner's round-change
 * callback to rewrite that label. The label field must therefore exist before any round change
 * fires.
 */
package com.torromex.digga.controller.actors.alerts.spinner;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.view.SpinnerView;

public class SpinnerController extends Group {

    private static final String LOG_TAG = SpinnerController.class.getSimpleName();

    private SpinnerView spinnerView;
    private Label counter;

    public SpinnerController(float width, float height, AssetManager assetManager) {
        setSize(width, height);
        // The group itself ignores touches, while the spinner and the label can still receive
        // them.
        setTouchable(Touchable.childrenOnly);

        createSpinner(assetManager);
        createCounter();
    }

    private class OwnSpinner extends SpinnerView {

        public OwnSpinner(AssetManager assetManager) {
            super(assetManager);
        }

        @Override
        public void onRoundChange() {
            super.onRoundChange();

            // Relies on counter being set; createCounter runs only after createSpinner in the
            // constructor.
            counter.setText(String.valueOf(getRounds()));
        }

    }

    private void createSpinner(AssetManager assetManager) {
        spinnerView = new OwnSpinner(assetManager);
        spinnerView.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(spinnerView);
    }

    private void createCounter() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
        labelStyle.fontColor = new Color(Color.WHITE);

        // Starts with no text and is filled in on the first round change.
        counter = new Label(null, labelStyle);
        counter.setFontScale(ScaleHelper.scaleFont(32));
        counter.pack();
        counter.setPosition(getWidth() / 2f, ScaleHelper.scale(20), Align.bottom);
        counter.setAlignment(Align.center);
        addActor(counter);
    }

}
