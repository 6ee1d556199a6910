/*
 * Shows pages in one horizontal row inside a Table and snaps the scroll position to the page whose
 * centre is nearest the viewport centre. Pages other than the selected one fade to a set alpha,
 * and the selected page is published through an Rx BehaviorSubject. Adding pages registers a tap
 * or click listener that scrolls to that page, and rebuilds a sorted map from each page's centring
 * scroll offset to its index. act() watches pan, drag and fling: while the pane moves it reports
 * the nearest page without moving it, and once motion stops it snaps once. Optional auto-padding
 * pads the row ends so the first and last pages can also be centred.
 */
package com.torromex.mtg.view.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class PagedScrollPane extends ScrollPane {
    private static final String LOG_TAG = "PagedScrollPane";

    /**
     * The Table whose children are the pages, in display order; getPages returns its live child
     * array.
     */
    private Table content;

    /**
     * Set while the pane is panned, dragged or flung, so the first frame after motion ends
     * triggers a single snap.
     */
    private boolean wasPanDragFling = false;
    /**
     * Gap between cells, also added once per preceding page when scrollToPage estimates an offset.
     */
    private float pageSpacing = 50f;

    private boolean autoPadEnabled = false;

    /**
     * Keys are the scroll offsets that would centre each page, clamped to [0, maxX]; values are
     * child indices. If two pages clamp to the same key, the later index replaces the earlier one.
     */
    private TreeMap<Float, Integer> actorsPositionsToNumber = new TreeMap<>();

    /**
     * Alpha given to every page except the selected one; the default 1 means no fading.
     */
    private float unselectedAlpha = 1f;

    /**
     * A BehaviorSubject replays the latest selected page to each new subscriber.
     */
    private BehaviorSubject<Actor> onPageScrolled = BehaviorSubject.create();

    public PagedScrollPane() {
        // No widget is passed here; initContent creates the page Table and sets it after the
        // superclass constructor returns.
        super(null);
        initContent();
    }

    public PagedScrollPane(Actor widget, ScrollPaneStyle style) {
        super(null, style);
        initContent();
    }

    public PagedScrollPane(Skin skin) {
        super(null, skin);
        initContent();
    }

    public PagedScrollPane(Skin skin, String styleName) {
        super(null, skin, styleName);
        initContent();
    }

    /**
     * Returned as an Observable so callers can subscribe but cannot push values.
     */
    public Observable<Actor> getPageScrolledEvent() {
        return onPageScrolled;
    }

    private void initContent() {
        content = new Table();
        // Default spacing applies to cells added later, so every page added through addPages or
        // addPage gets it.
        content.defaults().space(pageSpacing);
        setWidget(content);
    }

    public void addPages(Actor... pages) {
        // Read before anything is added, so the left pad is computed only for the first batch
        // placed into an empty pane.
        final boolean wasEmpty = content.getChildren().size == 0;
        for (final Actor page : pages) {
            // The cell is sized to the page's current size and bottom-aligned; sizeChanged later
            // widens every cell to the pane width.
            content.add(page)
                    .expandY()
                    .fillY()
                    .width(page.getWidth())
                    .height(page.getHeight())
                    .align(Align.bottom);
            // Only the first page added to an empty pane (a new or a cleared one) is emitted here,
            // so subscribers get an initial value before any scrolling.
            if (content.getChildren().size == 1) {
                onPageScrolled.onNext(page);
            }
            // Tapping a page selects it by scrolling it to the centre.
            page.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    scrollToPage(page);
                }
            });
        }
        if (isAutoPadEnabled()) {
            // The left pad depends only on the first page, so it is set only when the pane was
            // empty before this call.
            if (wasEmpty) {
                recalcLeftPad(content.getChildren().first());
            }
            // The right pad always follows the last page, so it is recomputed on every call.
            recalcRightPad(content.getChildren().get(content.getChildren().size - 1));
        }
        refreshActorsPositionsToNumber();
    }

    /**
     * Same as a one-element addPages, except selection is done by a ClickListener instead of a
     * gesture tap.
     */
    public void addPage(final Actor page) {
        content.add(page)
                .expandY()
                .fillY()
                .width(page.getWidth())
                .height(page.getHeight())
                .align(Align.bottom);
        if (content.getChildren().size == 1) {
            onPageScrolled.onNext(page);
        }
        page.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                scrollToPage(page);
            }
        });
        if (isAutoPadEnabled()) {
            // True only when this page is the sole child, so the left pad tracks the first page.
            if (content.getChildren().size == 1) {
                recalcLeftPad(page);
            }
            recalcRightPad(page);
        }
        refreshActorsPositionsToNumber();
    }

    private void refreshActorsPositionsToNumber() {
        // Forces layout so child x positions are current before they are read.
        validate();
        SnapshotArray<Actor> pages = content.getChildren();
        actorsPositionsToNumber.clear();
        int index = 0;
        for (Actor p : pages) {
            // Example: pane width 800, page width 600 at x 100 gives 100 - 100 = 0, so page 0 is
            // centred at scroll 0.
            actorsPositionsToNumber.put(MathUtils.clamp(p.getX() - (getWidth() - p.getWidth()) / 2f, 0f, getMaxX()),
                    index++);
        }
    }

    public SnapshotArray<Actor> getPages() {
        return content.getChildren();
    }

    public Actor getCurrentPage() {
        // Uses the offset map, not live geometry, so it reflects layout as of the last refresh.
        return findNearestPageToX(getScrollX());
    }

    public int getCurrentPageIndex() {
        Actor selectedPage = getCurrentPage();
        for (int i = 0; i < content.getChildren().size; i++) {
            if (selectedPage == content.getChildren().get(i)) {
                return i;
            }
        }
        // Reached only when the nearest page is not among the current children.
        return -1;
    }

    /**
     * Returns true only if the selected page actually changes. On the last page,
     * scrollToPage(size) runs past the end, the scroll is held at maxX, the last page stays
     * selected and false is returned.
     */
    public boolean scrollToNextPage() {
        Actor selectedPage = getCurrentPage();
        int i = 0;
        for (Iterator<Actor> pages = content.getChildren().iterator(); pages.hasNext(); ) {
            Actor next = pages.next();
            if (i > (content.getChildren().size - 1)) break;
            if (selectedPage == next) {
                scrollToPage(i + 1);
                if (selectedPage != getCurrentPage()) return true;
                break;
            }
            i++;
        }
        return false;
    }

    /**
     * Returns true whenever the selected page is not the first one, without checking that the
     * selection moved.
     */
    public boolean scrollToPrevPage() {
        Actor selectedPage = getCurrentPage();
        int i = 0;
        for (Iterator<Actor> pages = content.getChildren().iterator(); pages.hasNext(); ) {
            Actor next = pages.next();
            if (selectedPage == next) {
                if (i == 0) break;
                scrollToPage(i - 1);
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * The estimated offset assumes width plus page spacing per preceding page; the snap in scrollToPage()
     * then corrects it to the true centred position of the nearest page.
     */
    public void scrollToPage(Actor page) {
        SnapshotArray<Actor> pages = content.getChildren();
        if (!pages.contains(page, true)) return;
        // Estimate example: widths 600 and spacing 50 put the third page at 2 × 650 = 1300 before
        // snapping.
        float nextXPosition = 0;
        for (Iterator<Actor> i = pages.iterator(); i.hasNext(); ) {
            Actor actor = i.next();
            if (actor == page) break;
            nextXPosition += actor.getWidth() + pageSpacing;
        }
        // ScrollPane.setScrollX clamps to the scroll range; the snap below then centres the
        // nearest page.
        setScrollX(nextXPosition);
        scrollToPage();
    }

    public void scrollToPage(int page) {
        SnapshotArray<Actor> pages = content.getChildren();
        // An index equal to the page count passes this check and scrolls to the end.
        if (pages.size == 0 || pages.size < page) return;
        float nextXPosition = 0;
        for (Iterator<Actor> i = pages.iterator(); i.hasNext(); ) {
            Actor actor = i.next();
            // Counts the requested index down, adding one page width plus spacing per step.
            if (page == 0) break;
            nextXPosition += actor.getWidth() + pageSpacing;
            --page;
        }
        setScrollX(nextXPosition);
        scrollToPage();
    }

    @Override
    public void act(float delta) {
        // Scroll animations run faster than real time.
        super.act(delta * 2.5f);
        // The first frame with no motion after a gesture snaps; every frame during motion only
        // reports and highlights.
        if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
        } else if (isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
            submitCurrentPage();
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (content != null) {
            // content is null when super's constructor sets the size before initContent runs.
            for (Cell cell : content.getCells()) {
                // Every cell is set to the pane width, replacing the page widths given when the
                // pages were added.
                cell.width(getWidth());
            }
            content.invalidate();
            if (isAutoPadEnabled()) {
                fullRecalculatePadding();
            }
            refreshActorsPositionsToNumber();
        }
        // Culls children to the pane's own bounds.
        setCullingArea(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    /**
     * Applies to the defaults for future cells and to every existing cell, then invalidates so the
     * next layout uses it.
     */
    public void setPageSpacing(float pageSpacing) {
        this.pageSpacing = pageSpacing;
        if (content != null) {
            content.defaults().space(pageSpacing);
            for (Cell cell : content.getCells()) {
                cell.space(pageSpacing);
            }
            content.invalidate();
        }
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
    }

    public boolean isAutoPadEnabled() {
        return autoPadEnabled;
    }

    public void setAutoPadEnabled(boolean autoPadEnabled) {
        // A no-op when unchanged; otherwise recomputes the auto pads, or zeroes both pads when
        // turning off.
        if (this.autoPadEnabled == autoPadEnabled) return;
        this.autoPadEnabled = autoPadEnabled;
        fullRecalculatePadding();
    }

    /**
     * Manual pads are overwritten by the next auto-pad recalculation while auto-padding is on.
     */
    public void setLeftPad(float padding) {
        content.padLeft(padding);
    }

    public void setRightPad(float padding) {
        content.padRight(padding);
    }

    /**
     * Clears only the pages, keeping the Table as the pane's widget, so the next add sees an empty
     * pane.
     */
    @Override
    public void clearChildren() {
        content.clearChildren();
    }

    private void scrollToPage() {
        submitCurrentPage(true);
    }

    private void submitCurrentPage() {
        submitCurrentPage(false);
    }

    /**
     * Selects the page whose centre is closest to the viewport centre, highlights it and emits it.
     * When centrate is true, it also scrolls so that page is centred. Overscroll is handled first
     * and never recentres.
     */
    private void submitCurrentPage(boolean centrate) {
        float areaWidth = getWidth();
        final float halfWidth = areaWidth / 2f;
        final float xPosition = getScrollX();
        final float maxX = getMaxX();
        final Array<Actor> pages = content.getChildren();
        // With no pages there is nothing to select or emit.
        if (pages == null || pages.size == 0) return;
        // Overscroll before the start, or at or past the end of a non-zero scroll range, reports
        // and highlights the edge page.
        if ((maxX > 0 && xPosition >= maxX) || xPosition < 0) {
            if (pages.size > 0) {
                onPageScrolled.onNext(xPosition < 0 ? pages.first() : pages.get(pages.size - 1));
            }
            for (Actor actor : pages) {
                Color c = actor.getColor();
                c.a = unselectedAlpha;
                actor.setColor(c);
            }
            Actor edgePage = xPosition < 0 ? pages.first() : pages.get(pages.size - 1);
            Color c = edgePage.getColor();
            c.a = 1f;
            edgePage.setColor(c);
            return;
        }
        if (pages.size > 0) {
            float nominatedXPos = 0;
            float nominatedWidth = 0;
            float nominatedRatio = 0;
            boolean wasChanged = false;

            for (Actor actor : pages) {
                Color c = actor.getColor();
                c.a = unselectedAlpha;
                actor.setColor(c);
                float actorXPos = actor.getX();
                float actorWidth = actor.getWidth();
                // Distance from the viewport centre to the page centre. Example: scroll 0 and
                // width 800 give a centre of 400; a page at x 100 with width 600 also has centre
                // 400, giving 0.
                float currRatio = Math.abs((xPosition + halfWidth) - (actorXPos + actorWidth / 2f));
                // The first page is always nominated; ties keep the earlier page because the
                // comparison is strict.
                if (!wasChanged || currRatio < nominatedRatio) {
                    nominatedRatio = currRatio;
                    wasChanged = true;
                    nominatedXPos = actorXPos;
                    nominatedWidth = actorWidth;
                }
            }

            // Example: nominated x 750, width 600, area 800 gives 750 - 100 = 650, clamped to [0,
            // maxX].
            float centeredPos = MathUtils.clamp(nominatedXPos - (areaWidth - nominatedWidth) / 2f, 0f, maxX);

            if (centrate) setScrollX(centeredPos);
            // The emitted page is looked up through the offset map at the centred position, not
            // taken from the nominated geometry.
            Actor nominatedReal = findNearestPageToX(centeredPos, pages);
            Color c = nominatedReal.getColor();
            c.a = 1f;
            nominatedReal.setColor(c);
            onPageScrolled.onNext(nominatedReal);
        }
    }

    /**
     * With auto-padding on, pads from the first and last pages, or zeroes both pads if there are
     * none; with it off, zeroes both.
     */
    private void fullRecalculatePadding() {
        if (isAutoPadEnabled()) {
            Array<Actor> pages = content.getChildren();
            if (pages.size > 0) {
                recalcLeftPad(pages.get(0));
                recalcRightPad(pages.get(pages.size - 1));
            } else {
                resetPadding();
            }
        } else {
            resetPadding();
        }
    }

    private void recalcLeftPad(Actor actor) {
        // Half the spare width. Example: pane 800 and page 600 give 100; the result is negative
        // when the page is wider than the pane.
        setLeftPad((getWidth() - actor.getWidth()) / 2f);
    }

    private void recalcRightPad(Actor actor) {
        setRightPad((getWidth() - actor.getWidth()) / 2f);
    }

    private void resetPadding() {
        setLeftPad(0);
        setRightPad(0);
    }

    private Actor findNearestPageToX(float x) {
        return findNearestPageToX(x, getPages());
    }

    private Actor findNearestPageToX(float x, Array<Actor> pages) {
        Actor returnValue;
        int fallbackPos = 0;
        int pagePos;
        // An exact key match picks that page directly.
        if (actorsPositionsToNumber.containsKey(x)) {
            pagePos = actorsPositionsToNumber.get(x);
        } else {
            Map.Entry<Float, Integer> ceilingEntry = actorsPositionsToNumber.ceilingEntry(x);
            Map.Entry<Float, Integer> floorEntry = actorsPositionsToNumber.floorEntry(x);
            if (ceilingEntry != null && floorEntry != null) {
                // When both neighbours are equally distant, the floor entry wins because the
                // comparison is strict.
                pagePos = Math.abs(x - ceilingEntry.getKey()) < Math.abs(x - floorEntry.getKey()) ?
                        ceilingEntry.getValue() :
                        floorEntry.getValue();
            } else {
                // With only one neighbour that one is used; with an empty map, index 0.
                pagePos = ceilingEntry != null ? ceilingEntry.getValue() : floorEntry != null ? floorEntry.getValue() : fallbackPos;
            }
        }
        returnValue = pages.get(pagePos);
        return returnValue;
    }
}
