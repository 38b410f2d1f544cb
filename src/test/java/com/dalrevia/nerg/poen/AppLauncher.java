/*
 * Builds the app's launch activity under Robolectric against the real processes on the host and
 * waits for its progress dialog to close. It then prints the title, the running count and one line
 * per row with its tick, name, update time and size. Packages for the running processes are
 * registered first, so the scan can query each one.
 */
package com.dalrevia.nerg.poen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the app under Robolectric, its host here, as a launcher would, and prints the screen it
 * opens. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The activity to open comes from the manifest's launch intent, not from a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A device knows the package of every running app; give Robolectric's each one, with zero sizes.
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		for (ProcessManager.Process process : ProcessManager.getRunningAppProcesses()) {
			// Each process's package, cut at its colon, is added as installed with zero sizes, so
			// lookups of it succeed.
			packages.addPackage(AppProcesses.packageInfo(process.getPackageName(), ApplicationInfo.FLAG_INSTALLED), new PackageStats(process.getPackageName()));
			if (!process.name.equals(process.getPackageName())) {
				// A process named package:suffix also gets its full name as a package, without
				// FLAG_INSTALLED, so size queries under that name are answered while lookups of it
				// still fail.
				packages.addPackage(AppProcesses.packageInfo(process.name, 0), new PackageStats(process.name));
			}
		}

		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Idles the main looper until the scan's progress dialog closes.
		while (ShadowDialog.getLatestDialog().isShowing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		System.out.println("== " + ((TextView) activity.findViewById(R.id.txtinfoname)).getText() + " ==");
		TextView running = activity.findViewById(R.id.txtrunning);
		System.out.println(running.getVisibility() == View.VISIBLE ? running.getText() : "No running app process");
		ListView list = activity.findViewById(R.id.lstdata);
		ListAdapter rows = list.getAdapter();
		// A null adapter prints no rows.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			ImageView tick = row.findViewById(R.id.imgIcon_checkbox);
			System.out.println((shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.tick_on ? "[x] " : "[ ] ")
					+ text(row, R.id.row_txtAppName) + " | " + text(row, R.id.row_txtupdateTime) + " | " + text(row, R.id.row_txtCodeSize));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
