/*
 * Lists settings cards, one per group id plus a trailing card bound with a null id, built on the
 * first updateAll from VkSocialManager's base input. Later updateAll calls only rebind the cards,
 * at most once every 3000 ms. processProblemInternet clears that limit and forwards the report to
 * the owning fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.card.CardSettings;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<CardSettings> {

    private static final String LOG_TAG = SettingsAdapter.class.getSimpleName();

    private List<Long> items = new ArrayList<>();

    private FragmentSettings fragmentSettings;

    private long timeLastUpdate;

    private static final long TIME_BETWEEN_UPDATE = 3000;

    public SettingsAdapter(FragmentSettings fragmentSettings) {
        this.fragmentSettings = fragmentSettings;
    }

    @Override
    public CardSettings onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_settings, parent, false);
        return new CardSettings(v);
    }

    @Override
    public void onBindViewHolder(CardSettings holder, int position) {
        holder.setSettingsAdapter(this);
        // The trailing null entry passes a null group id to its card; every other entry passes its
        // own id.
        if (items.get(position) == null)
            holder.setIdGroup(null);
        else
            holder.setIdGroup(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateAll() {
        // The list is built only while empty, so repeated calls never duplicate entries. For
        // example, game group 10 with others {20, 30} gives [10, 20, 30, null], which is four
        // cards.
        if (items.isEmpty()) {
            items.add(VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup());
            if (VkSocialManager.getInstance().getVkBaseInput().getOtherGroups() != null)
                for (int i = 0; i < VkSocialManager.getInstance().getVkBaseInput().getOtherGroups().length; i++)
                    items.add(VkSocialManager.getInstance().getVkBaseInput().getOtherGroups()[i]);
            items.add(null);
        }
        // Strictly more than 3000 ms must pass; the first call passes because timeLastUpdate
        // starts at 0.
        if (System.currentTimeMillis() - timeLastUpdate > TIME_BETWEEN_UPDATE) {
            timeLastUpdate = System.currentTimeMillis();
            notifyDataSetChanged();
        }
    }

    public void processProblemInternet() {
        // Zeroing the stamp makes the next updateAll rebind at once.
        timeLastUpdate = 0;
        fragmentSettings.processProblemInternet();
    }
}
