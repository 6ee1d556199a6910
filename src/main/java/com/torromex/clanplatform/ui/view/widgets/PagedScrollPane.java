/*
 * Horizontal scroll pane whose pages sit in one row of a Table and snap so that one page is
 * current. Adding pages, resizing and refreshing rebuild a sorted map from each page's centring
 * scroll X to its index, and getCurrentPage and the snap use this map to pick the nearest page.
 * While the user pans, drags or flings, act highlights the nearest page each frame, and when the
 * motion stops it snaps once. The current page is made fully opaque, the others take
 * unselectedAlpha, and each change is pushed to a BehaviorSubject. Optional auto padding lets the
 * first and last pages be centred.
 */
package com.torromex.clanplatform.ui.view.widgets;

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

import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class PagedScrollPane extends ImprovedScrollPane {

    private static final String LOG_TAG = PagedScrollPane.class.getSimpleName();

    private Table content;
    /**
     * Set while the user is moving the pane, so act can find the frame in which all motion ends
     * and snap exactly once.
     */
    private boolean wasPanDragFling = false;
    private boolean autoPadEnabled = false;

    /**
     * Space between table cells; it reaches new cells through the table defaults and existing
     * cells through setPageSpacing.
     */
    private float pageSpacing = 50f;

    private float actSpeedMultiplier = 1f;
    private float unselectedAlpha = 1f;
    /**
     * Chooses how the snap lines up the nearest page: its centre, its left edge after the left
     * pad, or its right edge with the right pad; any other value centres it.
     */
    private int elementAlignment = Align.center;

    /**
     * Keyed by clamped scroll X and kept sorted, so floor and ceiling lookups find the closest
     * page. It must be rebuilt whenever page positions change.
     */
    private TreeMap< Float, Integer > actorsPositionsToNumber = new TreeMap<>();

    /**
     * A BehaviorSubject keeps the last page, so a new subscriber receives the current page at
     * once.
     */
    private BehaviorSubject< Actor > onPageScrolled = BehaviorSubject.create();

    public PagedScrollPane() {
        super(null);
        initContent();
    }

    /**
     * The widget argument is not used; the pane's widget is always its own page table.
     */
    public PagedScrollPane(Actor widget, ScrollPane.ScrollPaneStyle style) {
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
     * Emits the page that becomes current when pages are added, scrolled or snapped.
     */
    public Observable< Actor > getPageScrolledEvent() {
        return onPageScrolled;
    }

    private void initContent() {
        content = new Table();
        content.defaults().space(pageSpacing);
        setWidget(content);
    }

    /**
     * Each page's cell takes the page's own size and is bottom-aligned, and a tap on the page
     * scrolls to it. With auto padding, the left pad is set only when the pane was empty before
     * this call, while the right pad is always set from the new last page.
     */
    public void addPages(Actor... pages) {
        final boolean wasEmpty = content.getChildren().size == 0;

        for(Actor page : pages) {
            content.add(page).expandY().fillY().width(page.getWidth()).height(page.getHeight()).align(Align.bottom);

            // The first page added to an empty pane (a new or a cleared one) becomes the current
            // page; later adds don't emit.
            if(content.getChildren().size == 1) onPageScrolled.onNext(page);

            page.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    scrollToPage(page);
                }
            });
        }

        if(isAutoPadEnabled()) {
            if(wasEmpty && content.getChildren().size > 0) // alignment for first page
                recalcLeftPad(content.getChildren().first());

            // alignment for last page
            recalcRightPad(content.getChildren().get(content.getChildren().size-1));
        }

        refreshActorsPositionsToNumber();
    }

    /**
     * Same as addPages for a single page, except that a click, rather than a gesture tap, scrolls
     * to it.
     */
    public void addPage(Actor page) {

        content.add(page).expandY().fillY().width(page.getWidth()).height(page.getHeight()).align(Align.bottom);

        if(content.getChildren().size == 1) onPageScrolled.onNext(page);

        page.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                scrollToPage(page);
            }
        });

        if(isAutoPadEnabled()) {
            if(content.getChildren().size == 1)
                recalcLeftPad(page);

            recalcRightPad(page);
        }

        refreshActorsPositionsToNumber();
    }

    private void refreshActorsPositionsToNumber() {
        // Lays the table out first so that the page X positions are current before they are read.
        validate();

        SnapshotArray<Actor> pages = content.getChildren();
        actorsPositionsToNumber.clear();

        int index = 0;
        for(Actor page : pages) {
            // Scroll X that would centre the page, clamped to the scroll range; e.g. pane 400,
            // page 200 at X 300 gives 200. Pages clamped to the same key keep the first page's
            // entry.
            float clamped = MathUtils.clamp(page.getX() - (getWidth()-page.getWidth())/2f, 0f, getMaxX());
            if(!actorsPositionsToNumber.containsKey(clamped))
                actorsPositionsToNumber.put(clamped, index);
            index++;
        }
    }

    public SnapshotArray<Actor> getPages() {
        return content.getChildren();
    }

    public Actor getCurrentPage() {
        // The map lookup returns the page whose centring scroll position is closest to the current
        // scroll X.
        return findNearestPageToX(getScrollX());
    }

    /**
     * Returns true only when the scroll made a different page current; on the last page, or when
     * clamping keeps the same page, it returns false.
     */
    public boolean scrollToNextPage() {
        Actor currentPage = getCurrentPage();

        int i = 0;
        for(Actor page : content.getChildren()) {
            if (i > content.getChildren().size - 1) break;

            if (currentPage == page) {
                scrollToPage(i + 1);

                if (currentPage != getCurrentPage())
                    return true;
                else
                    break;
            } else
                i++;
        }
        return false;
    }

    /**
     * Returns false on the first page or when the current page is not found; otherwise it scrolls
     * back one page and returns true without checking the result.
     */
    public boolean scrollToPrevPage() {
        Actor currentPage = getCurrentPage();

        int i = 0;
        for(Actor page : content.getChildren()) {
            if (currentPage == page && i != 0) {
                scrollToPage(i-1);
                return true;
            } else
                i++;
        }
        return false;
    }

    /**
     * Does nothing for a page that is not in the pane. It sets the scroll X that centres the page
     * and then snaps, which clamps that X and applies the alignment rule.
     */
    public void scrollToPage(Actor page) {
        SnapshotArray<Actor> pages = content.getChildren();

        if(pages.contains(page, true)) {
            float actorX = 0;

            for(Actor tablePage : pages) {
                if (tablePage == page) {
                    actorX = tablePage.getX() - (getWidth() - tablePage.getWidth())/2f;
                    break;
                } else
                    actorX += 1.5f * tablePage.getWidth();
            }

            setScrollX(actorX);
            scrollToPage();
        }
    }

    /**
     * Pages are counted from zero, and an empty pane or a number greater than the count does
     * nothing. The raw X set here is corrected by the snap that follows.
     */
    public void scrollToPage(int pageNumber) {
        SnapshotArray< Actor > pages = content.getChildren();

        if(pages.size == 0) return;
        if(pages.size < pageNumber) return;

        float actorX = 0;

        for(Actor tablePage : pages) {
            if (pageNumber == 0) {
                actorX = tablePage.getX() - (getWidth() - tablePage.getWidth())/2f;
                break;
            } else {
                actorX += 1.5f * tablePage.getWidth();
                pageNumber--;
            }
        }

        setScrollX(actorX);
        scrollToPage();
    }

    @Override
    public void act(float delta) {
        // The multiplier scales the time step, so scroll animation and flings run faster or
        // slower.
        super.act(actSpeedMultiplier * delta);

        // In the first frame with no pan, drag or fling after one, the pane snaps; during motion
        // the highlight follows the nearest page without moving the scroll.
        if(wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
        } else if(isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
            submitCurrentPage();
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        // content is null until initContent runs after the super constructor, so a resize made
        // from inside the super constructor skips the page work.
        if(content != null) {
            for(Cell cell : content.getCells()) {
                // Every page cell is stretched to the pane's width.
                cell.width(width);
            }

            content.invalidate();

            if(isAutoPadEnabled()) {
                // Pads follow the pages' new widths, so the pages are laid out first.
                validate();
                fullRecalculatePadding();
                content.invalidateHierarchy();
            }
            refreshActorsPositionsToNumber();
        }

        setCullingArea(new Rectangle(0, 0, getWidth(), getHeight()));
    }

    public void setPageSpacing(float pageSpacing) {
        this.pageSpacing = pageSpacing;

        if(content != null) {
            content.defaults().space(pageSpacing);

            for(Cell cell : content.getCells()) {
                cell.space(pageSpacing);
            }

            content.invalidate();
        }
    }

    public void setUnselectedAlpha(float alpha) {
        unselectedAlpha = alpha;
    }

    public boolean isAutoPadEnabled() {
        return autoPadEnabled;
    }

    public void setAutoPadEnabled(boolean value) {
        if(autoPadEnabled != value) {
            autoPadEnabled = value;

            // Turning auto padding off sets both pads to zero, and turning it on centres the edge
            // pages at once.
            fullRecalculatePadding();
        }
    }

    public void setLeftPad(float value) {
        content.padLeft(value);
    }

    public void setRightPad(float value) {
        content.padRight(value);
    }

    public void setActSpeedMultiplier(float value) {
        // Clamped to 0.1..3, so 5 becomes 3 and 0 becomes 0.1, which stops the pane from freezing.
        actSpeedMultiplier = MathUtils.clamp(value, 0.1f, 3f);
    }

    public void setElementAlignment(int alignment) {
        elementAlignment = alignment;
    }

    /**
     * Snaps the scroll position to the nearest page.
     */
    private void scrollToPage(){
        submitCurrentPage(true);
    }

    /**
     * Updates the active page without moving the scroll position.
     */
    private void submitCurrentPage(){
        submitCurrentPage(false);
    }

    private void submitCurrentPage(boolean scrollToPage) {
        final float w = this.getWidth();
        final float centerW = w / 2;
        final float currentX = this.getScrollX();

        final float maxX = getMaxX();

        final Array<Actor> pages = content.getChildren();
        // With no pages, nothing is emitted and nothing is snapped.
        if(pages == null || pages.size == 0) return;

        // Before the start, or at or beyond the end of a non-zero scroll range, the edge page is
        // emitted without snapping and made opaque.
        if((maxX > 0 && currentX >= maxX) || currentX < 0) {
            if(pages.size > 0) {
                if (currentX < 0)
                    onPageScrolled.onNext(pages.first());
                else
                    onPageScrolled.onNext(pages.get(pages.size - 1));
            }

            for(Actor a : pages) {
                Color color = a.getColor();
                color.a = unselectedAlpha;
                a.setColor(color);
            }

            Actor edgePage = currentX < 0 ? pages.first() : pages.get(pages.size - 1);
            Color color = edgePage.getColor();
            color.a = 1f;
            edgePage.setColor(color);

            return;
        }

        final float leftPad = content.getPadLeft();
        float resultX = 0;

        if(pages.size > 0){
            boolean firstValue = false;
            float prevValue = 0;
            float nearestActorWidth = 0;

            for(Actor a : pages){
                a.setColor(a.getColor().r, a.getColor().g, a.getColor().b, unselectedAlpha);

                final float actorX = a.getX();
                final float actorWidth = a.getWidth();

                final float actorCenterX = actorX + (actorWidth / 2);
                // This is the distance from the viewport centre to the page centre. Only a
                // strictly smaller distance replaces the best page, so a tie keeps the earlier
                // page.
                final float distance = Math.abs(currentX + centerW - actorCenterX);

                if(!firstValue || distance < prevValue){
                    firstValue = true;
                    prevValue = distance;
                    resultX = actorX;
                    nearestActorWidth = actorWidth;
                }
            }

            switch (elementAlignment){
                case Align.center:
                    // Centre: for example, a 400-wide pane and a nearest page at X 300 that is 200
                    // wide give 300 − 100 = 200, which is then clamped to 0..maxX.
                    resultX = MathUtils.clamp(resultX - (w - nearestActorWidth) / 2, 0, maxX);
                    break;

                case Align.left:
                    // Left: lines the page's left edge up with the table's left pad.
                    resultX = MathUtils.clamp(resultX - leftPad, 0, maxX);
                    break;

                case Align.right:
                    // Right: gives the scroll X that puts the page's right edge at the viewport's
                    // right edge, then adds the right pad.
                    resultX = MathUtils.clamp(resultX - (w - nearestActorWidth) + content.getPadRight(), 0, maxX);
                    break;

                default:
                    resultX = MathUtils.clamp(resultX - (w - nearestActorWidth) / 2, 0, maxX);
                    break;
            }

            if(scrollToPage) {
                setScrollX(resultX);
            }

            // The emitted page is looked up from the clamped X in the map, not taken from the loop
            // above.
            final Actor resultActor = findNearestPageToX(resultX, pages);

            Color color = resultActor.getColor();
            color.a = 1;
            resultActor.setColor(color);

            onPageScrolled.onNext(resultActor);
        }
    }

    private void fullRecalculatePadding() {
        if(isAutoPadEnabled()) {
            Array< Actor > pages = content.getChildren();

            if(pages.size > 0) {
                recalcLeftPad(pages.get(0));
                recalcRightPad(pages.get(pages.size-1));
            } else
                resetPadding();
        } else
            resetPadding();
    }

    private void recalcLeftPad(Actor page) {
        // Half the free width: a 400-wide pane and a 200-wide page give 100, so the edge page can
        // sit in the centre.
        setLeftPad((getWidth() - page.getWidth())/2f);
    }

    private void recalcRightPad(Actor page) {
        setRightPad((getWidth() - page.getWidth())/2f);
    }

    private void resetPadding() {
        setLeftPad(0);
        setRightPad(0);
    }

    private Actor findNearestPageToX(float x) {
        return findNearestPageToX(x, getPages());
    }

    /**
     * An exact key wins; otherwise the nearer of the floor and ceiling entries is used, and a tie
     * goes to the floor. For example, keys 0 and 200 with x 120 give distances 80 and 120, so the
     * page at 200 is chosen. With an empty map, index 0 is used.
     */
    private Actor findNearestPageToX(float x, Array< Actor > pages) {
        Actor result;

        if(actorsPositionsToNumber.containsKey(x))
            result = pages.get(actorsPositionsToNumber.get(x));
        else {
            Map.Entry< Float, Integer > ceiling = actorsPositionsToNumber.ceilingEntry(x);
            Map.Entry< Float, Integer > floor = actorsPositionsToNumber.floorEntry(x);

            int pageNumber = 0;

            if(ceiling != null && floor != null) {
                if(Math.abs(x - ceiling.getKey()) < Math.abs(x - floor.getKey()))
                    pageNumber = ceiling.getValue();
                else
                    pageNumber = floor.getValue();
            } else if(ceiling != null) {
                pageNumber = ceiling.getValue();
            } else if(floor != null) {
                pageNumber = floor.getValue();
            }

            result = pages.get(pageNumber);
        }

        return result;
    }

    @Override
    public void clearChildren() {
        // Removes the pages from the table but keeps the table as the widget, so the next add sees
        // an empty pane and emits its first page. The position map stays as it is until that add
        // refreshes it.
        content.clearChildren();
    }
}
