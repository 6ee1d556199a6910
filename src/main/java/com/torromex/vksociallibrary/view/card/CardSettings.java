/*
 * Binds one settings row, which is either the log-out entry showing the signed-in user or a VK
 * group entry with a join or open action. setIdGroup picks the mode from whether the id is null,
 * stores the id and starts the matching asynchronous load. The load callbacks fill in the name,
 * photo, button text and reward badge. buttonClick then logs out, opens the group link or sends a
 * join request, depending on the stored id and the loaded group. Load failures go to the
 * SettingsAdapter, so setSettingsAdapter must be called before a load can fail.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.SettingsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;

import java.text.DecimalFormat;
import java.util.Locale;

public class CardSettings extends CardWithPhoto {
    private static final String LOG_TAG = "CardSettings";
    private TextView button;
    private TextView name;
    private TextView coins;
    private LinearLayout coinsLayout;
    private SettingsAdapter settingsAdapter;
    /**
     * Null until loadGroupInfo completes; buttonClick returns while it is null on a group row.
     */
    private Group group;
    /**
     * Null marks the log-out row; otherwise it is the id loadGroupInfo requests.
     */
    private Long groupId;

    public CardSettings(View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        name = itemView.findViewById(R.id.name);
        coins = itemView.findViewById(R.id.count_coins);
        coinsLayout = itemView.findViewById(R.id.coins_layout);
        ImageView imageMoney = itemView.findViewById(R.id.image_money);
        // The placeholder is set once when the holder is created, not on each setIdGroup call.
        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));
        Common.setImageMoneyInImageView(imageMoney);
    }

    private void buttonClick() {
        // A null groupId marks the log-out card.
        if (groupId == null) {
            // Sent with sendFragmentEvent, unlike the notification and reload events, which go
            // through sendFragmentEventPublish.
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.LOG_OUT.setObjects(null, false));
        } else {
            if (group == null) return;
            if (group.isMember()) {
                // The link is the base string plus the numeric group id; Locale.ENGLISH keeps the
                // digits ASCII.
                String url = String.format(Locale.ENGLISH, "%s%d", photo.getContext().getString(R.string.vk_link_club_base), group.getId());
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(url, false));
            } else {
                VkRequestHelper.getInstance().joinInGroup(group.getId(), new CallbackVkResponse<Integer>() {
                    @Override
                    public void onComplete(Integer integer) {
                        Log.d(LOG_TAG, "Вступили в группу");
                        String textMessage = photo.getContext().getString(R.string.join_in_group_success);
                        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                        vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, textMessage), false));
                        // Reads the group field when the callback runs, not when the button was
                        // tapped.
                        VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                        VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.RELOAD_GROUPS.setObjects(null, false));
                        // Reloads the group from the server, so the button and badge are rebuilt
                        // from the fresh membership state.
                        setIdGroup(groupId);
                    }

                    @Override
                    public void onError(int error) {
                        Log.e(LOG_TAG, "Не удалось вступить в группу");
                        String textMessage = photo.getContext().getString(R.string.join_in_group_fail);
                        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                        vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, textMessage), false));
                    }
                });
            }
        }
    }

    public void setSettingsAdapter(SettingsAdapter settingsAdapter) {
        this.settingsAdapter = settingsAdapter;
    }

    public void setIdGroup(Long groupId) {
        // The badge starts hidden; only a group load that finds a non-member with an unclaimed
        // reward shows it again.
        coinsLayout.setVisibility(View.INVISIBLE);
        button.setBackgroundResource(groupId == null ? R.drawable.vk_red_button_background : R.drawable.vk_button_background);
        button.setText(groupId == null ? R.string.log_out : R.string.join);
        // Stored before loading because loadGroupInfo reads the field rather than a parameter.
        this.groupId = groupId;
        if (groupId == null) {
            loadCurrentUser();
        } else {
            loadGroupInfo();
        }
    }

    private void loadCurrentUser() {
        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
            @Override
            public void onComplete(User user) {
                // Only the name and photo change; the button keeps the log-out text and red
                // background set in setIdGroup.
                name.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
                DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(int error) {
                Log.e(LOG_TAG, "Fail load info about current user");
                // Failures go to the adapter, which must have been set through setSettingsAdapter.
                settingsAdapter.processProblemInternet();
            }
        });
    }

    private void loadGroupInfo() {
        // groupId is unboxed here; it is non-null because setIdGroup calls this only in its
        // non-null branch.
        VkRequestHelper.getInstance().getGroups(new long[]{groupId},
                new CallbackVkResponse<Group[]>() {
                    @Override
                    public void onComplete(Group[] groups) {
                        // Only the first element of the result is read.
                        group = groups[0];
                        name.setText(group.getName());
                        if (group.isMember()) {
                            button.setText(R.string.go_to);
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                        } else {
                            button.setText(R.string.join);
                            // The badge shows only for an unrecorded join with a reward of at
                            // least one coin, e.g. 1.0 shows it and 0.99 leaves it hidden.
                            boolean canSeeCoins = !VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group.getId()) &&
                                    VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup() >= 1;
                            if (canSeeCoins) {
                                double coinsValue = VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup();
                                DecimalFormat decimalFormat = VkSocialManager.getInstance().getDecimalFormatTwoScale();
                                coins.setText(decimalFormat.format(coinsValue));
                                coinsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
                    }

                    @Override
                    public void onError(int error) {
                        Log.e(LOG_TAG, "fail load info about group");
                        settingsAdapter.processProblemInternet();
                    }
                });
    }
}
