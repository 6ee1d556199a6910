/*
 * Shows the league screen as two overlapping groups: a message shown when there are no friends,
 * and a pull-to-refresh scroll table holding the header, the rewards and one row per league
 * friend. refreshLeague asks the friends manager to reload. Both the success and failure callbacks
 * end in refreshEnded, which rebuilds the table and shows exactly one group. The onRefresh flag
 * stops requests from overlapping. Rows for other players are taken from a pool and returned on
 * every rebuild, while the current player's row is a single controller reused each time.
 */
package com.torromex.digga.controller.actors.information.league;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.PullToRefreshView;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.friends.entity.Friend;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.List;
import java.util.Objects;

/**
 * Information about tournament (league).
 */
public class LeagueInfoController extends Group implements Disposable, ISafeAreaSlave {

    /**
     * Color for empty state package text.
     */
    private static final Color EMPTY_STATE_TEXT_COLOR = new Color(0xCAC2BAFF);

    /**
     * Group for show data with empty elements.
     */
    private Group emptyStateGroup;

    /**
     * Group for show data with elements.
     */
    private Group notEmptyStateGroup;

    /**
     * Table with the scrollable content.
     */
    private Table table;

    /**
     * Draw not empty state table with pull to refresh support.
     */
    private PullToRefreshView refreshView;

    /**
     * Controller for show league summary.
     */
    private HeaderController header;

    /**
     * Shows league rewards.
     */
    private PlaceRewardController leagueReward;

    /**
     * Controller for the current player's row.
     */
    private CurrentPlayerElementController currentPlayerController;

    /**
     * Pool of controllers for other players' rows.
     */
    private Pool<OtherPlayerElementController> otherPlayersControllersPool = new Pool<OtherPlayerElementController>(25) {
        // Reads the outer assetManager field at call time; obtain is reached only from
        // refreshEnded, which runs after the constructor has assigned that field.
        @Override
        protected OtherPlayerElementController newObject() {
            return new OtherPlayerElementController(assetManager);
        }

        @Override
        public void clear() {
            super.clear();
        }
    };

    /**
     * Obtained other components for further disposal.
     */
    private Array<OtherPlayerElementController> obtainedPlayersControllers = new Array<>(25);

	/**
	 * AssetManager to load other resources.
	 */
	private AssetManager assetManager;
    /**
     * True, if now request for update.
     */
    private boolean onRefresh = false;

	/**
     * Create controller for show tournament state and table.
     *
     * @param width length from left to right.
     * @param height length from up to down.
	 * @param assetManager AssetManager.
     */
	public LeagueInfoController(float width, float height, AssetManager assetManager) {
		// The size must be set first, because both create methods size their groups from
		// getWidth() and getHeight().
		setSize(width, height);

        // Assigned before the pull-to-refresh view, header, rewards and row controllers are built,
        // since each of them loads from it.
        this.assetManager = assetManager;

		createEmptyState();
		createNotEmptyState();

		// Until a callback reaches refreshEnded, both groups are visible; the not-empty group was
		// added last and is drawn over the empty one.
		refreshLeague();
	}

    @Override
    public void applySafeArea(SafeArea area) {
        // Both groups keep y = 0, so they lose height at the top. For example, with a height of
        // 800, a scale of 1 and a top inset of 44, the height becomes 800 - 75 - 44 = 681.
        notEmptyStateGroup.setHeight(getHeight() - ScaleHelper.scale(75) - area.top);

        emptyStateGroup.setHeight(getHeight() - ScaleHelper.scale(75) - area.top);

        // The pull-to-refresh view was sized only once, at creation, so it is resized here to
        // follow its group.
        refreshView.setSize(notEmptyStateGroup.getWidth(), notEmptyStateGroup.getHeight());

        // Bottom padding lets the last rows scroll clear of the bottom inset.
        table.padBottom(area.bottom);
    }

    /**
     * Create group for show empty state (if league list is empty or was not loaded).
     */
    private void createEmptyState() {
		emptyStateGroup = new Group();
		emptyStateGroup.setSize(getWidth(), getHeight());

        // background
		final Image backgroundImage = new Image(TextureHelper.fromColor(Color.WHITE));
		backgroundImage.setFillParent(true);

		emptyStateGroup.addActor(backgroundImage);

        // title
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        titleLabelStyle.fontColor = EMPTY_STATE_TEXT_COLOR;

		Label titleLabel = new Label(LocalizationManager.get("LEAGUE_NO_FRIENDS_TITLE"), titleLabelStyle);
        titleLabel.setFontScale(ScaleHelper.scaleFont(25));
        titleLabel.pack();
		// Child positions are computed once from this height; applySafeArea later changes the
		// group height without moving them.
		titleLabel.setPosition(emptyStateGroup.getWidth() / 2, emptyStateGroup.getHeight() - ScaleHelper.scale(60), Align.top);
        titleLabel.setAlignment(Align.center);

		emptyStateGroup.addActor(titleLabel);

        // details
		Label.LabelStyle detailsLabelStyle = new Label.LabelStyle();
        detailsLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        detailsLabelStyle.fontColor = EMPTY_STATE_TEXT_COLOR;

		Label detailsLabel = new Label(LocalizationManager.get("LEAGUE_NO_FRIENDS_DETAILS"), detailsLabelStyle);
        detailsLabel.setFontScale(ScaleHelper.scaleFont(13));

        detailsLabel.setAlignment(Align.center);

        // pack replaces the size with the text's preferred size, so the fixed box (full width
        // minus 16, by 44) is applied again afterwards, with the text centered in it.
        detailsLabel.setSize(emptyStateGroup.getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(44));
        detailsLabel.pack();
        detailsLabel.setSize(emptyStateGroup.getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(44));

        detailsLabel.setPosition(emptyStateGroup.getWidth() / 2, emptyStateGroup.getHeight() - ScaleHelper.scale(92), Align.top);

		emptyStateGroup.addActor(detailsLabel);

		addActor(emptyStateGroup);
	}

    /**
     * Create not empty state group.
     */
	private void createNotEmptyState() {
		notEmptyStateGroup = new Group();
		notEmptyStateGroup.setSize(getWidth(), getHeight());

		final Image backgroundImage = new Image(TextureHelper.fromColor(0x484B49FF));
		backgroundImage.setFillParent(true);
		notEmptyStateGroup.addActor(backgroundImage);

        ScrollPane scrollPane = new ScrollPane(null);
        scrollPane.setOverscroll(false, true);

        refreshView = new PullToRefreshView(scrollPane, assetManager) {

            /**
             * Start update process with pull to refresh action.
             */
            @Override
            protected void onUpdateStarted() {
                // If a load is already running, for example the one started by the constructor,
                // the pull is ended at once instead of sending a second request. Otherwise
                // refreshEnded stops the indicator when the load finishes.
                super.onUpdateStarted();

                if (onRefresh) {
                    stopUpdate();
                } else {
                    refreshLeague();
                }
            }
        };
        refreshView.setSize(notEmptyStateGroup.getWidth(), notEmptyStateGroup.getHeight());

        notEmptyStateGroup.addActor(refreshView);

        table = new Table();
        table.top();
        table.setWidth(scrollPane.getWidth());
        scrollPane.setActor(table);
        // With false, the scroll pane does not cancel the touch focus of its children when a drag
        // starts, so the rows' gesture listeners keep receiving the touch.
        scrollPane.setCancelTouchFocus(false);
        scrollPane.setOverscroll(false, true);

        addActor(notEmptyStateGroup);

        // The header and rewards need the table to exist, since each adds itself as a row. The
        // current player's controller is built once here but is added to the table only in
        // refreshEnded, when that player appears in the list.
        createHeader();
        createRewards();
        currentPlayerController = new CurrentPlayerElementController(assetManager);
	}

    /**
     * Create top info table cell.
     */
    private void createHeader() {
        header = new HeaderController(assetManager);

        table.add(header).expandX().row();
    }

    /**
     * Create rewards table cell.
     */
    private void createRewards(){
        leagueReward = new PlaceRewardController(assetManager);

        table.add(leagueReward).expandX().row();
    }

    /**
     * Refresh league & tournament info and table fields.
     */
    private void refreshLeague() {
        // The flag is cleared only in refreshEnded, which both callbacks call.
        if (onRefresh) {
            return;
        }
        onRefresh = true;

        // On success the list is read back from the manager's state; on failure null is passed,
        // which shows the empty state.
        CoreManager.getInstance().getFriendsManager().reloadLeagueFriends(() -> {
            List<Friend> league = CoreManager.getInstance().getFriendsManager().getState().getLeagueFriends();
            refreshEnded(league);
        }, () -> {
            refreshEnded(null);
        });
    }

    /**
     * Refresh ended; rebuilds the table from the given league list (null on failure).
     */
    private void refreshEnded(List<Friend> league) {
        onRefresh = false;

        // Stops the pull indicator for both success and failure.
        refreshView.stopUpdate();

        header.updateView();

        // clear() removes every row, including the header and rewards, so those two are added back
        // first to stay at the top.
        table.clear();
        table.add(header).expandX().row();
        table.add(leagueReward).expandX().row();

        // The empty state is shown for a failed load (null) or an empty list, and the other group
        // takes the opposite visibility.
        emptyStateGroup.setVisible(league == null || league.size() == 0);
        notEmptyStateGroup.setVisible(!emptyStateGroup.isVisible());

        // Freeing calls reset() on each row, which drops its friend and disposes its avatar
        // texture. The array is then cleared so the same rows are not freed again on the next
        // rebuild.
        otherPlayersControllersPool.freeAll(obtainedPlayersControllers);
        obtainedPlayersControllers.clear();

        if (league != null) {
            for (int i = 0; i < league.size(); i++) {
                Friend friend = league.get(i);

                // Objects.equals tolerates a null id on either side. Places start at 1, so index 0
                // becomes place 1 and gets the first-place background.
                if (Objects.equals(friend.getPlayerId(), CoreManager.getInstance().getGeneralManager().getState().getPlayerId())) {
					table.add(currentPlayerController).row();
                    currentPlayerController.setData(friend, i + 1);
                } else {
                    // obtain returns a freed row or builds a new one through newObject. The row is
                    // tracked so that the next rebuild or dispose can return it to the pool.
                    OtherPlayerElementController otherPlayerController = otherPlayersControllersPool.obtain();
                    obtainedPlayersControllers.add(otherPlayerController);

                    // After reset the row has no friend, so setData always loads the avatar for
                    // the new friend.
                    otherPlayerController.setData(friend, i + 1);

					// The cell is fixed to the row's own size: the game width by 102 scaled units.
					table.add(otherPlayerController).width(otherPlayerController.getWidth()).height(otherPlayerController.getHeight()).row();
                }
            }
        }
    }

    @Override
    public void dispose() {
        currentPlayerController.dispose();
        // The rows are reset here, which disposes their avatar textures. The array is not cleared,
        // so the loop below still disposes each of them.
        otherPlayersControllersPool.freeAll(obtainedPlayersControllers);

        for (int i = 0; i < obtainedPlayersControllers.size; i++) {
            OtherPlayerElementController controller = obtainedPlayersControllers.get(i);
            if (controller != null) {
                controller.dispose();
            }
        }
    }
}
