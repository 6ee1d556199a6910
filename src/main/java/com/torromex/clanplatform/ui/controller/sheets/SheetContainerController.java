/*
 * Hosts a stack of sheet actors fed by the sheet manager's queue. Once at construction, and again
 * each time the manager reports an added window, the next queued SheetData is fetched and shown.
 * Either a new controller slides in from the right edge, or an already stacked one is brought
 * back. A single SheetBackground sits under the top sheet and routes taps to close it or all
 * sheets. Closing tells the manager to drop its current sheet, fades and disposes the top
 * controller, then shows whatever the manager offers next; hasShownSheet and its subject report
 * whether a sheet is visible.
 */
package com.torromex.clanplatform.ui.controller.sheets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.battleDetails.BattleDetailsSheet;
import com.torromex.clanplatform.ui.controller.sheets.clan.ClanSheet;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.ClanEditorSheet;
import com.torromex.clanplatform.ui.controller.sheets.clanTop.ClanTopSheet;
import com.torromex.clanplatform.ui.controller.sheets.resourceRequest.RequestResourcesSheet;
import com.torromex.clanplatform.ui.controller.sheets.user.NicknameEditorSheet;
import com.torromex.clanplatform.ui.controller.sheets.user.PlayerProfileSheet;
import com.torromex.clanplatform.ui.model.sheets.SheetData;
import com.torromex.clanplatform.ui.model.sheets.SheetInfo;
import com.torromex.clanplatform.ui.view.sheets.SheetBackground;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

import java.util.LinkedList;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public final class SheetContainerController extends Group implements Disposable {
    private SheetBackground sheetBackground;
    private SafeArea safeArea = SafeArea.NONE;

    /**
     * Live controllers in show order; the last one is the top sheet that the background and
     * closeCurrentSheet act on.
     */
    private LinkedList<SheetController> currentSheetControllers = new LinkedList<>();
    private boolean hasShownSheet = false;
    /**
     * Emits only when hasShownSheet actually changes, because setHasShownSheet returns early on an
     * unchanged value.
     */
    private PublishSubject<Boolean> hasShowedSheetSubject = PublishSubject.create();
    /**
     * Set while the top sheet fades out, so a second close is ignored until the fade's end action
     * disposes the sheet and shows the next one.
     */
    private boolean isClosingSheet = false;
    //region subscriptions

    private Subscription windowAddedSub;
    //endregion subscriptions

    public SheetContainerController(SafeArea safeArea) {
        this.safeArea = safeArea;
        // childrenOnly lets touches pass through the empty container while its sheets and
        // background still receive them.
        setTouchable(Touchable.childrenOnly);

        ClansCore core = ClansCore.getInstance();
        setSize(core.getScaleHelper().getGameWidth(),
                core.getScaleHelper().getGameHeight());

        // Kept so dispose can unsubscribe; until then every added window triggers showNextSheet.
        windowAddedSub = core.getSheetManager()
                .getAddedWindowEvent()
                .subscribe(this::onWindowAdded);

        // Shows a sheet at once if the manager already has one; otherwise records that none is
        // shown.
        showNextSheet();
    }

    public boolean hasShownSheet() {
        return hasShownSheet;
    }

    private void setHasShownSheet(boolean val) {
        if (hasShownSheet == val) {
            return;
        }

        hasShownSheet = val;
        hasShowedSheetSubject.onNext(val ? Boolean.TRUE : Boolean.FALSE);
    }

    public Observable<Boolean> getHasShowedSheetEvent() {
        return hasShowedSheetSubject;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    private void showNextSheet() {
        SheetData nextSheetParams = ClansCore.getInstance().getSheetManager().getNextSheet();

        if (nextSheetParams != null) {
            showSheet(nextSheetParams);
        } else {
           setHasShownSheet(false);
        }

        // Hides any keyboard a text field on the previous sheet opened, whether or not a new sheet
        // appears.
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    private void showSheet(SheetData sheet) {
        if (sheet == null) {
            return;
        }

        SheetController controller = null;
        boolean reuseLast = false;
        // Matching is by reference. Once the given SheetData is found, reuseLast stays true for
        // every later controller, so no new one is built; e.g. with a stack of A, B, C and the
        // data held by B, controller is B and reuseLast is true.
        for (SheetController iterController : currentSheetControllers) {
            if (iterController.getSheetData() == sheet || reuseLast) {
                if (iterController.getSheetData() == sheet) {
                    controller = iterController;
                }
                reuseLast = true;
            }
        }

        if (!reuseLast) {
            controller = createSheetController(sheet);
            // The safe area is applied before stacking, so sheets that use insets lay out against
            // them from the start.
            if (controller instanceof ISafeAreaSlave) {
                ((ISafeAreaSlave) controller).applySafeArea(safeArea);
            }
            currentSheetControllers.add(controller);
        }

        if (controller == null) {
            return;
        }

        // setSheetData runs onDataSet, so both new and reused sheets refresh their view with this
        // data.
        controller.setSheetData(sheet);

        if (!reuseLast) {
            float screenWidth = ClansCore.getInstance().getScaleHelper().getGameWidth();
            // A new sheet starts just past the right edge and fully transparent.
            controller.setPosition(screenWidth, 0f, Align.bottomLeft);
            controller.getColor().a = 0f;

            final SheetController controllerToShow = controller;

            // In parallel, it fades in over 0.05 s and then turns touchable, while sliding for 0.3
            // s until its right edge meets the container's; e.g. a 1000-wide container and a
            // 300-wide sheet end at x 700.
            controller.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.alpha(1f, 0.05f),
                            Actions.run(() -> {
                                controllerToShow.setTouchable(Touchable.enabled);
                                setTouchable(Touchable.childrenOnly);
                            })
                    ),
                    Actions.moveTo(getWidth() - controller.getWidth(), 0f,
                            0.3f,
                            Interpolation.pow3Out)
            ));
        } else {
            controller.setTouchable(Touchable.enabled);
            setTouchable(Touchable.childrenOnly);
        }

        // Sheets without their own controls get a background that can close them on tap; sheets
        // with controls get an inert one.
        refreshBackground(!controller.hasControls());
        // For a reused sheet this moves it to the end of the children; toFront then keeps it above
        // the background added just before.
        addActor(controller);
        controller.toFront();
        setHasShownSheet(true);
    }

    private void refreshBackground(boolean hasCloseAction) {
        if (sheetBackground != null) {
            sheetBackground.remove();
            sheetBackground = null;
        }

        SheetController lastSheetController = currentSheetControllers.getLast();

        // With one sheet stacked, a tap closes it; with two or more, the background also gets
        // closeAllSheets.
        if (!hasCloseAction) {
            sheetBackground = new SheetBackground();
        } else if (currentSheetControllers.size() < 2) {
            sheetBackground = new SheetBackground(lastSheetController::closeRequest);
        } else {
            sheetBackground = new SheetBackground(this::closeAllSheets, lastSheetController::closeRequest);
        }

        sheetBackground.applySafeArea(this.safeArea);

        addActor(sheetBackground);
        // The background was added last, so the top sheet is raised back above it.
        lastSheetController.toFront();
    }

    public void closeCurrentSheet() {
        if (isClosingSheet) {
            return;
        }
        // The manager drops its sheet first, so the showNextSheet after the fade asks for what
        // follows.
        ClansCore.getInstance().getSheetManager().closeCurrentSheet();
        SheetController lastSheetController = null;
        if (currentSheetControllers.size() > 0) {
            lastSheetController = currentSheetControllers.getLast();
        }
        // The fading sheet leaves the stack at once; remove(null) on an empty stack changes
        // nothing.
        currentSheetControllers.remove(lastSheetController);
        if (lastSheetController != null) {
            final SheetController controllerToRemove = lastSheetController;
            isClosingSheet = true;
            // After a 0.2 s fade, dispose detaches the sheet and drops its back-press listener;
            // then the background goes and the next sheet, if any, is shown.
            lastSheetController.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.2f),
                    Actions.run(() -> {
                        controllerToRemove.dispose();
                        sheetBackground.remove();
                        isClosingSheet = false;

                        showNextSheet();
                    })
            ));
        }
    }

    public void closeAllSheets() {
        ClansCore.getInstance().getSheetManager().closeAllWindows();
        Gdx.input.setOnscreenKeyboardVisible(false);
        // Every sheet is disposed (so it gives up Back) here: the top sheet's fade, started next,
        // never ends, as clearChildren detaches every sheet.
        for (SheetController sheet : currentSheetControllers) sheet.dispose();
        // Run for its effect on the manager and the stack; the isClosingSheet flag it sets is
        // reset below, since clearChildren removes the sheet whose fade end would have reset it.
        closeCurrentSheet();
        clearChildren();
        isClosingSheet = false;
        currentSheetControllers.clear();
        setHasShownSheet(false);
    }

    @Override
    public void dispose() {
        // Only the window-added subscription is released here; stacked sheets are not disposed.
        if (windowAddedSub != null) {
            windowAddedSub.unsubscribe();
            windowAddedSub = null;
        }
    }

    private SheetController createSheetController(SheetData sheet) {
        switch (sheet.kind) {
            case NicknameEditor:
                return new NicknameEditorSheet(this);
            case BattleDetails:
                return new BattleDetailsSheet(this);
            case Clan:
                // Clan sheets also receive the Clan stored in the info map under the clan key.
                return new ClanSheet(this, (Clan) sheet.info.get(SheetInfo.clan.key));
            case ClanList:
                return new ClanTopSheet(this);
            case ClanEditor:
                return new ClanEditorSheet(this);
            case ClanSearch:
                return new ClanSearchSheet(this);
            case Player:
                return new PlayerProfileSheet(this);
            case RequestResources:
                return new RequestResourcesSheet(this);
            case TakeResources:
                return new TakeResourcesSheet(this);
            case OtherGames:
                return new OtherGamesSheet(this);
        }
        // A kind without a case yields null.
        return null;
    }

    private void onWindowAdded(Void p) {
        showNextSheet();
    }
}
