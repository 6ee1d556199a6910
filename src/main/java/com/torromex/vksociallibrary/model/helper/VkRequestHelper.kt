package com.torromex.vksociallibrary.model.helper

import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.torromex.vksociallibrary.Common
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse
import com.torromex.vksociallibrary.model.entity.Group
import com.torromex.vksociallibrary.model.entity.User
import com.torromex.vksociallibrary.model.requests.VKUsersRequest
import com.torromex.vksociallibrary.model.requests.VkFriendsForInviteRequest
import com.torromex.vksociallibrary.model.requests.VkFriendsInAppRequest
import com.torromex.vksociallibrary.model.requests.VkGroupJoinRequest
import com.torromex.vksociallibrary.model.requests.VkGroupsByIdRequest
import com.torromex.vksociallibrary.model.requests.VkInviteFriendRequest
import com.torromex.vksociallibrary.model.requests.VkShareOnWallRequest
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.exceptions.VKApiExecutionException

/**
 * Consists all requests to the VK.
 *
 * It is necessary to call init() to create an instance.
 */
class VkRequestHelper private constructor(serviceToken: String) {

    private val serviceToken: String
    /**
     * One mapper per instance, shared by every request that parses a response.
     */
    private val mapper: ObjectMapper = Common.createMapper()

    /**
     * Creates instance.
     *
     * @param serviceToken - used for requests to the VK.
     */
    init {
        // Kept for the user and group requests; the join, invite, friends-in-app and wall requests
        // do not take it.
        this.serviceToken = serviceToken
    }

    /**
     * Loads user info.
     *
     * @param response - returns requested users info.
     */
    fun getCurrentUser(response: CallbackVkResponse<User>) {
        // A null id list asks VKUsersRequest for an empty set of ids; this method relies on that
        // yielding a single user.
        getUsers(null, object : CallbackVkResponse<Array<User>> {
            override fun onComplete(callbackObject: Array<User>) {
                // The callback gets a value only when exactly one user comes back; zero or several
                // users are reported as CUSTOM_ERROR_CODE instead.
                if (callbackObject.size == 1) {
                    response.onComplete(callbackObject[0])
                } else {
                    response.onError(CUSTOM_ERROR_CODE)
                }
            }

            override fun onError(error: Int) {
                response.onError(error)
            }
        })
    }

    /**
     * Loads users info.
     *
     * @param uids     - vk user ids.
     * @param callback - returns requested users info.
     */
    fun getUsers(uids: LongArray?, callback: CallbackVkResponse<Array<User>>?) {
        val userIds = uids ?: LongArray(0)
        VK.execute(
            VKUsersRequest(userIds, PHOTO_FIELDS, serviceToken, mapper),
            object : VKApiCallback<Array<User>> {
                override fun success(users: Array<User>) {
                    callback?.onComplete(users);
                }

                override fun fail(e: Exception) {
                    Log.e(LOG_TAG, "getUsers", e)
                    // Only VKApiExecutionException carries its own code; any other failure is
                    // logged and reported as CUSTOM_ERROR_CODE.
                    if (e is VKApiExecutionException) {
                        callback?.onError(e.code)
                    } else {
                        callback?.onError(CUSTOM_ERROR_CODE)
                    }
                }
            }
        )
    }

    /**
     * Loads groups info.
     *
     * @param gids     - vk group ids.
     * @param callback - returns requested group array.
     */
    fun getGroups(gids: LongArray, callback: CallbackVkResponse<Array<Group>>?) {
        VK.execute(
            VkGroupsByIdRequest(gids, "members_count", serviceToken, mapper),
            object : VKApiCallback<Array<Group>> {
                override fun success(groups: Array<Group>) {
                    callback?.onComplete(groups)
                }

                override fun fail(error: Exception) {
                    Log.e(LOG_TAG, "getGroups", error)
                    // Failures that are not VKApiExecutionException are reported as
                    // CUSTOM_ERROR_CODE.
                    if (error is VKApiExecutionException) {
                        callback?.onError(error.code)
                    } else {
                        callback?.onError(CUSTOM_ERROR_CODE)
                    }
                }
            })
    }

    /**
     * User joins in group by groupId.
     *
     * @param groupId  - vk group id.
     * @param callback - returns result of this action.
     */
    fun joinInGroup(groupId: Long, callback: CallbackVkResponse<Int>?) {
        VK.execute(
            VkGroupJoinRequest(groupId),
            object : VKApiCallback<Int> {
                override fun success(result: Int) {
                    callback?.onComplete(result)
                }

                override fun fail(error: Exception) {
                    // Failures that are not VKApiExecutionException are reported as CUSTOM_ERROR_CODE.
                    if (error is VKApiExecutionException) {
                        callback?.onError(error.code)
                    } else {
                        callback?.onError(CUSTOM_ERROR_CODE)
                    }
                }
            })
    }

    /**
     * Loads short info about friends.
     *
     * @param usersCount - number of friends.
     * @param offset     - offset.
     * @param callback   - returns friends info.
     */
    fun getFriendsForInvite(
        usersCount: Int,
        offset: Int,
        callback: CallbackVkResponse<Array<User>>?
    ) {
        VK.execute(
            VkFriendsForInviteRequest(true, usersCount, offset, PHOTO_FIELDS, mapper),
            object : VKApiCallback<Array<User>> {
                override fun success(users: Array<User>) {
                    callback?.onComplete(users)
                }

                override fun fail(error: Exception) {
                    Log.e(LOG_TAG, "getFriendsForInvite", error)
                    // Failures that are not VKApiExecutionException are reported as CUSTOM_ERROR_CODE.
                    if (error is VKApiExecutionException) {
                        callback?.onError(error.code)
                    } else {
                        callback?.onError(CUSTOM_ERROR_CODE)
                    }
                }
            })
    }

    /**
     * Invites friend to application.
     *
     * @param userId   - vk id.
     * @param callback - returns result status.
     */
    fun inviteFriend(userId: Long, callback: CallbackVkResponse<Long>) {
        VK.execute(VkInviteFriendRequest(userId), object : VKApiCallback<Long> {
            override fun success(value: Long) {
                callback?.onComplete(value)
            }

            override fun fail(error: Exception) {
                // Failures that are not VKApiExecutionException are reported as CUSTOM_ERROR_CODE.
                if (error is VKApiExecutionException) {
                    callback?.onError(error.code)
                } else {
                    callback?.onError(CUSTOM_ERROR_CODE)
                }
            }
        })
    }

    /**
     * Loads all friends inApp.
     *
     * @param callback - returns all friends ids.
     */
    fun getFriendsInApp(callback: CallbackVkResponse<Array<Long>>?) {
        VK.execute(VkFriendsInAppRequest(), object : VKApiCallback<Array<Long>> {
            override fun success(ids: Array<Long>) {
                callback?.onComplete(ids)
            }

            override fun fail(error: Exception) {
                Log.e(LOG_TAG, "getFriendsInApp", error)
                // Failures that are not VKApiExecutionException are reported as CUSTOM_ERROR_CODE.
                if (error is VKApiExecutionException) {
                    callback?.onError(error.code)
                } else {
                    callback?.onError(CUSTOM_ERROR_CODE)
                }
            }
        })
    }

    /**
     * Shares message and links on the wall of the VK user.
     *
     * @param message   - message.
     * @param photoLink - link to image.
     * @param link      - post url, that will be shared.
     * @param callback  - returns result status.
     */
    fun shareOnWall(
        message: String,
        photoLink: String?,
        link: String?,
        callback: CallbackVkResponse<Long>?
    ) {
        VK.execute(VkShareOnWallRequest(message, photoLink, link), object : VKApiCallback<Long> {
            override fun success(postId: Long) {
                callback?.onComplete(postId)
            }

            override fun fail(error: Exception) {
                // Failures that are not VKApiExecutionException are reported as CUSTOM_ERROR_CODE.
                if (error is VKApiExecutionException) {
                    callback?.onError(error.code)
                } else {
                    callback?.onError(CUSTOM_ERROR_CODE)
                }
            }
        })
    }

    companion object {
        /**
         * Negative so it stays apart from the positive error codes carried by
         * VKApiExecutionException.
         */
        private const val CUSTOM_ERROR_CODE = -1000
        /**
         * Stays null until init() runs; each further init() replaces it, and holders of an earlier
         * instance keep its old token.
         */
        private var instance: VkRequestHelper? = null
        const val LOG_TAG = "VkRequestHelper"
        /**
         * Passed as-is to the user requests, so every returned User can carry these three photo
         * sizes.
         */
        private const val PHOTO_FIELDS = "photo_50, photo_100, photo_200"

        /**
         * Returns instance of the VkRequestHelper.
         * Need to call init() first for correct work of this method.
         *
         * @return instance of the VkRequestHelper, or null before init().
         */
        @JvmStatic
        fun getInstance(): VkRequestHelper? {
            // Returns null before init(), so callers must check for it.
            return instance
        }

        /**
         * Initializer.
         *
         * @param serviceToken - used for requests to the VK.
         */
        @JvmStatic
        fun init(serviceToken: String) {
            // Nothing guards this write, so calling init() from several threads at once leaves it
            // open which instance wins.
            instance = VkRequestHelper(serviceToken)
        }
    }
}
