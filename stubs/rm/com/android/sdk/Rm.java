// Stand-in for the RevMob ad SDK, which can't be had here: no ad is ever received or loaded.
package rm.com.android.sdk;

import android.app.Activity;

public class Rm {

	public static void init(Activity activity, String appId) {
	}

	public static void cacheInterstitial(String placementId, RmListener.Cache listener) {
		listener.onRmAdNotReceived("no ad for " + placementId);
	}

	public static boolean isInterstitialLoaded(String placementId) {
		return false;
	}

	public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
		listener.onRmAdFailed("no ad for " + placementId);
	}
}
