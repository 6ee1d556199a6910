/*
 * Shows another player's tower inside a full-size alert. The constructor wraps a
 * FriendTowerController whose close() also closes the alert, and registers the alert with the
 * Loader. onAlertSet reads the player id and fetches that tower over the network. On success the
 * tower is refreshed, handed to the inner controller and shown; on failure the alert closes. The
 * Loader registration is removed in both cases.
 */
package com.torromex.digga.controller.actors.alerts;

import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.loader.Loader;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.mtg.controller.FriendTowerController;
import com.torromex.mtg.model.MTGPlatform;

public class AlertFriendTowerController extends AlertController implements ISafeAreaSlave {

	private FriendTowerController controller;

	protected AlertFriendTowerController(AlertContainerController container) {
		super(container);

		setSize(container.getWidth(), container.getHeight());

		// Overriding close() ties the inner controller's own close action to this alert's
		// closeRequest.
		controller = new FriendTowerController(getWidth(), getHeight()) {
			@Override
			public void close() {
				super.close();
				AlertFriendTowerController.this.closeRequest();
			}
		};
		addActor(controller);

		// The registration stays until the tower request answers, through either callback.
		Loader.getInstance().addRequester(this);
	}

	@Override
	public void applySafeArea(SafeArea safeArea) {
		controller.applySafeArea(safeArea);
	}

	@Override
	protected void onAlertSet() {
		super.onAlertSet();

		String playerId = (String) getAlert().alertInfo.get(AlertInfo.playerId.key);

		MTGPlatform.getInstance().getNetworkManager().getTower(playerId, result -> {
			result.getTower().refresh();
			controller.setTower(result.getTower());
			// The inner controller is made visible only after it has a tower.
			controller.setVisible(true);

			Loader.getInstance().removeRequester(this);
		}, data -> {
			Loader.getInstance().removeRequester(this);
			// A failed fetch closes the alert instead of leaving it empty.
			closeRequest();
		});
	}

	@Override
	protected void startWork() {
		super.startWork();

		UIStack.onOpen(UIStack.Controller.FriendTowerAlert);
	}

	@Override
	protected void updateView() {
	}

	@Override
	protected void closeRequest() {
		super.closeRequest();

		// Unlike openings, which name FriendTowerAlert, closings go through the generic
		// controllerClosed.
		UIStack.controllerClosed();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The inner controller is disposed after the base class's dispose.
		controller.dispose();
	}
}
