/*
 * Keeps the pages as cells in one row of a Table that is the pane's scrolled actor. act watches
 * for the moment a pan, drag or fling stops, then passes the page whose centre is nearest the
 * view's centre to scrollToPage. scrollToPage sets the scroll so that page is centred, clamped to
 * the scroll range, and submitPage reports the page to the listener only when it differs from the
 * last one. sizeChanged resizes the existing page cells to the pane's width, and
 * recalculatePadding, when auto pad is on, pads the row so the first and last pages can reach the
 * centre.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Horizontal pager: pages sit side by side in one row; when a drag or fling ends the pane snaps to
 * the page nearest its centre and tells the listener which page is shown. A tap on a page scrolls
 * to it unless click-to-scroll is disabled.
 */
public class PagedScrollPane extends ScrollPane {

    /**
     * For each newly shown page, both methods are called, the index first.
     */
    public interface ScrollPaneListener {
        void onPageScrolled(int page);

        void onPageScrolled(Actor page);
    }

    private final Table content;
    private float pageSpacing;
    private boolean autoPadEnabled;
    private boolean clickToScrollDisabled;
    /**
     * Records whether the pane moved during the previous act, so the frame where movement stops
     * can be detected.
     */
    private boolean wasMoving;
    /**
     * Starts at -1 so the first reported page, page 0 included, reaches the listener.
     */
    private int currentPage = -1;
    /**
     * The pane width last applied to the cells; a size change that keeps the width causes no
     * relayout.
     */
    private float pagesWidth;
    private ScrollPaneListener listener;

    public PagedScrollPane() {
        super(null);
        content = new Table();
        // pageSpacing is still 0 here, so pages have no gap until setPageSpacing is called.
        content.defaults().space(pageSpacing);
        setActor(content);
    }

    public void setListener(ScrollPaneListener listener) {
        this.listener = listener;
    }

    public void addPage(final Actor page) {
        // Each cell starts at the page's own size; expandY with bottom alignment keeps shorter
        // pages at the bottom of the row.
        content.add(page).width(page.getWidth()).height(page.getHeight()).expandY().align(Align.bottom);
        page.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!clickToScrollDisabled) {
                    // The index is looked up at click time, so it stays correct after later pages
                    // are added.
                    scrollToPage(content.getChildren().indexOf(page, true));
                }
            }
        });
        // A new page may become the last one, so the end padding is recomputed.
        recalculatePadding();
    }

    public SnapshotArray<Actor> getPages() {
        return content.getChildren();
    }

    /**
     * Scrolls so that the page is centred and reports it.
     */
    public void scrollToPage(int page) {
        SnapshotArray<Actor> pages = content.getChildren();
        // Out-of-range indexes are ignored, including the 0 that findNearestPage returns for an
        // empty pager.
        if (page < 0 || page >= pages.size) return;
        // Layout runs first so page x positions and getMaxX are current.
        validate();
        Actor actor = pages.get(page);
        // Example: a view 400 wide and a page at x 900 that is 300 wide gives 900 - 50 = 850,
        // which is then clamped to 0..maxX.
        setScrollX(MathUtils.clamp(actor.getX() - (getWidth() - actor.getWidth()) / 2f, 0, getMaxX()));
        submitPage(page);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        boolean moving = isPanning() || isDragging() || isFlinging();
        // The pane snaps once, on the frame where movement stops.
        if (wasMoving && !moving) {
            scrollToPage(findNearestPage());
        }
        wasMoving = moving;
    }

    /**
     * A new pane width, however it is set, makes every page as wide as the pane, so each one fills
     * the view.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The null check covers calls made before content is assigned in the constructor.
        if (content != null && getWidth() != pagesWidth) {
            pagesWidth = getWidth();
            for (Cell cell : content.getCells()) {
                cell.width(pagesWidth);
            }
            content.invalidate();
            recalculatePadding();
        }
    }

    public void setPageSpacing(float pageSpacing) {
        this.pageSpacing = pageSpacing;
        content.defaults().space(pageSpacing);
        for (Cell cell : content.getCells()) {
            cell.space(pageSpacing);
        }
        content.invalidate();
    }

    /**
     * With auto pad the first and last pages can be centred too.
     */
    public void setAutoPadEnabled(boolean autoPadEnabled) {
        this.autoPadEnabled = autoPadEnabled;
        recalculatePadding();
    }

    public void setClickToScrollDisabled(boolean clickToScrollDisabled) {
        this.clickToScrollDisabled = clickToScrollDisabled;
    }

    private void recalculatePadding() {
        SnapshotArray<Actor> pages = content.getChildren();
        if (!autoPadEnabled || pages.size == 0) {
            content.padLeft(0).padRight(0);
        } else {
            // Each side is padded by half the width left beside the end page. For a view 400 wide
            // and a page 300 wide, that is 50, so the first page is centred at scroll 0.
            content.padLeft((getWidth() - pages.first().getWidth()) / 2f);
            content.padRight((getWidth() - pages.peek().getWidth()) / 2f);
        }
        content.invalidate();
    }

    private int findNearestPage() {
        SnapshotArray<Actor> pages = content.getChildren();
        // The view's centre in content coordinates.
        float center = getScrollX() + getWidth() / 2f;
        int nearest = 0;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < pages.size; i++) {
            Actor page = pages.get(i);
            float distance = Math.abs(page.getX() + page.getWidth() / 2f - center);
            // The strict comparison keeps the lower index on a tie.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private void submitPage(int page) {
        if (page == currentPage) return;
        currentPage = page;
        if (listener != null) {
            listener.onPageScrolled(page);
            listener.onPageScrolled(content.getChildren().get(page));
        }
    }
}
