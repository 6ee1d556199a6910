/*
 * Card for one friend entry. The constructor binds views and hides the profile button. setType
 * resets the card for USER or INFO mode, and setUser fills in the name and photo, highlighting the
 * signed-in user's own card. Clicking the profile button passes the user's id as a string to the
 * configured player-profile action, then sends an event closing the base screen. setUser must run
 * before a click, because onClick reads user.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.common.Action;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;

public class CardFriendInApp extends CardWithPhoto implements View.OnClickListener{
    private static final String LOG_TAG = CardGroup.class.getSimpleName();

    private TextView name;
    private TextView button;
    private TextView textInfo;
    private LinearLayout cardLayout;
    private User user;

    public CardFriendInApp(View view) {
        super(view);
        button = view.findViewById(R.id.button_profile);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);
        name = view.findViewById(R.id.name);
        textInfo = view.findViewById(R.id.info);
        cardLayout = view.findViewById(R.id.card_layout);
    }

    public void setType(Type type){
        // White background undoes the highlight that setUser applies for the current user.
        cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.white));
        textInfo.setVisibility(type == Type.INFO? View.VISIBLE: View.GONE);
        button.setVisibility(type == Type.USER? View.VISIBLE: View.GONE);

        // Shows the placeholder as a circle until the download in setUser replaces it.
        Bitmap bmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder);
        photo.setImageBitmap(Common.createCircleBitmap(bmap));
    }

    public void setUser(User user) {
        this.user = user;

        String iAm = "";
        // For one's own card, the background is highlighted, the name is prefixed and the profile
        // button is hidden, even in USER mode.
        if (user.getId() == VkSocialManager.getInstance().getCurrentUser().getId()) {
            cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
            iAm = photo.getContext().getString(R.string.i_am) + " ";
            button.setVisibility(View.GONE);
        }

        // With iAm empty the result starts with a space, e.g. " Ann Lee". For the current user the
        // prefix is followed by two spaces.
        name.setText(String.format("%s %s %s", iAm, user.getFirstName(), user.getLastName()));

        // Before layout, getHeight is 0, which selects photo_50.
        DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(photo.getHeight()), photo);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_profile){
                Action<String> playerProfileAction = VkSocialManager.getInstance().getVkBaseInput().getPlayerProfileAction();
                if (playerProfileAction!=null)
                    playerProfileAction.invoke(String.valueOf(user.getId()));
                // Closes the base screen even when no profile action is configured.
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null,false));
        }
    }

    public enum Type {
        USER,
        INFO,
    }
}
