/*
 * Builds a spin control from two copies of one arrow texture, the second mirrored by the view
 * model and both given the view model's arrow size. Clicking the first arrow calls the handler's
 * decreased method, and clicking the second calls increased. Placement of both arrows is delegated
 * to the view model on every layout pass.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.arrow;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.SpinEventHandler;

public class ArrowSpinController extends WidgetGroup {


    private SpinEventHandler inputHandler;

    protected IArrowsViewModel viewModel;

    protected Image arrowFirst;
    protected Image arrowSecond;

    public ArrowSpinController(IArrowsViewModel viewModel, SpinEventHandler inputHandler) {

        this.inputHandler = inputHandler;
        this.viewModel = viewModel;

        TextureRegion region = viewModel.getArrowTexture();
        arrowFirst = new Image(region);
        float width = viewModel.getArrowWidth();
        float height = viewModel.getArrowHeight();

        arrowFirst.setSize(width, height);

        // The copy shares the texture but has its own coordinates, so flipping it mirrors only the
        // second arrow; flipping the original region would mirror the first arrow as well.
        TextureRegion flippedRegion = new TextureRegion(region);
        viewModel.flipRegion(flippedRegion);

        arrowSecond = new Image(flippedRegion);

        arrowSecond.setSize(width, height);

        addActor(arrowFirst);
        addActor(arrowSecond);

        arrowFirst.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ArrowSpinController.this.inputHandler.decreased();
            }
        });

        // Runs with the group's size at construction; later layout passes reposition the arrows
        // with the actual size.
        layout();

        arrowSecond.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ArrowSpinController.this.inputHandler.increased();
            }
        });
    }


    @Override
    public void layout() {

        viewModel.positionableArrows(arrowFirst, arrowSecond,
                getWidth(), getHeight());

    }
}
