/*
 * Connects the game's VK features to a VK social library and the VK SDK, reached through the
 * VkSocialManager and VkRequestHelper singletons. initialise must come first: it converts module
 * data into the library's input, paying in crystals, and registers the profile action.
 * openSocialModule queues an optional close callback and launches the VK activity under
 * REQUEST_CODE; the host activity has to forward its results to onActivityResult, which grants any
 * earned reward and then runs and clears the queued callbacks. Wall posts decode image bytes, save
 * them to one private file and post them, opening the social module once to let the player log in.
 * Asynchronous lookups report through callbacks, with null or empty results on errors.
 */
package com.torromex.digga.social;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.torromex.common.number.NumberFactory;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.social.VKModuleBaseData;
import com.torromex.digga.model.social.VKSocialWrapper;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;
import com.torromex.vksociallibrary.model.VkBaseAnswer;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.model.requests.VkWallPostCommand;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VkAndroidSocialWrapper extends VKSocialWrapper {
    private static final String LOG_TAG = VkAndroidSocialWrapper.class.getSimpleName();
    private static final int VK_ERROR_NO_PERMISSION = 15;
    private static final int VK_ERROR_INVALID_AUTHORISATION = 5;
    /**
     * The same code launches the VK activity and is matched in onActivityResult so the queued
     * close callbacks run for this screen's result.
     */
    private static final int REQUEST_CODE = 40392;

    private Activity gameActivity;

    /**
     * Close callbacks waiting for the VK activity to return; onActivityResult drains them.
     */
    private LinkedList<Runnable> openSocialCallbacks = new LinkedList<>();

    public VkAndroidSocialWrapper(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override
    public void initialise(VKModuleBaseData vkModuleBaseData) {
        VkSocialManager vkSocialManager = VkSocialManager.getInstance();
        // Crystals and no background crop are chosen here, unlike the one-argument converter,
        // which uses gold.
        VkBaseInput vkInput = VkModuleInputConverter.convert(
                vkModuleBaseData,
                VkBaseInput.TypeMoney.CRYSTALS,
                false
        );
        vkInput.setPlayerProfileAction(this::onProfileOpen);
        vkSocialManager.setVkBaseInput(vkInput);
    }

    @Override
    public void openSocialModule(final Runnable onClose) {
        // A null callback is never queued, so the drain loop in onActivityResult can run every
        // entry without a null check.
        if (onClose != null) {
            openSocialCallbacks.add(onClose);
        }

        VkSocialManager.getInstance().showActivity(gameActivity, REQUEST_CODE);
    }

    @Override
    public String getVkPlayerIdentifier() {
        User user = VkSocialManager.getInstance().getCurrentUser();
        // The VK user id as a decimal string, or null when no user is cached.
        return user == null ? null : Long.toString(user.getId());
    }

    private long getVkPlayerTokenId() {
        User user = VkSocialManager.getInstance().getCurrentUser();
        // Returns 0 when no user is cached.
        return user == null ? 0 : user.getId();
    }

    @Override
    public void getVkPlayerNickname(final Action<String> callback) {
        User user = VkSocialManager.getInstance().getCurrentUser();
        // With no cached user and no VK session, the callback gets null at once.
        if (user == null && !isVkLoggedIn()) {
            DelegateHelper.invoke(callback, null);
        }
        // A cached user is reported immediately as "first last", before the fresh request below
        // completes.
        if (user != null) {
            callback.invoke(String.format("%s %s", user.getFirstName(), user.getLastName()));
        }
        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
            @Override
            public void onComplete(User user) {
                // The fetched user replaces the cached one, even when the fetch returned null.
                VkSocialManager.getInstance().setCurrentUser(user);
                if (user != null) {
                    DelegateHelper.invoke(callback, String.format("%s %s", user.getFirstName(), user.getLastName()));
                } else {
                    DelegateHelper.invoke(callback, null);
                }
            }

            @Override
            public void onError(int i) {
                // The VK error code is dropped; the caller only sees null.
                DelegateHelper.invoke(callback, null);
            }
        });

    }

    @Override
    public boolean isVkLoggedIn() {
        return VK.isLoggedIn();
    }

    @Override
    public boolean isVkWasLoggedInPreviously() {
        return VkSocialManager.getInstance().getVkStatisticManager().isLogInInPast();
    }

    @Override
    public boolean wasWallpostRewarded() {
        return VkSocialManager.getInstance().getVkStatisticManager().isSharedOnWall();
    }

    /**
     * onLogout is run after logging out, when given.
     */
    @Override
    public void vkLogout(Runnable onLogout) {
        VK.logout();
        // DelegateHelper.run lets onLogout be omitted.
        DelegateHelper.run(onLogout);
    }

    @Override
    public void getUserpic(final long vkUserId, final Action<String> onFinish) {
        // Reuses the batch lookup with a one-element list.
        getUserpics(Collections.singletonList(vkUserId), new Action<Map<Long, String>>() {
            @Override
            public void invoke(final Map<Long, String> idToUrl) {
                // An id the server did not return yields an empty string, not null.
                if (idToUrl.containsKey(vkUserId)) {
                    DelegateHelper.invoke(onFinish, idToUrl.get(vkUserId));
                } else {
                    DelegateHelper.invoke(onFinish, "");
                }
            }
        });
    }

    @Override
    public void getUserpics(final List<Long> vkUserIds, final Action<Map<Long, String>> onFinish) {
        int size = vkUserIds.size();
        // The VK request helper takes a primitive array, so the boxed ids are unboxed one by one.
        long[] longIds = new long[size];
        for (int i = 0; i < size; i++) {
            longIds[i] = vkUserIds.get(i);
        }
        VkRequestHelper.getInstance().getUsers(longIds, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] users) {
                Map<Long, String> map = new HashMap<>();
                // Picks the largest available picture: a user with 200 and 50 px URLs gets the 200
                // px one; with only 50 px, that one, which may itself be null.
                for (User u : users) {
                    if (u.getUrlPhoto200() != null) {
                        map.put(u.getId(), u.getUrlPhoto200());
                    } else {
                        if (u.getUrlPhoto100() != null) {
                            map.put(u.getId(), u.getUrlPhoto100());
                        } else {
                            map.put(u.getId(), u.getUrlPhoto50());
                        }
                    }
                }
                DelegateHelper.invoke(onFinish, map);
            }

            @Override
            public void onError(int i) {
                // On error the callback still runs, with an empty map.
                DelegateHelper.invoke(onFinish, Collections.<Long, String>emptyMap());
            }
        });
    }

    @Override
    public void sendWallPost(byte[] photoBytes, String text, Runnable onFinish) {
        Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        // Passing true allows one attempt to open the VK module for login before posting.
        makePhotoPost(photo, null, text, onFinish, true);
    }

    @Override
    public void sendWallPost(byte[] photoBytes, String linkToPhoto, String text, Runnable onFinish) {
        Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        makePhotoPost(photo, linkToPhoto, text, onFinish, true);
    }

    private void makePhotoPost(final Bitmap photo,
                               final String linkToPhoto,
                               final String text,
                               final Runnable callback,
                               final boolean tryOpenSocial) {
        if (!isVkLoggedIn()) {
            if (tryOpenSocial) {
                // After the module closes the login state is checked again; the retry passes
                // false, so a player who still does not log in is not sent back in a loop.
                CoreManager.getInstance().getFriendsManager().openVkSocial(new Runnable() {
                    @Override
                    public void run() {
                        if (isVkLoggedIn()) {
                            makePhotoPost(photo, linkToPhoto, text, callback, false);
                        } else {
                            Gdx.app.error(LOG_TAG, "Upload photo to VK is failed.");
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    }
                });
            } else {
                // The callback runs even on failure, so callers can treat it as "finished" and not
                // "succeeded".
                Gdx.app.error(LOG_TAG, "User is not logged in.");
                if (callback != null) {
                    callback.run();
                }
            }
        } else {
            // The VK post command takes a file Uri, not a Bitmap, so the image is written to disk
            // first.
            Uri photoUri = saveToInternalStorage(photo);
            VkWallPostCommand wallPostCommand = new VkWallPostCommand(text, photoUri);
            // Both success and failure only log and then run the callback; the caller cannot tell
            // them apart.
            VK.execute(wallPostCommand, new VKApiCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    Gdx.app.log(LOG_TAG, "posted");
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void fail(Exception error) {
                    Gdx.app.error(LOG_TAG, "not_posted", error);
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
    }

    @Override
    public void getVkFriends(final Action<String[]> onFriendsLoaded, final Runnable onError) {
        // Without a result callback no request is made, and onError is not called either.
        if (onFriendsLoaded == null) {
            return;
        }

        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] ids) {
                int length = ids.length;
                String[] idsString = new String[length];
                for (int i = 0; i < length; i++) {
                    // Friend ids are converted to decimal strings for the caller.
                    idsString[i] = Long.toString(ids[i]);
                }
                DelegateHelper.invoke(onFriendsLoaded, idsString);
            }

            @Override
            public void onError(int i) {
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }

    /**
     * The host activity must forward its results here; otherwise rewards are never granted and
     * queued close callbacks never run.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // The social manager inspects every result first and returns null when it has nothing to
        // report.
        VkBaseAnswer vkAnswer = VkSocialManager.getInstance().onActivityResult(requestCode, resultCode);

        // A result that is neither a VK answer nor this class's request code belongs to another
        // feature, so the callbacks stay queued.
        if (vkAnswer == null && requestCode != REQUEST_CODE) {
            return;
        }

        if (vkAnswer != null) {
            // The earned amount is cast to long; zero means nothing to reward.
            long money = (long) vkAnswer.countCoins;
            if (money != 0) {
                VkBaseInput vkBaseInput = VkSocialManager.getInstance().getVkBaseInput();
                List<Long> approvedGroups = new ArrayList<>();
                // The game group is appended after the other groups: other groups [a, b] with game
                // group g give [a, b, g].
                long[] allGroups = Arrays.copyOf(vkBaseInput.getOtherGroups(), vkBaseInput.getOtherGroups().length + 1);
                allGroups[allGroups.length - 1] = vkBaseInput.getIdGameGroup();

                for (Long group : allGroups) {
                    // Only groups the player is recorded as having joined are passed on with the
                    // reward.
                    if (VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group)) {
                        approvedGroups.add(group);
                    }
                }

                onGetPriseForSocialActivity(NumberFactory.fromDouble(money), approvedGroups);
            }
        }

        // The queue is copied and cleared before running, so a callback that calls
        // openSocialModule again adds to an empty queue and is not run in this pass.
        int size = openSocialCallbacks.size();
        Runnable[] runnables = new Runnable[size];
        int index = 0;
        for (Runnable runnable : openSocialCallbacks) {
            runnables[index++] = runnable;
        }

        openSocialCallbacks.clear();

        for (Runnable r : runnables) {
            r.run();
        }
    }

    private Uri saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(gameActivity.getApplicationContext());
        // Each post reuses the same "img.png" in the app-private "imgDir" directory, so a new post
        // overwrites the previous image.
        File directory = cw.getDir("imgDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "img.png");
        if (mypath.exists()) {
            mypath.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Uri.fromFile(mypath);
    }
}
