/*
 * Drives the task-killer screen under Robolectric against real processes started under an app uid,
 * with package info and sizes registered for each. Each test opens the activity and idles the main
 * looper until the scan sets a list adapter. It then reads the rows back by shown name to check
 * ticks, texts, kills, toasts, tab starts and the loading dialog; tearDown drains the background
 * executor before stopping the processes.
 */
package com.dalrevia.nerg.poen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AZ_Task_KillerTest {

	/**
	 * The app's own package; setUp starts a process under this name too.
	 */
	private static final String OWN = "com.dalrevia.nerg.poen";
	private static final String NOTES = "com.example.notes";
	private static final String REMOTE = "com.example.music:remote";
	private static final long UPDATED = 1700000000000L;

	/**
	 * Started in setUp and stopped in tearDown; each runs sleep 30, so it ends on its own after 30
	 * seconds.
	 */
	private final AppProcesses processes = new AppProcesses();
	private ExecutorService background;

	@Before
	public void setUp() throws Exception {
		// The scans run on this real background thread, so that each test can wait for its end.
		background = Executors.newSingleThreadExecutor();
		// Sends AsyncTask work to that executor instead of Robolectric's own, which is what lets
		// finishScans shut it down and wait for the scans.
		ShadowPausedAsyncTask.overrideExecutor(background);
		processes.start(NOTES, AppProcesses.APP_UID);
		processes.start(REMOTE, AppProcesses.APP_UID);
		processes.start(OWN, AppProcesses.APP_UID);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ShadowPackageManager packages = shadowOf(pm);
		// Robolectric builds this package from the app's manifest; it is added back below with
		// zero sizes so the app's own size query is answered too.
		PackageInfo own = pm.getPackageInfo(OWN, PackageManager.GET_ACTIVITIES);
		// A device answers a size query for each running app; Robolectric only for a package it was given.
		for (ProcessManager.Process process : ProcessManager.getRunningAppProcesses()) {
			// Flag 0 keeps these out of lookups, per AppProcesses.packageInfo, while each still
			// gets a zero-size answer; the loop also covers any host process under an app uid.
			packages.addPackage(AppProcesses.packageInfo(process.name, 0), stats(process.name, 0, 0, 0));
		}
		packages.addPackage(own, stats(OWN, 0, 0, 0));
		// Added after the loop, which already gave NOTES a zero-size entry, so this installed,
		// labelled entry with its update time and sizes comes last.
		PackageInfo notes = AppProcesses.packageInfo(NOTES, ApplicationInfo.FLAG_INSTALLED);
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		notes.lastUpdateTime = UPDATED;
		packages.addPackage(notes, stats(NOTES, 3 * 1048576, 1048576, 1500));
		// No FLAG_INSTALLED, so lookups of REMOTE fail; the tests expect its row to show the
		// process name, an empty update time, the default android icon and 2 KB.
		packages.addPackage(AppProcesses.packageInfo(REMOTE, 0), stats(REMOTE, 2048, 0, 500));
	}

	@After
	public void tearDown() throws InterruptedException {
		// Drains the scans before stopping the processes, so no scan is left running on the
		// executor.
		finishScans();
		processes.stopAll();
	}

	/** Lets the scans end: idles the main looper, where their size answers arrive, until the background thread stops. */
	private void finishScans() throws InterruptedException {
		background.shutdown();
		// Up to 1000 waits of 10 ms, about 10 seconds, idling the main looper between waits so
		// work the scans post there can run.
		for (int i = 0; i < 1000 && !background.awaitTermination(10, TimeUnit.MILLISECONDS); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openingListsTheRunningAppProcessesTicked() {
		AZ_Task_Killer activity = open();
		int running = ProcessManager.getRunningAppProcesses().size();

		assertEquals("Running " + running, text(activity.getWindow().getDecorView(), R.id.txtrunning));
		Map<String, View> rows = rows(activity);
		assertEquals(running - 1, rows.size());
		for (View row : rows.values()) {
			assertEquals(R.drawable.tick_on, image(row, R.id.imgIcon_checkbox));
		}
		View notes = rows.get("Notes");
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(UPDATED), text(notes, R.id.row_txtupdateTime));
		// Notes was given 3 MiB of code and 1 MiB of data, 4 MiB together, which the row is
		// expected to show as 4 MB.
		assertEquals("4 MB", text(notes, R.id.row_txtCodeSize));
		View remote = rows.get(REMOTE);
		assertEquals("", text(remote, R.id.row_txtupdateTime));
		assertEquals("2 KB", text(remote, R.id.row_txtCodeSize));
		assertEquals(R.drawable.android_icon, image(remote, R.id.row_imgIcon));
	}

	@Test
	@Config(shadows = RefusedSizeQueries.class)
	public void scansListEveryProcessWhenSizeQueriesAreRefused() {
		AZ_Task_Killer activity = open();
		assertEquals(ProcessManager.getRunningAppProcesses().size() - 1, rows(activity).size());
		assertEquals("0 KB", text(rows(activity).get("Notes"), R.id.row_txtCodeSize));
		ListAdapter before = ((ListView) activity.findViewById(R.id.lstdata)).getAdapter();

		activity.findViewById(R.id.txtKill_Selected).performClick();
		waitForList(activity, before);

		// Matches ConstantData.humanReadableByteCount(0, true): zero is below one unit, so it is
		// shown in whole bytes.
		assertEquals("0 B Cache released", ShadowToast.getTextOfLatestToast());
	}

	/** A platform that refuses the hidden size query. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class RefusedSizeQueries extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
			// Thrown on every call, for every package, so no size answer ever arrives.
			throw new UnsupportedOperationException("size queries are refused");
		}
	}

	@Test
	public void tappingARowFlipsItsTick() {
		AZ_Task_Killer activity = open();
		View notes = rows(activity).get("Notes");

		notes.findViewById(R.id.llitem_task).performClick();
		assertEquals(R.drawable.tick_off, image(notes, R.id.imgIcon_checkbox));
		// Reading the row again from the adapter shows that the list's data holds the change, not
		// only the clicked view.
		assertEquals(R.drawable.tick_off, image(rows(activity).get("Notes"), R.id.imgIcon_checkbox));

		notes.findViewById(R.id.llitem_task).performClick();
		assertEquals(R.drawable.tick_on, image(rows(activity).get("Notes"), R.id.imgIcon_checkbox));
	}

	@Test
	public void selectAllUnticksThenTicksEveryRow() {
		AZ_Task_Killer activity = open();
		View selectAll = activity.findViewById(R.id.imgselectAll);

		// Every row starts ticked, so the first click unticks all rows and the select-all image,
		// and the second ticks them again.
		selectAll.performClick();
		assertEquals(R.drawable.tick_off, image(activity.getWindow().getDecorView(), R.id.imgselectAll));
		for (View row : rows(activity).values()) {
			assertEquals(R.drawable.tick_off, image(row, R.id.imgIcon_checkbox));
		}

		selectAll.performClick();
		assertEquals(R.drawable.tick_on, image(activity.getWindow().getDecorView(), R.id.imgselectAll));
		for (View row : rows(activity).values()) {
			assertEquals(R.drawable.tick_on, image(row, R.id.imgIcon_checkbox));
		}
	}

	@Test
	public void killSelectedKillsTheTickedPackagesAndRescans() {
		AZ_Task_Killer activity = open();
		// Every row starts ticked, so clicking all but REMOTE leaves only REMOTE ticked for the
		// kill.
		for (Map.Entry<String, View> row : rows(activity).entrySet()) {
			if (!row.getKey().equals(REMOTE)) {
				row.getValue().findViewById(R.id.llitem_task).performClick();
			}
		}
		ListAdapter before = ((ListView) activity.findViewById(R.id.lstdata)).getAdapter();

		activity.findViewById(R.id.txtKill_Selected).performClick();
		waitForList(activity, before);

		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric records the package last given to killBackgroundProcesses; REMOTE's name cut
		// at its colon gives com.example.music.
		assertEquals("com.example.music", shadowOf(activityManager).getBackgroundPackage());
		// Equals ConstantData.humanReadableByteCount(2048, true), REMOTE's code size: 2048 / 1000
		// = 2.048, shown with one decimal as 2.0 kB.
		assertEquals("2.0 kB Cache released", ShadowToast.getTextOfLatestToast());
		Map<String, View> rows = rows(activity);
		assertEquals(ProcessManager.getRunningAppProcesses().size() - 1, rows.size());
		// The rescanned list starts ticked again, so Notes, unticked before the kill, is ticked
		// now.
		assertEquals(R.drawable.tick_on, image(rows.get("Notes"), R.id.imgIcon_checkbox));
	}

	@Test
	public void eachTabStartsItsActivityAndFinishesThisScreen() {
		int[] tabs = { R.id.llBattery, R.id.llbatttery_Details, R.id.llCharge, R.id.llMode };
		Class<?>[] screens = { MainActivity.class, AZ_Details.class, AZ_Charge.class, AZ_Mode_Setting_List.class };
		for (int i = 0; i < tabs.length; i++) {
			// A fresh activity per tab, since each tab click finishes the one it was made on.
			AZ_Task_Killer activity = open();

			activity.findViewById(tabs[i]).performClick();

			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void openingStartsOneOfTheThreeAdNetworks() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AZ_Task_Killer activity = open();
			assertTrue(printed.toString().contains("adesso lancio"));
			// Each opening picks a network at random: enough picks for each of the three to run through its SDK.
			for (int i = 0; i < 100; i++) {
				activity.showOtherAdNetwork();
			}
		} finally {
			System.setOut(out);
		}
		// Each of the three markers must appear over the opening and the 100 further picks.
		assertTrue(printed.toString().contains("adesso lancio SA"));
		assertTrue(printed.toString().contains("adesso lancio AL"));
		assertTrue(printed.toString().contains("adesso lancio RM"));
		boolean notReceived = false;
		// The Rm stub reports every interstitial cache request as not received; this checks that
		// report reached the log under the Revmob tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Revmob")) {
			notReceived |= item.msg.startsWith("Interstitial NotReceived");
		}
		assertTrue(notReceived);
	}

	@Test
	public void backWhileLoadingDismissesTheDialogAndCancelsTheScan() throws InterruptedException {
		// create() alone, with no wait, so the progress dialog is still up when checked.
		AZ_Task_Killer activity = Robolectric.buildActivity(AZ_Task_Killer.class).create().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please wait", shadowOf(dialog).getTitle().toString());
		assertEquals("Retrieving data", shadowOf((ProgressDialog) dialog).getMessage().toString());

		activity.onBackPressed();
		// Drains the background thread so a cancelled scan cannot set a list after the checks.
		finishScans();

		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertNull(((ListView) activity.findViewById(R.id.lstdata)).getAdapter());
	}

	private static AZ_Task_Killer open() {
		AZ_Task_Killer activity = Robolectric.buildActivity(AZ_Task_Killer.class).setup().get();
		waitForList(activity, null);
		return activity;
	}

	/** Idles the main looper, where the size answers and the scan's end arrive, until a new list is set. */
	private static void waitForList(Activity activity, ListAdapter before) {
		ListView list = activity.findViewById(R.id.lstdata);
		// Compares by reference and stops once any adapter other than before is set, or after 1000
		// rounds of about 10 ms; a time-out does not fail here, so the later checks fail instead.
		for (int i = 0; i < 1000 && list.getAdapter() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The rows, by the name each shows. */
	private static Map<String, View> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.lstdata);
		Map<String, View> rows = new HashMap<String, View>();
		// A new view per row, built without recycling; rows with the same shown name keep only the
		// last.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.row_txtAppName), row);
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int image(View parent, int id) {
		// The resource id Robolectric recorded when it created the drawable, compared with ids
		// such as R.drawable.tick_on.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static PackageStats stats(String name, long code, long data, long cache) {
		PackageStats stats = new PackageStats(name);
		stats.codeSize = code;
		stats.dataSize = data;
		stats.cacheSize = cache;
		return stats;
	}
}
