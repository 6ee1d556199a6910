/*
 * Builds a two-image spin control from a minus image and a plus image, whose textures and sizes
 * come from the view model. Clicking minus calls the handler's decreased method, and clicking plus
 * calls increased. The view model decides where both images sit, and it receives both actors and
 * the group's size on every layout pass.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.arithmetic;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.controllers.spin.SpinEventHandler;

public class AriphmeticSpinController extends WidgetGroup{


    private SpinEventHandler inputHandler;

    protected IArithmeticViewModel viewModel;

    protected Image minusImage;
    protected Image plusImage;

    public AriphmeticSpinController(IArithmeticViewModel viewModel, SpinEventHandler inputHandler) {

        this.inputHandler = inputHandler;
        this.viewModel = viewModel;

        minusImage = new Image(viewModel.getMinusTexture());
        minusImage.setSize(viewModel.getMinusWidth(), viewModel.getMinusHeight());

        plusImage = new Image(viewModel.getPlusTexture());
        plusImage.setSize(viewModel.getPlusWidth(), viewModel.getPlusHeight());

        addActor(minusImage);
        addActor(plusImage);

        minusImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AriphmeticSpinController.this.inputHandler.decreased();
            }
        });

        // The group's size here is still the scene2d default of zero unless it was set, so this
        // first placement uses that size; later layout passes repeat it with the real size.
        layout();

        plusImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AriphmeticSpinController.this.inputHandler.increased();
            }
        });
    }


    /**
     * scene2d calls this when the group is validated after an invalidation, so placement follows
     * any resize.
     */
    @Override
    public void layout() {
        viewModel.positionalActors(minusImage, plusImage,
                getWidth(), getHeight());
    }
}
