/*
 * Full-screen panel that shows a given Tower: setTower wraps the tower's floors in a recycler
 * adapter together with a freshly refreshed base controller and hands it to a scrolling tower
 * view. show() slides the panel in from its right edge and registers it for back presses. The
 * close button, the back key and dispose() all go through close(), which slides the panel out to
 * the right and then detaches it from its parent. A scroll-down button is visible only while
 * getMaxY() minus getScrollY() exceeds a scaled threshold, and applySafeArea moves both buttons
 * clear of screen insets.
 */
package com.torromex.mtg.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.RecyclerTowerView;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.base.interfaces.IBackPressManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.model.tower.Tower;
import com.torromex.mtg.model.tower.TowerRecyclerAdapter;

public class FriendTowerController extends Group implements IBackPressListener, Disposable, ISafeAreaSlave {

    private static final float APPEARANCE_DURATION = 0.25f;
    private static final float SCROLL_BUTTON_Y = 12f;
    private static final float SCROLL_BUTTON_APPEARANCE_SHIFT = 220f;

    private IScaleHelper scaleHelper;
    private ITextureHelper textureHelper;

    private RecyclerTowerView towerView;
    private Image closeButton;

    private Button scrollDownButton;

    private IBackPressManager backPressManager;

    /**
     * Starts hidden; createViews uses the helpers fetched just above, so they must be assigned
     * first.
     */
    public FriendTowerController(float width, float height) {
        super();
        setSize(width, height);

        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        scaleHelper = MTGPlatform.getInstance().getScaleHelper();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        backPressManager = resourceManager.getBackPressManager();
        createViews();

        setVisible(false);
    }

    /**
     * Each call replaces the adapter with one built from a new TowerBaseController refreshed from
     * the same tower, so the view shows the tower passed in last.
     */
    public void setTower(Tower tower) {
        TowerBaseController towerBaseController = new TowerBaseController();
        towerBaseController.refresh(tower);
        towerView.setAdapter(new TowerRecyclerAdapter(tower.getFloors(), towerBaseController));
    }

    public void show() {
        backPressManager.addBackPressListener(this);
        clearActions();
        // The panel first jumps so its left edge sits at its current right edge (x + width, read
        // when show() is called), becomes visible, then eases back to the original x over 0.25 s;
        // clearing actions beforehand keeps a running close animation from removing the panel
        // mid-show.
        addAction(Actions.sequence(
                Actions.moveToAligned(getRight(), getY(), Align.bottomLeft),
                Actions.visible(true),
                Actions.moveToAligned(getX(), getY(), Align.bottomLeft, APPEARANCE_DURATION, Interpolation.pow2In)
        ));
    }

    public void close() {
        backPressManager.removeBackPressListener(this);
        clearActions();
        final FriendTowerController $this = this;
        // Slides one width to the right and only then removes the group; the back-press listener
        // is dropped at the start rather than after the animation.
        addAction(Actions.sequence(
                Actions.moveToAligned(getRight(), getY(), Align.bottomLeft, APPEARANCE_DURATION, Interpolation.pow2In),
                Actions.run(() -> $this.remove())
        ));
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // The insets are added to the same scaled margins createViews uses, so until this is
        // called the buttons sit at their unadjusted positions.
        scrollDownButton.setPosition(getWidth() / 2
                , scaleHelper.scale(16) + safeArea.bottom
                , Align.bottom
        );
        closeButton.setPosition(
                scaleHelper.scale(10) + safeArea.left
                , getHeight() - scaleHelper.scale(10) - safeArea.top
                , Align.topLeft
        );
    }

    @Override
    public void dispose() {
        close();
    }

    @Override
    public boolean onBackPressed() {
        close();
        // Returning true consumes the back press after starting the close animation.
        return true;
    }

    private void onScrollDownButtonClick() {
        towerView.scrollToBottom(false);
    }

    private void createViews() {
        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0xA6DFEDFF));
        background.setFillParent(true);
        addActor(background);

        towerView = new RecyclerTowerView(getWidth(), getHeight()) {
            @Override
            public void act(float delta) {
                super.act(delta);
                // scrollDownButton is assigned later in createViews, which is safe because act
                // only runs on frames after construction. Example at scale 1: maxY 1000 and
                // scrollY 700 give 300 > 220, so the button shows; scrollY 850 gives 150 and hides
                // it.
                scrollDownButton.setVisible(towerView.getMaxY() - towerView.getScrollY() > scaleHelper.scale(SCROLL_BUTTON_APPEARANCE_SHIFT));
            }
        };
        towerView.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(towerView);

        TextureRegionDrawable scrollDwnRegion = new TextureRegionDrawable(
                new TextureRegion(textureHelper.getMtgAtlas().findRegion("mtg_button_tower_scroll_down")));

        scrollDownButton = new Button(scrollDwnRegion, scrollDwnRegion, scrollDwnRegion);
        scaleHelper.setSize(scrollDownButton, 68, 68);
        scrollDownButton.setPosition(getWidth() / 2, scaleHelper.scale(16), Align.bottom);
        scrollDownButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onScrollDownButtonClick();
            }
        });
        addActor(scrollDownButton);

        closeButton = new Image(textureHelper.getMtgAtlas().findRegion("mtg_button_close"));
        closeButton.setSize(scaleHelper.scale(54), scaleHelper.scale(54));
        closeButton.setPosition(scaleHelper.scale(10), getHeight() - scaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
        addActor(closeButton);
    }

}
