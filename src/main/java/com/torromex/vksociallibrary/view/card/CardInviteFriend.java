/*
 * Binds one row of the invite list, which is a friend to invite, a wall-share offer, the game
 * group, or a plain info text, and runs the matching VK request when its button is tapped. setType
 * must run on each bind: it clears the previous user and group, re-enables the button, hides the
 * badges, resets the photo and lays the card out for its Type. setUser then fills in a friend row.
 * The request callbacks update this same holder, publish notification events through
 * VkSocialManager and record rewards in its statistic manager.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.InviteAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;

import java.text.DecimalFormat;
import java.util.Locale;

public class CardInviteFriend extends CardWithPhoto {
    /**
     * Chooses both the layout in setType and the action in buttonClick; INFO has no case in
     * buttonClick, so a tap on it does nothing.
     */
    public enum Type {USER, SHARE, GROUP_GAME, INFO}

    private static final String LOG_TAG = "CardInviteFriend";

    private TextView button;
    private TextView name;
    private TextView countCoins;
    private LinearLayout coinsLayout;
    /**
     * Null until setType runs, and buttonClick switches on it, so a tap before setType throws
     * NullPointerException.
     */
    private Type type;
    private User user;
    private Group group;
    private InviteAdapter inviteAdapter;
    /**
     * Row index handed to inviteAdapter.removeCardByIndex after a successful invite.
     */
    private int position;
    private RelativeLayout cardLayout;
    private TextView infoText;

    /**
     * Shared two-scale format from VkSocialManager, used for every coin amount on this card.
     */
    private DecimalFormat format;

    public CardInviteFriend(View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        name = itemView.findViewById(R.id.name);
        countCoins = itemView.findViewById(R.id.count_coins);
        coinsLayout = itemView.findViewById(R.id.coins_layout);
        // Default text and background; setType replaces the text for each Type, while the
        // background stays for the holder's lifetime.
        button.setText(R.string.invite);
        button.setBackgroundResource(R.drawable.vk_button_background);
        cardLayout = itemView.findViewById(R.id.card_layout);
        infoText = itemView.findViewById(R.id.info);
        ImageView imageMoney = itemView.findViewById(R.id.image_money);
        format = VkSocialManager.getInstance().getDecimalFormatTwoScale();
        Common.setImageMoneyInImageView(imageMoney);
    }

    public void setInviteAdapter(InviteAdapter inviteAdapter) {
        this.inviteAdapter = inviteAdapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(Type type) {
        // Clearing both references stops a recycled holder from inviting or joining with the data
        // of its previous binding.
        group = null;
        user = null;
        this.type = type;
        // Undoes the disabling done by a pending invite in buttonClick.
        button.setEnabled(true);
        coinsLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        // The circled placeholder is decoded on every bind, so the previous row's photo never
        // shows while a new download runs; SHARE then swaps in its own drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));
        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
        boolean priceUsed;
        switch (type) {
            case USER:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.white));
                button.setText(photo.getContext().getString(R.string.invite));
                break;
            case SHARE:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
                name.setText(photo.getContext().getString(R.string.share_on_well));
                button.setText(photo.getContext().getString(R.string.share));
                // The badge hides once sharing is recorded or the reward is below one coin, e.g. a
                // reward of 0.5 hides it even before any share, and a reward of 5 with no share
                // shows it.
                priceUsed = vkSocialManager.getVkStatisticManager().isSharedOnWall() ||
                        vkSocialManager.getVkBaseInput().getMoneyForShareOnWall() < 1.0;
                coinsLayout.setVisibility(priceUsed ? View.GONE : View.VISIBLE);
                photo.setImageResource(R.drawable.share);
                // The amount text is written even when the badge is hidden, so it is current if a
                // later rebind shows it.
                countCoins.setText(format.format(vkSocialManager.getVkBaseInput().getMoneyForShareOnWall()));
                break;
            case GROUP_GAME:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
                button.setText(photo.getContext().getString(R.string.join));
                name.setText(photo.getContext().getString(R.string.new_friends_in_group_game));
                // Loads asynchronously; until the callback sets group, a tap on this card returns
                // without acting.
                loadGroupInfo();
                break;
            case INFO:
                // INFO changes nothing else, so name and button text keep whatever the holder
                // showed before.
                infoText.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setUser(User user) {
        // A null user is ignored, leaving the row as setType left it.
        if (user == null) return;
        group = null;
        this.user = user;
        name.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        double moneyForInviteFriend = VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend();
        // E.g. a reward of 0 or a friend already marked invited gives INVISIBLE, which keeps the
        // badge's space, unlike the GONE used for the other types.
        boolean canSeeCoins = moneyForInviteFriend > 0 && !VkSocialManager.getInstance().getVkStatisticManager().isFriendInvited(user.getId());
        coinsLayout.setVisibility(canSeeCoins ? View.VISIBLE : View.INVISIBLE);
        countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend()));
        // The size passed is the photo view's current height, which Android reports as 0 before
        // the view has been laid out.
        DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
    }

    private void loadGroupInfo() {
        // Requests a single group, the configured game group id.
        VkRequestHelper.getInstance().getGroups(new long[]{VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup()},
                new CallbackVkResponse<Group[]>() {
                    @Override
                    public void onComplete(Group[] groups) {
                        // Only the first element of the result is read.
                        group = groups[0];
                        // A group the user already belongs to is passed to setBonusJoinInGroup and
                        // shows "go to" with no badge.
                        if (group.isMember()) {
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                            button.setText(photo.getContext().getString(R.string.go_to));
                            coinsLayout.setVisibility(View.GONE);
                        } else {
                            button.setText(photo.getContext().getString(R.string.join));
                            // Same rule as the SHARE badge: hidden when the join is already
                            // recorded or the reward is below one coin.
                            boolean priceUsed = VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group.getId()) ||
                                    VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup() < 1.0;
                            coinsLayout.setVisibility(priceUsed ? View.GONE : View.VISIBLE);
                        }
                        countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup()));
                        DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
                    }

                    @Override
                    public void onError(int error) {
                        Log.e(LOG_TAG, "Fail load group game");
                        // A failed load is reported to the adapter, which decides how to show the
                        // connection problem.
                        inviteAdapter.processProblemInternet();
                    }
                });
    }

    /**
     * Dispatches on the Type from the last setType call and only starts requests; all view updates
     * and events happen in the callbacks.
     */
    private void buttonClick() {
        switch (type) {
            case USER:
                // A USER row before setUser has no friend to invite.
                if (user == null) return;
                final User invitedUser = user;
                final int invitedPosition = position;
                // Disabled while the request is pending so repeated taps send no duplicate
                // invites; it is enabled again on error or when setType rebinds the holder, since
                // a successful invite removes the card.
                button.setEnabled(false);
                VkRequestHelper.getInstance().inviteFriend(user.getId(), new CallbackVkResponse<Long>() {
                    @Override
                    public void onComplete(Long aLong) {
                        String textMessage = name.getContext().getString(R.string.invite_success);
                        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                        vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, textMessage), false));
                        // The user and position are taken at tap time, so a holder rebound
                        // meanwhile does not change which friend is marked as invited.
                        if (invitedUser != null) vkSocialManager.getVkStatisticManager().setFriendInvited(invitedUser.getId());
                        // Uses the position stored at tap time; a negative position or a missing
                        // adapter leaves the card in place.
                        if (invitedPosition >= 0 && inviteAdapter != null) inviteAdapter.removeCardByIndex(invitedPosition);
                    }

                    @Override
                    public void onError(int error) {
                        String logMessage = (user != null) ? "fail invite friend " + " id " + user.getId() : "fail invite friend ";
                        Log.e(LOG_TAG, logMessage + " " + error);
                        String textMessage = name.getContext().getString(R.string.invite_fail);
                        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                        vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, textMessage), false));
                        button.setEnabled(true);
                    }
                });
                break;
            case SHARE:
                String message = VkSocialManager.getInstance().getVkBaseInput().getMessageShareOnWall();
                String imageUrl = VkSocialManager.getInstance().getVkBaseInput().getShareLinkPhoto();
                String url = VkSocialManager.getInstance().getVkBaseInput().getShareLink();
                VkRequestHelper.getInstance().shareOnWall(message, imageUrl, url, new CallbackVkResponse<Long>() {
                    @Override
                    public void onComplete(Long aLong) {
                        Log.d(LOG_TAG, "Share on well is success");
                        String textMessage = name.getContext().getString(R.string.share_success);
                        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                        vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, textMessage), false));
                        // Records the share before rebinding, so setType(SHARE) recomputes the
                        // badge from the updated statistic.
                        VkSocialManager.getInstance().getVkStatisticManager().setBonusForShareOnWall();
                        setType(Type.SHARE);
                    }

                    @Override
                    public void onError(int error) {
                        Log.e(LOG_TAG, "Share on well is fail");
                        String textMessage = name.getContext().getString(R.string.share_fail);
                        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                        vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, textMessage), false));
                    }
                });
                break;
            case GROUP_GAME:
                // Returns while the group is still loading or after its load failed.
                if (group == null) return;
                if (group.isMember()) {
                    // The link is the base string plus the numeric id, e.g. id 123 gives base
                    // followed by "123". Locale.ENGLISH keeps the digits ASCII.
                    String url2 = String.format(Locale.ENGLISH, "%s%d", photo.getContext().getString(R.string.vk_link_club_base), group.getId());
                    VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(url2, false));
                } else {
                    // Captured so the callback records the group that was tapped, even if the
                    // holder has been rebound since.
                    final Group joinedGroup = group;
                    VkRequestHelper.getInstance().joinInGroup(group.getId(), new CallbackVkResponse<Integer>() {
                        @Override
                        public void onComplete(Integer integer) {
                            Log.d(LOG_TAG, "Вступили в группу в группу");
                            coinsLayout.setVisibility(View.GONE);
                            button.setText(photo.getContext().getString(R.string.go_to));
                            String textMessage = photo.getContext().getString(R.string.join_in_group_success);
                            VkSocialManager vkSocialManager = VkSocialManager.getInstance();
                            vkSocialManager.sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, textMessage), false));
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(joinedGroup.getId());
                            // Asks listeners to reload group data after the join.
                            VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.RELOAD_GROUPS.setObjects(null, false));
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
                break;
        }
    }
}
