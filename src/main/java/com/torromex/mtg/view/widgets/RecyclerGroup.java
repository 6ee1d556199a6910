/*
 * Keeps a vertical list of adapter-supplied item actors stacked bottom-up, with only the items
 * near the parent's visible area attached. Setting an adapter or moving the group flags an update
 * that act() runs. The update adds items below and above the shown range, then releases those that
 * leave a band extending the scaled EXTRA_OFFSET past the parent. Released holders go into
 * per-type free queues for reuse. showingViews maps item index to holder, while firstItemIndex and
 * amountShowingItems track the shown range. After adding or trimming above, the group relays
 * itself out and passes the content height change to its parent, which must be a
 * RecyclerTowerView.
 */
package com.torromex.mtg.view.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.RecyclerTowerView;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.mtg.model.MTGPlatform;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RecyclerGroup extends Group {

    private static final String LOG_TAG = "RecyclerGroup";

    /**
     * Margin in unscaled units that scaleHelper converts and adds above and below the parent,
     * forming the band used by isShowing, isAbove and isUnder.
     */
    private static final float EXTRA_OFFSET = 600f;

    /**
     * When false, moving the group does not schedule a view update.
     */
    public boolean canUpdate = true;

    /**
     * Sorted by item index, so firstEntry and lastKey give the lowest and highest shown items.
     */
    private TreeMap<Integer, ViewHolder> showingViews = new TreeMap<>();
    /**
     * One queue per view type, created in resetViews from the adapter's type list.
     */
    private Map<Integer, Queue<ViewHolder>> freeViews = new HashMap<>();

    private Adapter adapter;

    private int firstItemIndex = 0;

    private int amountShowingItems = -1;

    private IScaleHelper scaleHelper;

    /**
     * Set by setAdapter, resetViews and positionChanged; cleared at the end of updateViews.
     */
    private boolean needUpdate = false;

    public RecyclerGroup() {
        super();
        // The scale helper is fetched once and used to scale EXTRA_OFFSET.
        scaleHelper = MTGPlatform
                .getInstance()
                .getResourceManager()
                .getHelperProvider()
                .getScaleHelper();
    }

    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter may not be null");
        }
        this.adapter = adapter;
        // The adapter is assigned first because resetViews builds the free queues from its type
        // list.
        resetViews();
        amountShowingItems = adapter.getItemCount();
        needUpdate = true;
    }

    /**
     * Index of the first on-screen item divided by the item count, clamped to [0, 1]. Example:
     * item 25 of 100 gives 0.25; if nothing is on screen the index stays 0.
     */
    public float getScrollPercent() {
        int firstShowingActorIndex = 0;
        float allItemCount = adapter.getItemCount();
        // Walks holders in ascending index, so the first hit is the lowest visible item.
        for (Map.Entry<Integer, ViewHolder> entry : showingViews.entrySet()) {
            ViewHolder holder = entry.getValue();
            if (isOnScreen(holder.actor)) {
                firstShowingActorIndex = entry.getKey();
                break;
            }
        }
        return MathUtils.clamp(((float) firstShowingActorIndex) / allItemCount, 0, 1f);
    }

    /**
     * Strict viewport test without the extra margin; an actor just touching the top or bottom edge
     * also counts.
     */
    private boolean isOnScreen(Actor actor) {
        Group group = getParent();
        if (group != null && actor != null) {
            if (actor.getParent() != this) return false;
        } else {
            return false;
        }
        Group parent = getParent();
        if (isAbove(actor) || isUnder(actor)) {
            return false;
        }
        // The parent's corners are converted into this group's coordinates so they can be compared
        // with child positions.
        Vector2 min = parentToLocalCoordinates(new Vector2(0, 0));
        Vector2 max = parentToLocalCoordinates(new Vector2(parent.getWidth(), parent.getHeight()));

        Rectangle actorRectangle = new Rectangle(
                actor.getX(),
                actor.getY(),
                actor.getWidth(),
                actor.getHeight());

        Rectangle groupRectangle = new Rectangle(min.x, min.y, max.x - min.x, max.y - min.y);

        boolean isInside = groupRectangle.contains(actorRectangle);
        boolean isIntersected = groupRectangle.overlaps(actorRectangle);
        boolean isNearBuffer = false;

        // Rectangle.overlaps ignores rectangles that only share an edge, so exact vertical contact
        // is checked separately.
        if (groupRectangle.y + groupRectangle.height == actorRectangle.y ||
                actorRectangle.y + actorRectangle.height == groupRectangle.y) {
            isNearBuffer = true;
        }

        return isInside || isIntersected || isNearBuffer;
    }

    /**
     * Same test as isOnScreen, but against the band widened by the scaled EXTRA_OFFSET.
     */
    private boolean isShowing(Actor actor) {
        Group group = getParent();
        if (group != null && actor != null) {
            if (actor.getParent() != this) return false;
        } else {
            return false;
        }
        Group parent = getParent();
        if (isAbove(actor) || isUnder(actor)) {
            return false;
        }
        Vector2 min = parentToLocalCoordinates(new Vector2(0, -scaleHelper.scale(EXTRA_OFFSET)));
        Vector2 max = parentToLocalCoordinates(new Vector2(parent.getWidth(), parent.getHeight() + scaleHelper.scale(EXTRA_OFFSET)));

        Rectangle actorRectangle = new Rectangle(
                actor.getX(),
                actor.getY(),
                actor.getWidth(),
                actor.getHeight());

        Rectangle groupRectangle = new Rectangle(min.x, min.y, max.x - min.x, max.y - min.y);

        boolean isInside = groupRectangle.contains(actorRectangle);
        boolean isIntersected = groupRectangle.overlaps(actorRectangle);
        boolean isNearBuffer = false;

        if (groupRectangle.y + groupRectangle.height == actorRectangle.y ||
                actorRectangle.y + actorRectangle.height == groupRectangle.y) {
            isNearBuffer = true;
        }

        return isInside || isIntersected || isNearBuffer;
    }

    /**
     * True when the actor's bottom lies above the parent's top edge, with no margin.
     */
    private boolean isAboveScreen(Actor actor) {
        Group group = getParent();
        if (group != null && actor != null) {
            if (actor.getParent() != this) return false;
        } else {
            return false;
        }
        Group parent = getParent();
        Vector2 max = parentToLocalCoordinates(new Vector2(parent.getWidth(), parent.getHeight()));

        return actor.getY() > max.y;
    }

    /**
     * True when the actor's bottom lies above the widened band.
     */
    private boolean isAbove(Actor actor) {
        Group group = getParent();
        if (group != null && actor != null) {
            if (actor.getParent() != this) return false;
        } else {
            return false;
        }
        Group parent = getParent();
        Vector2 max = parentToLocalCoordinates(new Vector2(parent.getWidth(), parent.getHeight() + scaleHelper.scale(EXTRA_OFFSET)));

        return actor.getY() > max.y;
    }

    /**
     * True when the actor's top lies below the widened band.
     */
    private boolean isUnder(Actor actor) {
        Group group = getParent();
        if (group != null && actor != null) {
            if (actor.getParent() != this) return false;
        } else {
            return false;
        }
        Vector2 min = parentToLocalCoordinates(new Vector2(0, -scaleHelper.scale(EXTRA_OFFSET)));
        return actor.getTop() < min.y;
    }

    private boolean isUnderScreen(Actor actor) {
        Group group = getParent();
        if (group != null && actor != null && actor.getParent() == this) {
            Vector2 min = parentToLocalCoordinates(new Vector2(0, 0));
            return actor.getTop() < min.y;
        } else {
            return false;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!needUpdate) {
            return;
        }
        updateViews();
    }

    /**
     * Fills in items with indices below firstItemIndex, each one placed under the last. It stops
     * once an item falls under the band, and returns at once if nothing is shown or the lowest
     * shown item is already under.
     */
    private void addUnderViews() {
        int firstItemIndex = this.firstItemIndex;
        if (showingViews.firstEntry() == null || isUnder(showingViews.firstEntry().getValue().actor)) {
            return;
        }

        float currY = 0f;
        for (int i = firstItemIndex - 1; i >= 0; i--) {
            Integer key = i;
            ViewHolder holder = showingViews.get(key);
            if (holder == null) {
                holder = getViewHolderForType(adapter.getItemViewType(i));
                // Inserting at child 0 keeps child order equal to index order, which layout relies
                // on when stacking.
                addActorAt(0, holder.actor);
                // Provisional y only; layout in addAboveViews repositions every child.
                holder.actor.setY(currY);
                currY -= holder.actor.getHeight();
                showingViews.put(key, holder);
                adapter.bindViewHolder(holder, key);
                if (this.firstItemIndex > 0) {
                    this.firstItemIndex--;
                }
            }
            if (isUnder(holder.actor)) {
                break;
            }
        }
    }

    /**
     * Walks up from firstItemIndex, creating holders for missing items, and stops after the first
     * item above the band.
     */
    private void addAboveViews() {
        int firstItemIndex = this.firstItemIndex;
        float currY = 0f;

        float scrollBackDelta = 0;
        for (int i = firstItemIndex; i < adapter.getItemCount(); i++) {
            Integer newItemIndex = i;
            ViewHolder holder = showingViews.get(newItemIndex);
            if (holder == null) {
                holder = getViewHolderForType(adapter.getItemViewType(i));
                addActor(holder.actor);
                holder.actor.setY(currY);
                currY += holder.actor.getHeight();
                showingViews.put(newItemIndex, holder);
                adapter.bindViewHolder(holder, newItemIndex);
                // Height of newly created items is summed and passed to the parent after relayout.
                scrollBackDelta += holder.actor.getHeight();
            } else {
                if (isShowing(holder.actor)) {
                    currY += holder.actor.getHeight();
                }
            }
            if (isAbove(holder.actor)) {
                break;
            }
        }
        amountShowingItems = showingViews.size();
        layout();
        ((RecyclerTowerView) getParent()).update(scrollBackDelta);
    }

    private void removeUnderViews() {
        // Example: with first index 3, if item 4 is under the band, the lowest holder (3) is
        // released and firstItemIndex becomes 4; the walk stops at the first item that is not
        // under.
        for (int i = firstItemIndex + 1; i < firstItemIndex + amountShowingItems; i++) {
            Integer key = i;
            ViewHolder holder = showingViews.get(key);
            if (holder == null || !isUnder(holder.actor)) {
                break;
            }
            // Releases the lowest shown holder, not the one at i.
            releaseViewHolder(showingViews.firstEntry().getValue());
            firstItemIndex = holder.position;
        }
    }

    private void removeAboveViews() {
        float scrollBackDelta = 0;
        // lastKey throws on an empty map, so an empty map starts at firstItemIndex and trims
        // nothing.
        Integer itemIndex = showingViews.isEmpty() ? firstItemIndex : showingViews.lastKey();
        // Never trims the first item; stops at the first item not above the band.
        while (itemIndex > firstItemIndex) {
            ViewHolder holder = showingViews.get(itemIndex);
            if (holder == null || !isAbove(holder.actor)) {
                break;
            }
            // Negative delta: height removed from the top.
            scrollBackDelta -= holder.actor.getHeight();
            releaseViewHolder(holder);
            amountShowingItems--;
            itemIndex--;
        }
        layout();
        ((RecyclerTowerView) getParent()).update(scrollBackDelta);
    }

    public void updateViews() {
        if (adapter == null) {
            return;
        }
        // Additions run before removals so the range is extended first, then trimmed at both ends.
        amountShowingItems = adapter.getItemCount();
        addUnderViews();
        addAboveViews();
        removeUnderViews();
        removeAboveViews();
        needUpdate = false;
    }

    private ViewHolder getViewHolderForType(int type) {
        // A released holder of the same type is reused before the adapter creates one; the type
        // must be in getTypeList, since queues exist only for those.
        if (!freeViews.get(type).isEmpty()) {
            return freeViews.get(type).poll();
        }
        return adapter.createViewHolder(this, type);
    }

    private void releaseViewHolder(ViewHolder holder) {
        if (holder == null) return;
        // Ignores holders no longer shown, so a holder is never queued twice.
        if (!showingViews.containsKey(holder.position)) return;

        showingViews.remove(holder.position);
        holder.actor.remove();
        // The queue is picked from the adapter's type for the actor, not from holder.viewType.
        int type = adapter.getItemViewType(holder.actor);
        freeViews.get(type).add(holder);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Any move of the group schedules a refresh of the shown items on the next act.
        if (canUpdate) needUpdate = true;
    }

    /**
     * Drops all shown and queued holders, makes empty queues for the current adapter's types, and
     * removes every child.
     */
    public void resetViews() {
        showingViews.clear();
        freeViews.clear();

        if (adapter != null) {
            int[] currTypeList = adapter.getTypeList();
            for (int type : currTypeList) {
                freeViews.put(type, new LinkedBlockingQueue<ViewHolder>());
            }
        }

        firstItemIndex = 0;
        amountShowingItems = 0;
        clearChildren();
        needUpdate = true;
    }

    private void layout() {
        // Stacks children bottom-up, centred horizontally.
        float currentY = 0;
        for (Actor actor : getChildren()) {
            actor.setPosition(getWidth() / 2, currentY, Align.bottom);
            currentY = actor.getTop();
        }
        // Height is at least the parent's height, even when items are fewer.
        setHeight(Math.max(currentY, getParent().getHeight()));
    }

    /**
     * Wraps one item actor; bindViewHolder sets position and createViewHolder sets viewType.
     */
    public static class ViewHolder {
        public final Actor actor;

        int position;
        int viewType;

        public ViewHolder(Actor actor) {
            if (actor == null) {
                throw new IllegalArgumentException("actor may not be null");
            }
            this.actor = actor;
        }

        /**
         * Always empty, so onBindViewHolder receives an empty payload list.
         */
        List<Object> getPayloads() {
            return Collections.emptyList();
        }

        void clearPayload() {

        }
    }

    /**
     * Supplies item count, view types and holders; RecyclerGroup calls only the final
     * createViewHolder and bindViewHolder wrappers.
     */
    public static abstract class Adapter<VH extends RecyclerGroup.ViewHolder> {

        public abstract VH onCreateViewHolder(RecyclerGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position, List<Object> payloads);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void onViewRecycled(VH holder) {}

        public abstract int getItemCount();

        /**
         * Single-type default; any value returned must appear in getTypeList.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Used when releasing a holder to choose its free queue.
         */
        public abstract int getItemViewType(Actor child);

        public abstract int[] getTypeList();

        /**
         * Records the type on the new holder after the subclass creates it.
         */
        public final VH createViewHolder (RecyclerGroup parent, int viewType) {
            final VH holder = onCreateViewHolder(parent, viewType);
            holder.viewType = viewType;
            return holder;
        }

        /**
         * Stores the item index before binding, since release and trimming read it.
         */
        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            onBindViewHolder(holder, position, holder.getPayloads());
            holder.clearPayload();
        }

    }
}
