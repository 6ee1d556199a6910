/*
 * Static wrappers over the SqbaHelper singleton that gate some calls on the libGDX application
 * type. On desktop, the bonus-code calls return without calling their listener, and the privacy
 * agreement reports success at once. A billing check on desktop reports false. In none of these
 * desktop cases is SqbaHelper reached. The other methods pass straight through. getFileIfExists
 * also turns a found file into a libGDX absolute FileHandle.
 */
package com.torromex.digga;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.torromex.common.IShopItem;
import com.torromex.common.helpers.SqbaData;
import com.torromex.common.helpers.SqbaHelper;
import com.torromex.sqba.common.ErrorCode;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class SqbaFacade {

	public static void setSqbaData(SqbaData data) {
		SqbaHelper.setSqbaData(data);
	}

	public static void updateVersions(Runnable callback, Action<ErrorCode> onError) {
		// The error callback is wrapped so that it is invoked through DelegateHelper rather than
		// handed to SqbaHelper directly.
		SqbaHelper.getInstance().updateVersions(callback, errorCode -> DelegateHelper.invoke(onError, errorCode));
	}

	public static void useBonusCode(SqbaHelper.CodeApplyingListener listener) {

		// On desktop the listener is never called, so callers get no result at all.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) return;

		SqbaHelper.getInstance().useBonusCode(listener);
	}

	public static void sendPrivacyAgreement(String email, Runnable successCallback, Action<ErrorCode> errorCallback) {

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			DelegateHelper.run(successCallback);
			return;
		}

		SqbaHelper.getInstance().sendPrivacyAgreement(email, successCallback, errorCallback);
	}

	public static void useBonusCode(String code, SqbaHelper.CodeApplyingListener listener) {

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) return;
		SqbaHelper.getInstance().useBonusCode(code, listener);
	}

	public static void setBonusCodeFromUrlScheme(String urlScheme) {
		SqbaHelper.setBonusCodeFromUrlScheme(urlScheme);
	}

	public static void checkBillingAndroid(IShopItem item, String receipt, boolean usedForRemoveAds,
										   String signature, Action<Boolean> success) {
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			// Desktop builds always see the check as failed.
			DelegateHelper.invoke(success, false);
			return;
		}
		 SqbaHelper.getInstance().checkBillingAndroid(item, receipt, usedForRemoveAds, signature, success);
	}

	public static FileHandle getFileIfExists(String filename) {
		// Returns null whenever local files are in use. Otherwise SqbaHelper is asked twice: once
		// to test for the file and once to build the handle from its absolute path.
		if (isUsingLocalFiles()) return null;

		if (SqbaHelper.getInstance().getFileIfExists(filename) == null) return null;
		return Gdx.files.absolute(SqbaHelper.getInstance().getFileIfExists(filename).getAbsolutePath());
	}

	public static boolean isForceUpdateNeeded() {
		return SqbaHelper.getInstance().isForceUpdateNeeded();
	}

	public static boolean isRateEnabled() {
		return SqbaHelper.getInstance().isRateEnabled();
	}

	public static long getRateResetDate() {
		return SqbaHelper.getInstance().getRateResetDate();
	}

	public static boolean isProductionMode() {
		return SqbaHelper.getInstance().isProductionMode();
	}

	public static boolean isUsingLocalFiles() {
		return SqbaHelper.getInstance().isUsingLocalFiles();
	}
}
