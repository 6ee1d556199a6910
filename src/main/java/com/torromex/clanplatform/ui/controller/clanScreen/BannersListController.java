/*
 * Shows the banners as a fixed-height, horizontally scrolling strip. The constructor builds the
 * scroll pane, fills it with one view per banner controller the factory can render, and subscribes
 * to the banners-update stream. Each update then animates the existing views into the new order
 * instead of rebuilding them, using the controller-to-view map filled by fillList. Calling dispose
 * ends the subscription.
 */
package com.torromex.clanplatform.ui.controller.clanScreen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.banners.controller.BannersMetaController;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.viewController.BannerViewController;
import com.torromex.clanplatform.ui.banners.viewController.BannerViewControllerFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class BannersListController extends Group implements Disposable {
    /**
     * Design-unit height, passed through the scale helper before use.
     */
    private static final float HEIGHT = 116f;

    /**
     * Orders actors left to right by x; null sorts before any actor, and equal x compares as 0.
     */
    private static class XPositionComparator implements Comparator<Actor> {
        @Override
        public int compare(Actor o1, Actor o2) {
            if(o1 == o2) return 0;

            if(o1 == null) return -1;
            if(o2 == null) return 1;

            float x1 = o1.getX();
            float x2 = o2.getX();

            return (x1 < x2) ? -1 : (x1 > x2) ? 1 : 0;
        }
    }

    /**
     * Holds only controllers that received a view, so later lookups miss controllers the factory
     * skipped.
     */
    private Map<BannerController, BannerViewController> bannerViewControllers = new HashMap<>();
    private Comparator<Actor> actorComparator = new XPositionComparator();

    private ScrollPane scrollPane;
    private HorizontalGroup content;

    private BannersMetaController bannersMetaController;

    private Subscription bannersUpdateSubscription;

    public BannersListController(float width) {
        super();
        // Width must be set before initializeViews, which sizes the scroll pane and its culling
        // area from it.
        super.setWidth(width);

        // Creates content, which fillList needs, so it has to run first.
        initializeViews();

        bannersMetaController = ClansCore.getInstance().getBannersMetaController();
        fillList();

        // Kept so dispose can unsubscribe; until then every update event reorders the views.
        bannersUpdateSubscription = bannersMetaController.getState().getBannersUpdateEventObservable()
                .subscribe(this::onBannersUpdated);
    }

    private void fillList() {
        content.clearChildren();

        List<BannerController> bannerControllers = bannersMetaController.getState().getBannerControllers();
        BannerViewController viewController;

        for(BannerController bannerController : bannerControllers) {
            viewController = BannerViewControllerFactory.createViewControllerByBanner(bannerController);
            if(viewController == null) continue;

            bannerViewControllers.put(bannerController, viewController);

            content.addActor(viewController);
        }
    }

    private void onBannersUpdated(Void param) {
        List<BannerController> bannerControllers = bannersMetaController.getState().getBannerControllers();

        // Slots are laid out from the left padding. With scale 1, padding 8, spacing 8 and two
        // 100-wide views, the targets are 8 and 116.
        float targetX = content.getPadLeft();
        float targetY, speed = 1f;
        int childIndex = 0;
        BannerViewController viewController;

        for(BannerController bannerController : bannerControllers) {
            viewController = bannerViewControllers.get(bannerController);
            // banners without a view were skipped in fillList
            if(viewController == null) continue;
            // The current y is kept so the animation moves horizontally only.
            targetY = viewController.getY();

            // One-second pow4 move, run as an actor action over later frames.
            viewController.addAction(Actions.moveTo(targetX, targetY, speed, Interpolation.pow4));
            // Places the child at its new slot so the child order matches the animation targets.
            viewController.setZIndex(childIndex++);

            targetX += viewController.getWidth() + content.getSpace();
        }
    }

    @Override
    public void dispose() {
        if(bannersUpdateSubscription != null) {
            bannersUpdateSubscription.unsubscribe();
            // Cleared so a second dispose does nothing.
            bannersUpdateSubscription = null;
        }
    }

    private void initializeViews() {
        IScaleHelper scaleHelper = ClansCore.getInstance().getScaleHelper();

        super.setHeight(scaleHelper.scale(HEIGHT));

        content = new HorizontalGroup();
        content.space(scaleHelper.scale(8));
        content.padLeft(scaleHelper.scale(8));
        content.padRight(scaleHelper.scale(8));

        scrollPane = new ScrollPane(content);
        // Allows horizontal scrolling and disables vertical scrolling.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setSize(getWidth(), getHeight());
        // Culling uses the group's own bounds, so views scrolled out of it are not drawn.
        scrollPane.setCullingArea(new Rectangle(0f, 0f, getWidth(), getHeight()));

        addActor(scrollPane);
    }
}
