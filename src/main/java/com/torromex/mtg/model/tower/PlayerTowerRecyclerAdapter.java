package com.torromex.mtg.model.tower;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.mtg.controller.TowerBaseController;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.view.tower.FloorBonusView;
import com.torromex.mtg.view.widgets.RecyclerGroup;

import java.util.List;

/**
 * Feeds the player's own tower to the recycler view: the basement, the floors, above them the
 * next floor bonus the tower is building to, and at the top room for the screen's top row.
 */
public class PlayerTowerRecyclerAdapter extends TowerRecyclerAdapter {
    static final int TYPE_BONUS = 2;
    static final int TYPE_TOP = 3;
    /** Room above the tower for the screen's top row: the close button (10 + 54) and the coin panel (18 + 40). */
    private static final float TOP_ROOM = 64f;

    private final FloorBonus nextBonus;
    private final Actor top = new Actor();

    public PlayerTowerRecyclerAdapter(List<Floor> floors, TowerBaseController basement) {
        super(floors, basement);
        nextBonus = MTGPlatform.getInstance().getTowerManager().getNextFloorBonus();
        top.setHeight(MTGPlatform.getInstance().getScaleHelper().scale(TOP_ROOM));
    }

    @Override
    public RecyclerGroup.ViewHolder onCreateViewHolder(RecyclerGroup parent, int viewType) {
        if (viewType == TYPE_BONUS) {
            return new RecyclerGroup.ViewHolder(new FloorBonusView());
        }
        if (viewType == TYPE_TOP) {
            return new RecyclerGroup.ViewHolder(top);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerGroup.ViewHolder holder, int position) {
        if (holder.actor instanceof FloorBonusView) {
            ((FloorBonusView) holder.actor).setFloorBonus(nextBonus);
        } else if (holder.actor == basement) {
            Tower tower = MTGPlatform.getInstance().getTowerManager().getState().getTower();
            if (tower != null) {
                basement.refresh(tower);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (nextBonus != null ? 1 : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_TOP : position > floors.size() ? TYPE_BONUS : super.getItemViewType(position);
    }

    @Override
    public int getItemViewType(Actor child) {
        return child == top ? TYPE_TOP : child instanceof FloorBonusView ? TYPE_BONUS : super.getItemViewType(child);
    }

    @Override
    public int[] getTypeList() {
        return new int[]{TYPE_BASEMENT, TYPE_FLOOR, TYPE_BONUS, TYPE_TOP};
    }
}
