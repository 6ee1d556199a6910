/*
 * Holds the banner list, which is the only part written to JSON, together with runtime-only data:
 * the controllers, the countdown to the next check and the position-update subject. A new state
 * either builds fresh banners from configuration data or, given a prototype, pairs each configured
 * entry with the prototype's banner of the same type. The configuration decides which banners
 * exist and in what order, so saved banners whose type is no longer configured are dropped.
 * BannersMetaController fills and reorders the package-private lists directly.
 */
package com.torromex.clanplatform.ui.banners.controller;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.clanplatform.ui.banners.controller.banner.BannerController;
import com.torromex.clanplatform.ui.banners.viewModel.Banner;
import com.torromex.clanplatform.ui.banners.viewModel.BannerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BannersMetaControllerState implements IBannersMetaControllerState {
    @JsonProperty
    List<Banner> banners;
    @JsonIgnore
    List<BannerController> bannerControllers;

    private List<BannerController> immutableBannerControllers;

    @JsonIgnore
    float timeToCheck;
    @JsonIgnore
    PublishSubject<Void> bannersUpdatePositionsEvent = PublishSubject.create();

    /**
     * No-argument constructor needed by Jackson to create instances when reading JSON.
     */
    @SuppressWarnings("unused")
    private BannersMetaControllerState() {
    }

    BannersMetaControllerState(BannersMetaControllerState prototype, List<BannerData> datas) {
        // A null configuration is treated as empty, giving a state with no banners.
        datas = (datas == null) ? (Collections.emptyList()) : datas;
        if (prototype == null) {
            baseInit(datas);
        } else {
            initWithPrototype(prototype, datas);
        }
    }

    private void baseInit(List<BannerData> configBannerDatas) {
        banners = new ArrayList<>(configBannerDatas.size());
        for (BannerData data : configBannerDatas) {
            Banner banner = new Banner(data);
            banners.add(banner);
        }
        bannerControllers = new ArrayList<>();
    }

    private void initWithPrototype(BannersMetaControllerState prototype, List<BannerData> datas) {
        // Prior banners are indexed by type; a null list gives an empty stream and null entries
        // are skipped.
        Map<?, Banner> typeToBannerMap =
                Stream.ofNullable(prototype.banners)
                    .withoutNulls()
                        .collect(Collectors.toMap(Banner::getType));
        banners = new ArrayList<>(datas.size());
        for (BannerData data : datas) {
            // Null when the prototype had no banner of this type, so the new banner gets no prior
            // data.
            Banner b = typeToBannerMap.get(data.getType());
            Banner banner = new Banner(data, b);
            banners.add(banner);
        }
        bannerControllers = new ArrayList<>();
    }

    @JsonIgnore
    public List<BannerController> getBannerControllers() {
        if (immutableBannerControllers == null) {
            // Created once as a read-only view, so callers see later sorts and removals but cannot
            // change the list.
            immutableBannerControllers = Collections.unmodifiableList(bannerControllers);
        }
        return immutableBannerControllers;
    }

    @JsonIgnore
    public Observable<Void> getBannersUpdateEventObservable() {
        // Exposed as Observable so callers can subscribe without emitting; as a PublishSubject it
        // only delivers events raised after subscription.
        return bannersUpdatePositionsEvent;
    }
}
