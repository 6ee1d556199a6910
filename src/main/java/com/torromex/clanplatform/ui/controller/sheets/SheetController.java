/*
 * Base for every sheet the container shows. Construction registers the sheet as a back-press
 * listener, and dispose detaches the actor and removes that listener, so a sheet keeps receiving
 * Back until it is disposed. Back presses and closeRequest both go through the container's
 * closeCurrentSheet. setSheetData calls onDataSet, which by default runs the subclass's
 * updateView.
 */
package com.torromex.clanplatform.ui.controller.sheets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.base.interfaces.IBackPressListener;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.model.sheets.SheetData;

public abstract class SheetController extends Group implements IBackPressListener, Disposable {
  private SheetData sheetData;
  private SheetContainerController rootController;

  protected SheetController(SheetContainerController rootController) {
    this.rootController = rootController;
    ClansCore.getInstance().getResourceManager().getBackPressManager().addBackPressListener(this);
  }

  @Override
  public boolean onBackPressed() {
    closeRequest();
    return true;
  }

  void setSheetData(SheetData sheetData) {
    this.sheetData = sheetData;
    onDataSet();
  }

  protected SheetContainerController getRootController() {
    return rootController;
  }

  protected SheetData getSheetData() {
    return sheetData;
  }

  protected void closeRequest() {
    this.rootController.closeCurrentSheet();
  }

  public void onResume() {}

  protected void onDataSet() {
    updateView();
  }

  /**
   * The container reads false as meaning the sheet has no controls of its own, and gives it a
   * background that closes it on tap.
   */
  public boolean hasControls() {
    return false;
  }

  @Override
  public void dispose() {
    remove();
    ClansCore.getInstance().getResourceManager().getBackPressManager().removeBackPressListener(this);
  }

  protected abstract void updateView();
}
