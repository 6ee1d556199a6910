/*
 * Lists cards for inviting friends. Three fixed slots come first (share, game group, and a slot
 * that shows an info card until friends arrive), followed by friends loaded in batches of 30. The
 * constructor starts the first load; loadNewIdsInviteFriends fetches the next batch and addFriends
 * appends it. removeCardByIndex drops a card and restores the info slot when no friend remains. A
 * generation counter discards responses from before a reset, while a loading flag and timestamps
 * throttle requests.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.card.CardInviteFriend;
import com.torromex.vksociallibrary.view.fragment.FragmentInvite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<CardInviteFriend> {

    private static final String LOG_TAG = InviteAdapter.class.getSimpleName();

    /**
     * Indices 0 and 1 hold nulls for the share and group cards; index 2 is a null slot only while
     * no friend is present.
     */
    private List<User> friends = new ArrayList<>();

    private FragmentInvite fragmentInvite;

    private long lastTimeUpdateAll;
    private long lastTimeLoadNewFriends;

    private int countLoadedUsers;

    private boolean isLoadingFriendsForInvite;

    private int loadGeneration;

    /**
     * Limits full reloads through updateAll to one per 5000 ms, and batch loads to one per 1000
     * ms.
     */
    private static final int MIN_INTERVAL_UPDATE_ALL = 1000 * 5;
    private static final int MIN_INTERVAL_LOAD_NEW_FRIENDS = 1000;

    public InviteAdapter(FragmentInvite fragmentInvite) {
        this.fragmentInvite = fragmentInvite;
        friends.add(0, null);
        friends.add(1, null);
        friends.add(2, null);
        loadNewIdsInviteFriends();
    }

    public void loadNewIdsInviteFriends() {
        if (System.currentTimeMillis() - lastTimeLoadNewFriends < MIN_INTERVAL_LOAD_NEW_FRIENDS)
            return;
        // Stamped before the loading check, so a call refused during a load still restarts the
        // one-second window.
        lastTimeLoadNewFriends = System.currentTimeMillis();
        if (isLoadingFriendsForInvite)
            return;
        isLoadingFriendsForInvite = true;
        final int generation = loadGeneration;
        // Sends 30 and the number of friends received so far; that number grows by each batch's
        // length.
        VkRequestHelper.getInstance().getFriendsForInvite(
                30,
                countLoadedUsers,
                new CallbackVkResponse<User[]>() {
                    @Override
                    public void onComplete(User[] users) {
                        if (generation != loadGeneration)
                            return;
                        isLoadingFriendsForInvite = false;
                        countLoadedUsers += users.length;
                        addFriends(users);
                    }

                    @Override
                    public void onError(int code) {
                        if (generation != loadGeneration)
                            return;
                        isLoadingFriendsForInvite = false;
                        Log.e(LOG_TAG, "Fail loading friends for invite");
                        processProblemInternet();
                    }
                });
    }

    private void addFriends(User... users) {
        friends.addAll(Arrays.asList(users));
        // Once more than the three slots exist, a null at index 2 is dropped so that friends start
        // there. For example, 3 entries plus 30 users gives 33, and removing the null leaves 32.
        // An empty batch keeps the info slot.
        if (getItemCount() > 3)
            if (friends.get(2) == null)
                friends.remove(2);
        notifyDataSetChanged();
    }

    public void setFragmentInvite(FragmentInvite fragmentInvite) {
        this.fragmentInvite = fragmentInvite;
    }

    @Override
    public CardInviteFriend onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_invite, parent, false);
        return new CardInviteFriend(v);
    }

    @Override
    public void onBindViewHolder(CardInviteFriend holder, int position) {
        holder.setInviteAdapter(this);
        holder.setPosition(position);
        switch (position) {
            case 0:
                holder.setType(CardInviteFriend.Type.SHARE);
                break;
            case 1:
                holder.setType(CardInviteFriend.Type.GROUP_GAME);
                break;
            case 2:
                // Slot 2 shows the info card only while the list has exactly three entries and
                // that entry is null; otherwise it shows the first friend.
                if (getItemCount() == 3 && friends.get(position) == null) {
                    holder.setType(CardInviteFriend.Type.INFO);
                } else {
                    holder.setType(CardInviteFriend.Type.USER);
                    holder.setUser(friends.get(position));
                }
                break;
            default:
                holder.setType(CardInviteFriend.Type.USER);
                holder.setUser(friends.get(position));
                break;
        }
    }

    /**
     * Removing the last friend from [null, null, friend] leaves two entries, so the null slot is
     * put back and slot 2 shows the info card again.
     */
    public void removeCardByIndex(int index) {
        friends.remove(index);
        if (getItemCount() == 2)
            friends.add(2, null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Restores the three leading slots, resets the offset, and invalidates pending callbacks
     * through the generation. It also clears the throttle and flag, so the closing load call
     * always issues a request.
     */
    private void clearAll() {
        friends.clear();
        friends.add(0, null);
        friends.add(1, null);
        friends.add(2, null);
        countLoadedUsers = 0;
        loadGeneration++;
        isLoadingFriendsForInvite = false;
        lastTimeLoadNewFriends = 0;
        loadNewIdsInviteFriends();
    }

    public void updateAll() {
        if (System.currentTimeMillis() - lastTimeUpdateAll < MIN_INTERVAL_UPDATE_ALL)
            return;
        lastTimeUpdateAll = System.currentTimeMillis();
        clearAll();
        notifyDataSetChanged();
    }

    public void reloadLastItems() {
        // Only rebinds the cards; no data is reloaded.
        notifyDataSetChanged();
    }

    public void processProblemInternet() {
        // Zeroed timestamps let the next batch load or full reload run immediately.
        lastTimeLoadNewFriends = 0;
        lastTimeUpdateAll = 0;
        fragmentInvite.processProblemInternet();
    }
}
