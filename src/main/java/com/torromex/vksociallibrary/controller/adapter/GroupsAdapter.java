/*
 * Lists group cards: the game group id first, then any other configured group ids in order, read
 * once from VkSocialManager's base input at construction. Each bound card receives this adapter,
 * so network problems it reports can be forwarded to the owning fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.card.CardGroup;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<CardGroup> {

    private List<Long> groupsId = new ArrayList<>();

    private FragmentGroups fragmentGroups;

    public GroupsAdapter(FragmentGroups fragmentGroups) {
        this.fragmentGroups = fragmentGroups;
        groupsId.clear();
        // getVkBaseInput() must already be set, because its result is dereferenced here. A null
        // other-groups array leaves the game group as the only entry.
        groupsId.add(VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup());
        if (VkSocialManager.getInstance().getVkBaseInput().getOtherGroups() != null)
            for (int i = 0; i < VkSocialManager.getInstance().getVkBaseInput().getOtherGroups().length; i++)
                groupsId.add(VkSocialManager.getInstance().getVkBaseInput().getOtherGroups()[i]);
        notifyDataSetChanged();
    }

    @Override
    public CardGroup onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_group, parent, false);
        return new CardGroup(v);
    }

    @Override
    public void onBindViewHolder(CardGroup holder, int position) {
        holder.setGroupsAdapter(this);
        holder.setGroupId(groupsId.get(position));
    }

    @Override
    public int getItemCount() {
        return groupsId.size();
    }

    /**
     * Rebinds every card with the same ids; the list itself is never rebuilt after construction.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    public void processProblemInternet() {
        fragmentGroups.processProblemInternet();
    }
}
