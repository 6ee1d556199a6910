/*
 * Platform-neutral core that turns DigitalStar offers into game events. Subclasses load offers and
 * report readiness through setInitialised. When the manager becomes initialised, and on each game
 * resume while enabled, offers are loaded and passed to checkActivatedOffers. That step compares
 * each offer's newest activation timestamp with the one recorded in the shared state. For each new
 * activation it publishes a currency, artifact or shop-sale event on getDigitalStarEvent and shows
 * a reward alert. Configuration values come from GameConfiguration's DigitalStar data.
 */
package com.torromex.digitalStar;

import com.annimon.stream.Stream;
import com.torromex.digga.model.alerts.AlertManager;
import com.torromex.digga.model.core.AppStateListener;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.PostInitiable;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digitalStar.entities.DigitalStarOfferReward;
import com.torromex.digitalStar.entities.events.DigitalStarArtifactEvent;
import com.torromex.digitalStar.entities.events.DigitalStarCurrencyEvent;
import com.torromex.digitalStar.entities.events.DigitalStarEvent;
import com.torromex.digitalStar.entities.events.DigitalStarShopSaleEvent;
import com.torromex.digitalStar.entities.offers.ArtifactOffer;
import com.torromex.digitalStar.entities.offers.CurrencyOffer;
import com.torromex.digitalStar.entities.offers.Offer;
import com.torromex.digitalStar.entities.offers.ShopSaleOffer;
import com.torromex.utils.delegates.Action;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class DigitalStarManager implements AppStateListener, PostInitiable {

	private static final String LOG_TAG = DigitalStarManager.class.getSimpleName();

	/**
	 * PublishSubjects deliver only to current subscribers, so anyone who subscribes after an
	 * emission misses it; nothing is replayed.
	 */
	private PublishSubject<Boolean> onInitialize = PublishSubject.create();
	private PublishSubject<DigitalStarEvent> onDigitalStarEvent = PublishSubject.create();

	private static final String API_KEY = "YOUR_DIGITALSTAR_API_KEY";

	private boolean initialised;

	protected final DigitalStarManagerState state;

	protected DigitalStarManager(DigitalStarManagerState state) {
		// A null state is replaced with an empty one, so offerTimestampsByID is never null here.
		this.state = (state == null)
			? new DigitalStarManagerState()
			: state;
	}

	/**
	 * Each offer is matched to one event type; an offer of any other Offer subclass produces
	 * nothing. Visible currency offers also notify analytics.
	 */
	private void activateOffers(List<Offer> offers) {
		for (Offer offer : offers) {
			if (offer instanceof CurrencyOffer) {
				CurrencyOffer c = (CurrencyOffer)offer;
				BigInteger core = c.getMoney();
				BigInteger gems = c.getCrystals();
				onDigitalStarEvent.onNext(new DigitalStarCurrencyEvent(core, gems));
				if(c.isVisible()) {
					CoreManager.getInstance().getAnalyticsManager().onDigitalStartDailyTaken();
				}
			} else if (offer instanceof ArtifactOffer) {
				ArtifactOffer a = (ArtifactOffer)offer;
				onDigitalStarEvent.onNext(new DigitalStarArtifactEvent(a.getArtifactClass(), a.getPartKind()));
			} else if (offer instanceof ShopSaleOffer) {
				ShopSaleOffer s = (ShopSaleOffer)offer;
				onDigitalStarEvent.onNext(new DigitalStarShopSaleEvent(s.getShopItemId(), s.getPower()));
			}
		}
	}

	/**
	 * Mutates the given list: checkOneTimeActivatedOffers first removes one-time and unlimited
	 * offers that are already recorded. Example: timestamps 100, 250 and 180 give a newest of 250.
	 * A stored 250 skips the offer, while a stored 180, or none, activates it and stores 250.
	 */
	final void checkActivatedOffers(List<Offer> offers) {

		final List<Offer> newOffersToActivate = new ArrayList<Offer>();

		checkOneTimeActivatedOffers(offers);

		for (Offer offer : offers) {
			List<Long> timestamps = offer.getActivationTimestamps();

			// if offer not have activations - skip
			if (timestamps.size() == 0) {
				continue;
			}

			long lastOfferTimestamp = Stream.of(timestamps)
				.max(new Comparator<Long>() {
					@Override
					public int compare(Long o1, Long o2) {
						return o1 < o2 ? -1 : o1 > o2 ? 1 : 0;
					}
				})
				.get();

			Long recordTimestamp = state.offerTimestampsByID.get(offer.getID());

			// if offer timestamps equals - skip
			if (recordTimestamp != null && recordTimestamp == lastOfferTimestamp) {
				continue;
			}

			newOffersToActivate.add(offer);
			// Recorded before the events are published, so a repeated check with the same data
			// finds the timestamp and skips the offer.
			state.offerTimestampsByID.put(offer.getID(), lastOfferTimestamp);
		}

		if (newOffersToActivate.size() != 0) {
			activateOffers(newOffersToActivate);

			// All events are emitted before any alert is shown, and each newly activated offer
			// gets its own reward alert.
			AlertManager alertManager = CoreManager.getInstance().getAlertManager();
			for (Offer offer : newOffersToActivate) {
				alertManager.showOfferSystemRewardAlert(new DigitalStarOfferReward(offer));
			}
		}
	}

	private void checkNewActivatedOffers() {
		// Runs only when enabled in configuration and initialised. A failed load is ignored
		// because onFail is null.
		if (isEnabled() && isInitialised()) {
			loadOffers(new Action<List<Offer>>() {
				@Override
				public void invoke(List<Offer> offers) {
					checkActivatedOffers(offers);
				}
			}, null);
		}
	}

	/**
	 * Removes from the caller's list any OneTime or Unlimited offer whose ID already has a
	 * recorded timestamp, whatever that timestamp is. The list must support removal, as the
	 * ArrayList built by loadOffers does.
	 */
	private void checkOneTimeActivatedOffers(List<Offer> offers) {
		Iterator<Offer> iterator = offers.iterator();

		while (iterator.hasNext()) {
			Offer weak = iterator.next();
			Offer.FrequencyType weakType = weak.getFrequencyType();

			if (weakType != Offer.FrequencyType.OneTime && weakType != Offer.FrequencyType.Unlimited) {
				continue;
			}

			if (state.offerTimestampsByID.containsKey(weak.getID())) {
				iterator.remove();
			}
		}
	}

    public abstract void activateOffer(Offer offer, Action<String> onFail);
    public abstract void checkDigitalStarCardApplicationInstalled(Action<Boolean> callback);
    public abstract void installDigitalStarCardApplication();

    protected abstract void loadOffers(Action<List<Offer>> onSuccess,
									   final Action<String> onFail);

    protected abstract void onUserSeeDSOffers();

	final String getApiKey() {
		return API_KEY;
	}

	final String getClusterId() {
		return GameConfiguration.getInstance().getDigitalStarData().getClusterId();
	}

	public final Observable<DigitalStarEvent> getDigitalStarEvent() {
		return onDigitalStarEvent;
	}

	public final Observable<Boolean> getInitializeEvent() {
		return onInitialize;
	}

	public void getOffersForDSController(Action<List<Offer>> onSuccess, Action<String> onFail) {
		// Calls onUserSeeDSOffers before loading. The results go straight to the caller and are
		// not checked for activations.
		onUserSeeDSOffers();
		loadOffers(onSuccess, onFail);
	}

	final String getServiceId() {
		return GameConfiguration.getInstance().getDigitalStarData().getServiceId();
	}

	final String getServerUrl() {
		return GameConfiguration.getInstance().getDigitalStarData().getServerUrl();
	}

	public IDigitalStarManagerState getState() { return state; }

	final boolean isDeveloperMode() {
		return GameConfiguration.getInstance().getDigitalStarData().isDeveloperModeEnabled();
	}

	final boolean isEnabled() {
		return GameConfiguration.getInstance().getDigitalStarData().isEnabled();
	}

	public final boolean isInitialised() {
		return initialised;
	}

	@Override
	public final void onGamePause() {
	}

	@Override
	public final void onGameResume() {
		checkNewActivatedOffers();
	}

	protected final void setInitialised(boolean initialised) {
		// Only a change emits and rechecks: calling setInitialised(true) twice emits true once and
		// loads offers once.
		if (this.initialised != initialised) {
			this.initialised = initialised;
			onInitialize.onNext(this.initialised);
			checkNewActivatedOffers();
		}
	}
}
