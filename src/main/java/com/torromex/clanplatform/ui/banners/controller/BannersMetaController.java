/*
 * Builds one controller per configured banner, keeps the controllers sorted and emits an event
 * each time their order is recomputed. The constructor merges a restored state (if it is the
 * concrete state class) with the configuration banners, creates controllers through
 * BannerControllerFactory, then runs a first reminder check and sort. initialize must be called
 * after construction so each controller can wire its dependencies and ignored controllers, with
 * their banners, can be removed. Afterwards tick re-checks reminders each time CHECK_PERIOD
 * elapses, and any controller that calls the shared listener forces an immediate re-sort.
 */
package com.torromex.clanplatform.ui.banners.controller;

import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerControllerFactory;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;
import com.torromex.clanplatform.ui.banners.viewModel.BannerData;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BannersMetaController {
    /**
     * Orders banners by last remind time, then by priority.
     */
    private static class BannerComparator implements Comparator<Banner> {
        @Override
        public int compare(Banner o1, Banner o2) {
            if (o1 == o2)
                return 0;
            if (o1 == null)
                return -1;
            if (o2 == null)
                return 1;
            long t1 = o1.getLastRemindTime();
            long t2 = o2.getLastRemindTime();
            if (t1 != t2) {
                // A later remind time compares greater, e.g. t1 = 5000, t2 = 3000 gives 1;
                // priority is only consulted when both times are equal.
                return t1 >= t2 ? 1 : -1;
            }
            return o1.getPriority() >= o2.getPriority() ? 1 : -1;
        }
    }
    private static class BannerControllersComparator implements Comparator<BannerController> {

        /**
         * One shared instance, so controllers are compared by their banners with the rules above.
         */
        private BannerComparator bannerComparator = new BannerComparator();

        @Override
        public int compare(BannerController o1, BannerController o2) {
            if (o1 == o2)
                return 0;
            if (o1 == null)
                return -1;
            if (o2 == null)
                return 1;
            return bannerComparator.compare(o1.getBanner(), o2.getBanner());
        }
    }

    /**
     * 60 * 5 = 300, counted in the same units as the dt passed to tick.
     */
    private static final float CHECK_PERIOD = 60.0f * 5.0f;

    private Comparator<BannerController> bannerControllerComparator;
    private BannersMetaControllerState state;

    /**
     * A single method reference held in a field and given to every controller, so any controller's
     * reminder re-sorts the whole list.
     */
    private BannerController.Listener bcListener = this::onControllerRemind;

    public BannersMetaController(IBannersMetaControllerState prototype) {
        BannersMetaControllerState st = null;
        // A null prototype or any other implementation of the interface is treated as no saved
        // state, so banners are built from configuration alone.
        if (prototype instanceof BannersMetaControllerState) {
            st = (BannersMetaControllerState)prototype;
        }
        List<BannerData> configBanners = ClansConfiguration.getInstance().getBannerDataList();
        state = new BannersMetaControllerState(st, configBanners);
        // Reversed so the greatest sorts first: the latest remind time, then the higher priority;
        // null controllers end up last.
        bannerControllerComparator = Collections.reverseOrder(new BannerControllersComparator());
        // Positions are checked once the controllers exist, so the first sort orders them.
        createControllers();
        checkBannersPositionsByTimeout();
    }

    public BannersMetaControllerState getState() {
        return state;
    }

    public void tick(float dt) {
        state.timeToCheck -= dt;
        // Only one check runs per call however large dt is; the timer is reset to the full period,
        // not carried over.
        if (state.timeToCheck > 0)
            return;
        checkBannersPositionsByTimeout();

    }

    public void initialize() {
        // An explicit iterator is used because removing through the list during a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<BannerController> iterator = state.bannerControllers.iterator(); iterator.hasNext();) {
            BannerController bc = iterator.next();
            bc.initializeDependencies();
            if (bc.isMustBeIgnored()) {
                iterator.remove();
                // The banner is removed as well so the banner list and controller list keep
                // describing the same set.
                state.banners.remove(bc.getBanner());
            }
        }
    }

    private void onControllerRemind() {
        updateBannersPositions();
    }

    private void checkBannersPositionsByTimeout() {
        long nowTime = System.currentTimeMillis();
        for (Banner b : state.banners) {
            b.checkReminding(nowTime);
        }
        // Banners update their reminder state first, so the sort sees the new remind times.
        updateBannersPositions();
        state.timeToCheck = CHECK_PERIOD;
    }

    private void updateBannersPositions() {
        Collections.sort(state.bannerControllers, bannerControllerComparator);
        // The subject carries Void, so null is the only value that can be emitted.
        state.bannersUpdatePositionsEvent.onNext(null);
    }

    private void createControllers() {
        for (Banner banner : state.banners) {
            BannerController controller = BannerControllerFactory.createControllerByBanner(banner);
            if (controller == null) {
                // Banners with no matching controller stay in the banner list but are never sorted
                // or shown through a controller.
                continue;
            }
            controller.setListener(bcListener);
            state.bannerControllers.add(controller);
        }
    }
}
