// Stand-in for the RevMob ad SDK's listener types, which can't be had here.
package rm.com.android.sdk;

public interface RmListener {

	interface Cache {
		void onRmAdNotReceived(String message);

		void onRmAdReceived();
	}

	interface Show {
		void onRmAdDisplayed();

		void onRmAdFailed(String message);

		void onRmAdDismissed();

		void onRmAdClicked();
	}
}
