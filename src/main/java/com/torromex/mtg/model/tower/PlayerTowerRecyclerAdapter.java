package com.torromex.mtg.model.tower;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.mtg.controller.TowerBaseController;
import com.torromex.mtg.model.MTGPlatform;
import com.torromex.mtg.view.tower.FloorBonusView;
import com.torromex.mtg.view.widgets.RecyclerGroup;

import java.util.List;

/**
 * Feeds the player's own tower to the recycler view: the basement, the floors, and above them the
 * next floor bonus the tower is building to.
 */
public class PlayerTowerRecyclerAdapter extends TowerRecyclerAdapter {
    static final int TYPE_BONUS = 2;

    private final FloorBonus nextBonus;

    public PlayerTowerRecyclerAdapter(List<Floor> floors, TowerBaseController basement) {
        super(floors, basement);
        nextBonus = MTGPlatform.getInstance().getTowerManager().getNextFloorBonus();
    }

    @Override
    public RecyclerGroup.ViewHolder onCreateViewHolder(RecyclerGroup parent, int viewType) {
        if (viewType == TYPE_BONUS) {
            return new RecyclerGroup.ViewHolder(new FloorBonusView());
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
        return super.getItemCount() + (nextBonus != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position > floors.size() ? TYPE_BONUS : super.getItemViewType(position);
    }

    @Override
    public int getItemViewType(Actor child) {
        return child instanceof FloorBonusView ? TYPE_BONUS : super.getItemViewType(child);
    }

    @Override
    public int[] getTypeList() {
        return new int[]{TYPE_BASEMENT, TYPE_FLOOR, TYPE_BONUS};
    }
}
