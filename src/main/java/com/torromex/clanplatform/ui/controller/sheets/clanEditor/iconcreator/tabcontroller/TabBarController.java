/*
 * Builds a tab strip: a row of title labels across the top, a thin highlight under the selected
 * title, and the selected tab's page shown just below the bar. Each addTab appends a label and a
 * page at the same index and makes that tab current. Clicking a label switches the current index,
 * swaps the page and notifies an optional select handler. Labels, pages and currentTab must stay
 * in step, since styling, highlight and page lookup all use the same index.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.tabcontroller;

import com.annimon.stream.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;

public class TabBarController extends Group {

    /**
     * Keeps the index the label had when it was added; labels are only ever appended, so that
     * index keeps pointing at the same tab.
     */
    private static final class TabClickHandler extends ClickListener {
        final Integer numberOfTab;
        final Consumer<Integer> onClickHandler;

        TabClickHandler(int tabNumber, Consumer<Integer> onClickHandler) {
            numberOfTab = tabNumber;
            this.onClickHandler = onClickHandler;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            onClickHandler.accept(numberOfTab);
        }
    }

    private ITabBarControllerModel viewModel;

    private Array<Label> labels = new Array<>();
    private Array<Group> pages = new Array<>();
    private Table labelsGroup = new Table();
    /**
     * Stays -1 until the first tab is added; the range checks in setCurrentActive and
     * setCurrentNoneActive then do nothing.
     */
    private int currentTab = -1;
    private Group currentWidget;
    private Consumer<Integer> onSelectHandler;
    /**
     * A strip 2 scaled units tall in the active font colour, hidden while no tab is active.
     */
    private Image currentTabHighlight;

    private IScaleHelper scaleHelper;

    public TabBarController(ITabBarControllerModel viewModel, IScaleHelper scaleHelper) {
        this.viewModel = viewModel;

        labelsGroup.setHeight(viewModel.getBarHeight());
        addActor(labelsGroup);

        this.scaleHelper = scaleHelper;

        currentTabHighlight = new Image(ClansCore.getInstance().getResourceManager()
                                                 .getHelperProvider().getTextureHelper().white());
        currentTabHighlight.setColor(viewModel.getActiveTitleStyle().fontColor);
        IScaleHelper scale = ClansCore.getInstance().getScaleHelper();
        currentTabHighlight.setHeight(scale.scale(2));
        currentTabHighlight.setVisible(false);
        addActor(currentTabHighlight);
    }

    public void setOnSelectHandler(Consumer<Integer> onSelectHandler) {
        this.onSelectHandler = onSelectHandler;
    }

    public void addTab(String text, Group page) {
        // Restyles the tab that was current as inactive before the new one takes over.
        setCurrentNoneActive();

        Label label = new Label(text, viewModel.getActiveTitleStyle());
        label.setAlignment(Align.center);
        label.setFontScale(scaleHelper.scaleFont(16));
        labels.add(label);
        // Re-adds every label so the width is split evenly: 300 wide with 3 tabs gives 100 per
        // cell.
        rebuildLabels();
        labelsGroup.addActor(label);

        pages.add(page);

        // Each newly added tab becomes the current one.
        currentTab = labels.size - 1;

        label.addListener(new TabClickHandler(currentTab, this::onTitleClick));
        setCurrentActive();
    }

    @Override
    protected void sizeChanged() {
        labelsGroup.setPosition(0, getHeight() - labelsGroup.getHeight());
        labelsGroup.setWidth(getWidth());

        // Applies the same even split as rebuildLabels when the group is resized; the lines below
        // read the current tab's label, so at least one tab must have been added.
        float width = getWidth() / labels.size;
        for (Cell c : labelsGroup.getCells()) {
            c.width(width);
        }
        labelsGroup.layout();

        if (currentWidget != null)
            positionWidget();

        currentTabHighlight.setWidth(labels.get(currentTab).getWidth());
        currentTabHighlight.setPosition(labels.get(currentTab).getX(Align.center),
                                        labelsGroup.getY(),
                                        Align.bottom);
    }

    private void rebuildLabels() {
        labelsGroup.clearChildren();
        float width = getWidth() / labels.size;
        for (Label l : labels) {
            labelsGroup.add(l)
                    .expandX().fillX()
                    .width(width)
                    .height(viewModel.getBarHeight());
        }
    }

    private void onTitleClick(Integer numberOfTab) {
        if (numberOfTab != currentTab) {
            setCurrentNoneActive();
            currentTab = numberOfTab;
            setCurrentActive();
        }
        // Fires even when the tab that is already selected is clicked again.
        if (onSelectHandler != null)
            onSelectHandler.accept(numberOfTab);
    }

    private void setCurrentActive() {
        // Acts only when both a label and a page exist at the index.
        if (currentTab >= 0 && currentTab < labels.size && currentTab < pages.size) {
            Label label = labels.get(currentTab);
            label.setStyle(viewModel.getActiveTitleStyle());
            // Only one page is attached at a time, so the previous one is detached first.
            if (currentWidget != null)
                currentWidget.remove();

            currentWidget = pages.get(currentTab);
            addActor(currentWidget);
            positionWidget();

            // The highlight matches the label's width and sits with its bottom centred under the
            // label, at the base of the bar.
            currentTabHighlight.setWidth(label.getWidth());
            currentTabHighlight.setPosition(label.getX(Align.center),
                                            labelsGroup.getY(),
                                            Align.bottom);
            currentTabHighlight.setVisible(true);
        }
    }

    private void positionWidget() {
        // Top-aligns the page just under the bar: height 400, bar 40 and page 300 give y = 60.
        float y = getHeight() - labelsGroup.getHeight() - currentWidget.getHeight();
        currentWidget.setPosition(0, y);
    }

    private void setCurrentNoneActive() {
        if (currentTab >= 0 && labels.size > currentTab) {
            labels.get(currentTab).setStyle(viewModel.getNoneActiveTitleStyle());
        }
        currentTabHighlight.setVisible(false);
    }
}
