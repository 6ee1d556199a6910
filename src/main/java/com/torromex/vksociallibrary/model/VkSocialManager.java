/*
 * Process-wide singleton that the host app sets up with init and fills with a VkBaseInput. The app
 * uses it to open the promotion activity and to collect the earned bonus from onActivityResult. It
 * holds two event streams the screens talk through: a BehaviorSubject that replays the latest
 * fragment event to new subscribers, and a PublishSubject that does not. setVkBaseInput must come
 * before the first getVkStatisticManager call, because the statistic manager reads the input while
 * it is built.
 */
package com.torromex.vksociallibrary.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.api.sdk.VK;

import java.text.DecimalFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class VkSocialManager {
    private static VkSocialManager instance;

    public final static int COUNT_CARD_FOR_LOADING_RECYCLER = 30;

    private Context context;

    private User currentUser;

    private int requestCode;

    private VkBaseInput vkBaseInput;

    private PublishSubject<FragmentEvents> fragmentsEventPublish = PublishSubject.create();
    private BehaviorSubject<FragmentEvents> fragmentsEvent = BehaviorSubject.create();

    private DecimalFormat decimalFormatTwoScale;

    private VkStatisticManager vkStatisticManager;

    //Singleton must have private constructor
    private VkSocialManager(Context context) {
        // VK SDK initialisation happens once, with the context from the first init call.
        VK.initialize(context);
        this.context = context;
        this.decimalFormatTwoScale = new DecimalFormat("#.##");
    }

    /**
     * Call for open VK promotion activity
     * @param activity - call activity
     * @param requestCode - start activity request code
     */
    public void showActivity(Activity activity, int requestCode) {
        // Remembered so onActivityResult can match the result to this launch.
        this.requestCode = requestCode;

        // getVkStatisticManager creates the manager on first use, which seeds stored state from
        // the current input before the activity opens.
        if (getVkStatisticManager() == null){
            activity.finishActivity(requestCode);
        } else {
            Intent intent = new Intent(activity, VkSocialActivity.class);
            activity.startActivityForResult(intent, this.requestCode);
        }
    }

    /**
     * Initialize VK library. Must be call on application create.
     */
    public static void init(Context context) {
        // Later calls keep the existing instance and its context, but the service token below is
        // read and passed on every call.
        if (instance == null) {
            instance = new VkSocialManager(context);
        }

        // getIdentifier returns 0 when the resource is missing, getString then throws, and the
        // empty fallback is passed on.
        int id = context.getResources().getIdentifier("com_vk_sdk_ServiceToken", "string", context.getPackageName());
        String serviceId = "";
        try {
            String s = context.getString(id);
            if (!TextUtils.isEmpty(s)) {
                serviceId = s;
            }
        } catch (Exception ignored) {
        }

        VkRequestHelper.init(serviceId);
    }

    /**
     * Return instance
     *
     * @return instance
     */
    public static VkSocialManager getInstance() {
        return instance;
    }

    /**
     * Input is a entity - all input settings
     */
    public void setVkBaseInput(VkBaseInput vkBaseInput) {
        // Stores a copy, so later changes to the caller's object do not reach the manager.
        this.vkBaseInput = new VkBaseInput(vkBaseInput);
    }

    /**
     * Return input entity - all input settings
     */
    public VkBaseInput getVkBaseInput() {
        if (vkBaseInput == null) return null;

        // Each call returns a fresh copy, so callers must pass changes back through
        // setVkBaseInput.
        return new VkBaseInput(vkBaseInput);
    }

    /**
     * Return object answer - count coins collected since the last call
     *
     * @return answer
     */
    public VkBaseAnswer onActivityResult(int requestCode, int resultCode) {
        // Returns null for another request code or any result other than RESULT_OK. Otherwise
        // returnBonus hands back the stored total and resets it, so 12.5 coins earned gives 12.5
        // now and 0 on the next call.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK){
            return new VkBaseAnswer(getVkStatisticManager().returnBonus());
        }

        return null;
    }

    /**
     * Send event for change fragments. See also {@link #sendFragmentEventPublish(FragmentEvents)}
     * @param fragmentEvents - event
     */
    public void sendFragmentEvent(FragmentEvents fragmentEvents) {
        fragmentsEvent.onNext(fragmentEvents);
    }

    public Observable<FragmentEvents> getFragmentsEventObservable() {
        return fragmentsEvent.observeOn(AndroidSchedulers.mainThread());
    }

    public void sendFragmentEventPublish(FragmentEvents fragmentEvents) {
        fragmentsEventPublish.onNext(fragmentEvents);
    }

    public Observable<FragmentEvents> getFragmentsEventPublishObservable() {
        // onBackpressureBuffer keeps events a slow subscriber has not taken yet, retry
        // resubscribes after an error, and observeOn moves delivery to the main thread.
        return fragmentsEventPublish
                .onBackpressureBuffer()
                .retry()
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Context getContext() {
        return this.context;
    }

    public VkStatisticManager getVkStatisticManager() {
        if (vkStatisticManager == null){
            vkStatisticManager = new VkStatisticManager(context);
        }
        return vkStatisticManager;
    }


    /**
     * Return DecimalFormat with patternTwoDecimalPlaces. pattern = "#.##".
     * @return DecimalFormat
     */
    public DecimalFormat getDecimalFormatTwoScale() {
        // For example, 3.456 formats as 3.46 and 2.0 as 2.
        return decimalFormatTwoScale;
    }

    public void setCurrentUser(User user){
        this.currentUser = user;
    }

    /**
     * Return copy of current user, or null if no user is set.
     * @return user
     */
    public User getCurrentUser() {
        if(this.currentUser == null) return null;

        return new User(this.currentUser);
    }

}
