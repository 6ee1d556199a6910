/*
 * Loads and lists the current user's friends who use the app, in pages of 30. beginLoad first
 * obtains the current user's id, either cached in VkSocialManager or fetched. loadIdsFriendsInApp
 * then fetches all friend ids, and loadFriendsInApp requests user records for the next page, which
 * addFriends appends before notifying the view. A generation counter, bumped by each reset, makes
 * responses to superseded requests return early, while isLoadingFriends and two timestamps
 * throttle and serialize loads. Errors clear the throttles and hand off to the owning fragment.
 */
package com.torromex.vksociallibrary.controller.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.card.CardFriendInApp;
import com.torromex.vksociallibrary.view.fragment.FragmentFriendsInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FriendsInAppAdapter extends RecyclerView.Adapter<CardFriendInApp> {

    private static final String LOG_TAG = FriendsInAppAdapter.class.getSimpleName();

    /**
     * Loaded users. After a reset, index 0 holds a null entry that is rendered as the info card
     * until the first batch arrives.
     */
    private List<User> friendsInApp = new ArrayList<>();

    /**
     * Ids to page through: the current user's id comes first, followed by the friend ids returned
     * by getFriendsInApp.
     */
    private List<Long> friendsIdInApp = new ArrayList<>();

    private FragmentFriendsInApp fragmentFriendsInApp;

    private long lastTimeUpdateAll;

    private long lastTimeLoadNewFriendsInApp;

    /**
     * Offset into friendsIdInApp of the next page; it grows by the length of each returned batch.
     */
    private int countLoadedUsers;

    /**
     * True from the start of beginLoad until a user page arrives or any step fails, so overlapping
     * loads are refused.
     */
    private boolean isLoadingFriends;

    /**
     * Incremented on every reset so that responses to earlier requests are ignored.
     */
    private int loadGeneration;

    /**
     * Allows 60 000 ms between full reloads through updateAll, and limits beginLoad to one call
     * per 1000 ms.
     */
    private static final int MIN_INTERVAL_UPDATE_ALL = 1000 * 60;
    private static final int MIN_INTERVAL_LOAD_NEW_FRIENDS = 1000;

    public FriendsInAppAdapter(FragmentFriendsInApp fragmentFriendsInApp) {
        this.fragmentFriendsInApp = fragmentFriendsInApp;
    }

    public void beginLoad() {
        // The timestamp is stored before the isLoadingFriends check, so a call refused because a
        // load is running still restarts the one-second window.
        if (System.currentTimeMillis() - lastTimeLoadNewFriendsInApp < MIN_INTERVAL_LOAD_NEW_FRIENDS)
            return;
        lastTimeLoadNewFriendsInApp = System.currentTimeMillis();
        if (isLoadingFriends)
            return;
        isLoadingFriends = true;
        final int generation = loadGeneration;
        // With no ids yet, the id chain runs first; otherwise only the next page of users is
        // requested.
        if (friendsIdInApp.isEmpty()) {
            if (VkSocialManager.getInstance().getCurrentUser() != null) {
                // Если мы когда то уже загружали текущего едка не будем
                // лишний раз запрашивать.
                friendsIdInApp.add(VkSocialManager.getInstance().getCurrentUser().getId());
                loadIdsFriendsInApp();
            } else {
                VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
                    @Override
                    public void onComplete(User user) {
                        // The fetched user is cached before the generation check, so even a
                        // superseded response spares the next load this request.
                        VkSocialManager.getInstance().setCurrentUser(user);
                        if (generation != loadGeneration)
                            return;
                        friendsIdInApp.add(user.getId());
                        loadIdsFriendsInApp();
                    }

                    @Override
                    public void onError(int code) {
                        if (generation != loadGeneration)
                            return;
                        isLoadingFriends = false;
                        Log.e(LOG_TAG, "Fail load currentUser");
                        processProblemInternet();
                    }
                });
            }
        } else {
            loadFriendsInApp();
        }
    }

    private void loadIdsFriendsInApp() {
        final int generation = loadGeneration;
        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] ids) {
                if (generation != loadGeneration)
                    return;
                // Reports ids.length, which excludes the current user's id already at the head of
                // the list.
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.
                        COUNT_FRIEND_IN_APP.setObjects(ids.length, false));
                Collections.addAll(friendsIdInApp, ids);
                loadFriendsInApp();
            }

            @Override
            public void onError(int code) {
                if (generation != loadGeneration)
                    return;
                isLoadingFriends = false;
                Log.e(LOG_TAG, "fail load usersIdInApp");
                processProblemInternet();
            }
        });
    }

    private void loadFriendsInApp() {
        final int generation = loadGeneration;
        // Copies the boxed ids into a primitive array so that copyOfRange can slice it.
        long[] allIds = new long[friendsIdInApp.size()];
        for (int i = 0; i < allIds.length; i++)
            allIds[i] = friendsIdInApp.get(i);
        // copyOfRange pads with zeros past the end. With 45 ids and countLoadedUsers 30, the
        // request holds 15 real ids followed by 15 zeros. The first page includes the current
        // user's own id.
        long[] ids = Arrays.copyOfRange(allIds, countLoadedUsers,
                countLoadedUsers + 30);
        VkRequestHelper.getInstance().getUsers(ids, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] users) {
                if (generation != loadGeneration)
                    return;
                // The offset advances by the number of users returned, not by the 30 requested.
                countLoadedUsers += users.length;
                isLoadingFriends = false;
                addFriends(users);
            }

            @Override
            public void onError(int code) {
                if (generation != loadGeneration)
                    return;
                isLoadingFriends = false;
                Log.e(LOG_TAG, "fail load users");
                processProblemInternet();
            }
        });
    }

    private void addFriends(User... users) {
        // The null entry at index 0 is dropped on any batch, even an empty one: [null] plus zero
        // users leaves an empty list.
        Collections.addAll(friendsInApp, users);
        if (getItemCount() != 0)
            if (friendsInApp.get(0) == null)
                friendsInApp.remove(0);
        notifyDataSetChanged();
    }

    @Override
    public CardFriendInApp onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_friend_in_app, parent, false);
        return new CardFriendInApp(v);
    }

    @Override
    public void onBindViewHolder(CardFriendInApp holder, int position) {
        // A null at position 0 is the entry added by clearAll, and it shows the info card instead
        // of a user.
        if (position == 0 && friendsInApp.get(position) == null) {
            holder.setType(CardFriendInApp.Type.INFO);
        } else {
            holder.setType(CardFriendInApp.Type.USER);
            holder.setUser(friendsInApp.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return friendsInApp.size();
    }

    /**
     * Resets paging and bumps the generation so pending callbacks are ignored. It also clears the
     * throttle and loading flag, so the beginLoad at the end always issues a request.
     */
    private void clearAll() {
        friendsIdInApp.clear();
        friendsInApp.clear();
        friendsInApp.add(0, null);
        countLoadedUsers = 0;
        loadGeneration++;
        isLoadingFriends = false;
        lastTimeLoadNewFriendsInApp = 0;
        beginLoad();
    }

    public void updateAll() {
        // Throttled to one full reload per minute; reload() below performs the same reset without
        // that limit.
        if (System.currentTimeMillis() - lastTimeUpdateAll < MIN_INTERVAL_UPDATE_ALL)
            return;
        lastTimeUpdateAll = System.currentTimeMillis();
        clearAll();
        notifyDataSetChanged();
    }

    public void reload() {
        clearAll();
        notifyDataSetChanged();
    }

    private void processProblemInternet() {
        // Zeroing both timestamps lets the next updateAll or beginLoad run at once instead of
        // waiting out its interval.
        lastTimeUpdateAll = 0;
        lastTimeLoadNewFriendsInApp = 0;
        fragmentFriendsInApp.processProblemInternet();
    }
}
