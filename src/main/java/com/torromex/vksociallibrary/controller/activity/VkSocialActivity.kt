/*
 * Hosts the VK social screens one fragment at a time, switching between the login, general and
 * groups views. The switches follow FragmentEvents from VkSocialManager's observable, which the
 * activity subscribes to from onStart until onStop. Logging in goes through the VK SDK, and its
 * result arrives in onActivityResult. There the activity may first join a pending group
 * (joinGroupId, set by a JOIN_GROUP_WITHOUT_LOG_IN event) before processLogInOnResult picks the
 * screen. The activity needs VkSocialManager initialized with a vkBaseInput, or it finishes at
 * once.
 */
package com.torromex.vksociallibrary.controller.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torromex.vksociallibrary.R
import com.torromex.vksociallibrary.controller.FragmentEvents
import com.torromex.vksociallibrary.model.VkSocialManager
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse
import com.torromex.vksociallibrary.model.helper.VkRequestHelper
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral
import com.torromex.vksociallibrary.view.fragment.FragmentGroups
import com.torromex.vksociallibrary.view.fragment.FragmentLogIn
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import rx.Subscriber
import rx.observers.Subscribers

class VkSocialActivity : FragmentActivity() {

    companion object {
        private val LOG_TAG = "VkSocialActivity"

        /**
         * Passed as a list to VK.login each time logIn starts an authorization flow.
         */
        private val VK_SCOPES = arrayOf(
                VKScope.GROUPS,
                VKScope.FRIENDS,
                VKScope.WALL,
                VKScope.PHOTOS,
                VKScope.OFFLINE)
    }

    /**
     * Kept by hand rather than read from the fragment manager; the same-class check, the
     * groups-specific back handling and the post-login reload all rely on it.
     */
    private var currentFragment: Fragment? = null

    private var fragmentEventsSubscriber: Subscriber<FragmentEvents>? = null

    /**
     * Group to join after authorization succeeds; it is set only by a JOIN_GROUP_WITHOUT_LOG_IN
     * event.
     */
    private var joinGroupId: Long? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Later lines read vkBaseInput directly, so without it the manager is initialized and the
        // activity closes before any layout is set.
        if (VkSocialManager.getInstance() == null || VkSocialManager.getInstance().vkBaseInput == null) {
            Log.d(LOG_TAG, "finish vk base")
            VkSocialManager.init(applicationContext)
            finish()
            return
        }

        setContentView(R.layout.activity_vk_social)

        val imageWelcome = findViewById<ImageView>(R.id.image_welcome)

        imageWelcome.scaleType = if (VkSocialManager.getInstance().vkBaseInput.cropBackgroundImage)
            ImageView.ScaleType.CENTER_CROP
        else
            ImageView.ScaleType.CENTER_INSIDE

        val resName = "vk_welcome"
        // getIdentifier returns 0 when the package has no drawable with this name, and then the
        // image keeps its layout default.
        var resId = resources.getIdentifier(resName, "drawable", packageName)

        if (resId != 0) {
            imageWelcome.setImageResource(resId)
        }

        // Goes through setContentFragment, which shows FragmentGeneral instead when a VK session
        // already exists.
        setContentFragment(FragmentLogIn())
    }

    override fun onStart() {
        super.onStart()
        // A new subscriber is built on each start because an RxJava 1 Subscriber stays
        // unsubscribed once onStop has unsubscribed it.
        fragmentEventsSubscriber = getFragmentEventsSubscriber()
        VkSocialManager.getInstance().fragmentsEventObservable.subscribe(fragmentEventsSubscriber)
    }

    override fun onStop() {
        if (fragmentEventsSubscriber != null) {
            fragmentEventsSubscriber!!.unsubscribe()
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (currentFragment != null)
            currentFragment!!.onDestroy()
        super.onDestroy()
    }

    /**
     * If the current fragment has the same class, nothing happens, so two OPEN_FRAGMENT_GROUPS
     * events keep the first instance. A FragmentLogIn request while logged in becomes
     * FragmentGeneral, and the recursion stops there because FragmentGeneral fails both checks.
     */
    fun setContentFragment(fragment: Fragment) {
        if (currentFragment != null) {
            if (currentFragment!!.javaClass == fragment.javaClass)
                return
        }
        if (fragment is FragmentLogIn && VK.isLoggedIn()) {
            setContentFragment(FragmentGeneral())
            return
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        fragmentTransaction.replace(R.id.vk_content_container, fragment)
        // Allowing state loss lets this run from event callbacks or onActivityResult after the
        // state is saved, though such a transaction may be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss()

        currentFragment = fragment
    }

    private fun logIn() {
        if (!VK.isLoggedIn()) {
            VK.login(this, VK_SCOPES.toList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        VK.onActivityResult(requestCode, resultCode, data, object : VKAuthCallback {
            override fun onLogin(token: VKAccessToken) {
                Log.d(LOG_TAG, "vk login success")
                VkSocialManager.getInstance().vkStatisticManager.setBonusLogIn()

                // A join is tried only after a login that a JOIN_GROUP_WITHOUT_LOG_IN event
                // started; success and error both clear the id and go on to the same screen
                // choice.
                if (VK.isLoggedIn() && joinGroupId != null) {
                    val vkRequestHelper = VkRequestHelper.getInstance()
                    vkRequestHelper?.joinInGroup(joinGroupId!!, object : CallbackVkResponse<Int> {
                        override fun onComplete(callbackObject: Int?) {
                            VkSocialManager.getInstance().vkStatisticManager.setBonusJoinInGroup(joinGroupId)
                            // It is reset to null so a later login does not try to join again.
                            joinGroupId = null
                            processLogInOnResult()
                        }

                        override fun onError(error: Int) {
                            joinGroupId = null
                            processLogInOnResult()
                        }
                    })

                } else {
                    processLogInOnResult()
                }
            }

            override fun onLoginFailed(authException: VKAuthException) {
                Log.e(LOG_TAG, "vk login fail")
            }
        })
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When login was started from the groups screen, that screen reloads its data in place;
     * otherwise the screen is chosen by session state.
     */
    fun processLogInOnResult() {
        if (currentFragment is FragmentGroups) {
            (currentFragment as FragmentGroups).reloadGroupInfo()
            return
        }

        if (!VK.isLoggedIn())
            setContentFragment(FragmentLogIn())
        else
            setContentFragment(FragmentGeneral())
    }

    private fun getFragmentEventsSubscriber(): Subscriber<FragmentEvents> {
        val activity = this
        return Subscribers.create<FragmentEvents> { fragmentEvent ->
            // each event is handled only once
            if (fragmentEvent!!.isOpened)
                return@create

            // getObject() carries the payload: a Long group id for JOIN_GROUP_WITHOUT_LOG_IN and a
            // URL string for OPEN_LINK. Any other type throws ClassCastException at the cast.
            when (fragmentEvent) {
                FragmentEvents.OPEN_FRAGMENT_GROUPS -> {
                    fragmentEvent!!.open()
                    activity.setContentFragment(FragmentGroups())
                }
                FragmentEvents.LOG_IN -> {
                    fragmentEvent!!.open()
                    activity.logIn()
                }
                FragmentEvents.JOIN_GROUP_WITHOUT_LOG_IN -> {
                    fragmentEvent!!.open()
                    activity.joinGroupId = fragmentEvent!!.getObject() as Long
                    activity.logIn()
                }
                FragmentEvents.OPEN_LINK -> {
                    fragmentEvent!!.open()
                    activity.openActivityByLink(fragmentEvent!!.getObject() as String)
                }
                FragmentEvents.CLOSE_VK_BASE -> {
                    fragmentEvent!!.open()
                    // Calls this activity's own onBackPressed, so from the groups screen it steps
                    // back rather than closing.
                    activity.onBackPressed()
                }
                FragmentEvents.LOG_OUT -> {
                    fragmentEvent!!.open()
                    VK.logout()

                    // VK.isLoggedIn is now false, so the login fragment is really shown rather
                    // than redirected.
                    activity.setContentFragment(FragmentLogIn())
                }
                else -> {}
            }
        }
    }

    /**
     * From groups, going back requests FragmentLogIn, which becomes FragmentGeneral when logged
     * in. Anywhere else the activity finishes with RESULT_OK and an empty intent.
     */
    override fun onBackPressed() {
        if (currentFragment is FragmentGroups) {
            setContentFragment(FragmentLogIn())
        } else {
            val returnIntent = Intent()
            setResult(Activity.RESULT_OK, returnIntent)

            super.onBackPressed()
        }
    }

    private fun openActivityByLink(link: String) {
        val uriUrl = Uri.parse(link)
        val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        startActivity(launchBrowser)
    }
}
