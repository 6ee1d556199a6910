/*
 * Shows the log-in prompt with three actions: connect, open groups, or not now. Each action is
 * sent as a fragment event through VkSocialManager. The screen also shows the reward amount for
 * connecting, but only when there is no earlier log-in on record and the amount is at least 1.
 * When the manager or its base input is missing, it finishes the host activity and returns the
 * bare layout.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;

public class FragmentLogIn extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_log_in, container, false);

        TextView countCoins = (TextView) rootView.findViewById(R.id.count_coins);
        LinearLayout coinsLayout = (LinearLayout) rootView.findViewById(R.id.coins_layout);
        ImageView imageMoney = (ImageView) rootView.findViewById(R.id.image_money);

        // Without its inputs the screen is not built. getActivity can return null when the
        // fragment is detached, hence the check before finish.
        if(VkSocialManager.getInstance() == null ||
                VkSocialManager.getInstance().getVkBaseInput() == null){
            Activity activity = getActivity();
            if (activity != null)
                activity.finish();
            return rootView;
        }

        double currentValue = VkSocialManager.getInstance().getVkBaseInput().getMoneyForConnect();
        // Example: an amount of 0.5 always hides the coins row. An amount of 2 shows it only when
        // isLogInInPast is false.
        boolean state = !VkSocialManager.getInstance().getVkStatisticManager().isLogInInPast() && currentValue >= 1;
        coinsLayout.setVisibility(state ? View.VISIBLE : View.GONE);

        RelativeLayout buttonConnect = (RelativeLayout) rootView.findViewById(R.id.button_connect);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.LOG_IN.setObjects(null, false));
            }
        });
        TextView buttonVkGroups = (TextView) rootView.findViewById(R.id.button_vk_groups);
        buttonVkGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_GROUPS.setObjects(null, false));
            }
        });
        TextView buttonNotNow = (TextView) rootView.findViewById(R.id.button_not_now);
        buttonNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
            }
        });

        // The amount is formatted with getDecimalFormatTwoScale and written to the label even when
        // the row is hidden.
        countCoins.setText(VkSocialManager.getInstance().getDecimalFormatTwoScale().format(currentValue));
        Common.setImageMoneyInImageView(imageMoney);

        return rootView;
    }
}
