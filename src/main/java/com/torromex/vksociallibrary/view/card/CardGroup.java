/*
 * Card for one group. setGroupId records the id and fetches the group asynchronously, then fills
 * the name, member count, button label and circular photo. The button opens the group's link for
 * members, or sends a join request and on success refetches through setGroupId so the card
 * reloads. groupId is the latest requested id, and it lets late responses for an earlier id be
 * discarded. Failures go to the GroupsAdapter, so setGroupsAdapter must be called before a request
 * can fail.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.GroupsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;

import java.util.Locale;

public class CardGroup extends CardWithPhoto {
    private static final String LOG_TAG = CardGroup.class.getSimpleName();

    private TextView nameGroup;
    private TextView countUsers;
    private TextView buttonJoin;
    private Group group;
    /**
     * Latest requested id, compared in the fetch callback to drop stale responses.
     */
    private long groupId;
    private GroupsAdapter groupsAdapter;

    public CardGroup(View view) {
        super(view);
        nameGroup = (TextView)view.findViewById(R.id.name_group);
        countUsers = (TextView)view.findViewById(R.id.count_users);
        buttonJoin = (TextView)view.findViewById(R.id.button_join);
        buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });

        // Circular placeholder stays until the fetched photo loads.
        Bitmap bmap= BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap( bmap));

        // Count hidden and label set to join until a fetch completes.
        countUsers.setVisibility(View.GONE);
        buttonJoin.setText(R.string.join);
    }

    public void setGroupsAdapter(GroupsAdapter groupsAdapter) {
        this.groupsAdapter = groupsAdapter;
    }

    /**
     * groupId must not be null, since it is unboxed into the long field.
     */
    public void setGroupId(final Long groupId) {
        this.groupId = groupId;

        VkRequestHelper.getInstance().getGroups(new long[]{groupId},new CallbackVkResponse<Group[]>() {
            @Override
            public void onComplete(final Group[] resp) {
                // Drops the result if the card was rebound meanwhile, e.g. the fetch for 10
                // returns after setGroupId(20).
                if (CardGroup.this.groupId != groupId) return;
                // Only the first element is read, matching the single id requested.
                group = resp[0];
                nameGroup.setText(group.getName());
                countUsers.setText(photo.getContext().getString(R.string.coun_users, group.getCountUsers()));
                // A count of zero or less keeps the line hidden.
                countUsers.setVisibility(group.getCountUsers()<=0? View.GONE: View.VISIBLE);

                if (group.isMember()) {
                    buttonJoin.setText(R.string.go_to);
                    // The join bonus is recorded every time a member group loads, not only after
                    // joining from this card.
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                } else {
                    buttonJoin.setText(R.string.join);
                }
                DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(final int error) {
                Log.e(LOG_TAG, "Fail getGroup");
                // Delegates reporting of the failed fetch to the adapter.
                groupsAdapter.processProblemInternet();
            }
        });
    }


    private void buttonClick() {
        // Ignores clicks until a fetch has produced a group.
        if (group == null) return;

        if (group.isMember()) {
            // Appends the numeric id to the base link string, and Locale.ENGLISH keeps the digits
            // ASCII.
            String link = String.format(Locale.ENGLISH,"%s%d", photo.getContext().getString(R.string.vk_link_club_base), group.getId());
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(link,false));

        } else {
            VkRequestHelper.getInstance().joinInGroup(groupId, new CallbackVkResponse<Integer>() {
                @Override
                public void onComplete(final Integer resp) {
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(groupId);
                    // Refetches the group so the label and count reflect the new membership.
                    setGroupId(groupId);
                }

                @Override
                public void onError(final int error) {

                    // Codes 5 and 15 send the not-logged-in join event carrying the group id.
                    // Every other code is handled as a connectivity problem.
                    if (error == 5 || error == 15)
                        VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.JOIN_GROUP_WITHOUT_LOG_IN.setObjects(groupId,false));
                    else {
                        Log.e(LOG_TAG, "Fail joinInGroup");
                        groupsAdapter.processProblemInternet();
                    }

                }
            });
        }
    }
}
