/*
 * Feeds a recycler a list of one basement item followed by one item per floor. Position 0 is the
 * basement controller's actor, and the same actor is wrapped each time a basement holder is
 * created; position n shows floors.get(n - 1) in a new FloorView. The recycler can ask for a type
 * by position or by an existing child, then creates and binds holders. Only floor holders are
 * bound, so the basement keeps whatever state it already has.
 */
package com.torromex.mtg.model.tower;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.mtg.controller.TowerBaseController;
import com.torromex.mtg.view.tower.FloorView;
import com.torromex.mtg.view.widgets.RecyclerGroup;

import java.util.List;

/**
 * Feeds a tower to the recycler view, from the bottom: the basement, then the floors.
 */
public class TowerRecyclerAdapter extends RecyclerGroup.Adapter<RecyclerGroup.ViewHolder> {
    static final int TYPE_BASEMENT = 0;
    static final int TYPE_FLOOR = 1;

    protected final List<Floor> floors;
    protected final TowerBaseController basement;

    public TowerRecyclerAdapter(List<Floor> floors, TowerBaseController basement) {
        this.floors = floors;
        this.basement = basement;
    }

    @Override
    public RecyclerGroup.ViewHolder onCreateViewHolder(RecyclerGroup parent, int viewType) {
        if (viewType == TYPE_BASEMENT) {
            return new RecyclerGroup.ViewHolder(basement);
        }
        return new RecyclerGroup.ViewHolder(new FloorView());
    }

    @Override
    public void onBindViewHolder(RecyclerGroup.ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerGroup.ViewHolder holder, int position) {
        // Position 1 is the first floor, so the index is shifted by one; position 3 binds
        // floors.get(2). The basement holder fails the instanceof test and is left untouched.
        if (holder.actor instanceof FloorView) {
            ((FloorView) holder.actor).setFloor(floors.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the basement; an empty floor list still gives a count of 1.
        return 1 + floors.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_BASEMENT : TYPE_FLOOR;
    }

    @Override
    public int getItemViewType(Actor child) {
        // An existing child is matched by identity with the basement actor; every other child
        // counts as a floor.
        return child == basement ? TYPE_BASEMENT : TYPE_FLOOR;
    }

    @Override
    public int[] getTypeList() {
        return new int[]{TYPE_BASEMENT, TYPE_FLOOR};
    }
}
