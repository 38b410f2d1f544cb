/*
 * Lists the device's running app processes with their size, last update time, label and icon, and
 * lets the user pick some and kill their background processes. onCreate wires the header tabs, the
 * select-all toggle and the Kill Selected button, then starts the first scan task, whose result
 * becomes the list adapter's backing list. Kill Selected kills each flagged package and then runs
 * a second scan task that also totals the cache size of the processes it finds and reports it in a
 * toast. Both scans replace the shared insatl_app_list and write the shared size fields from their
 * stats callbacks. Once a fixed timestamp plus one day has passed, onCreate also shows an
 * interstitial from one of three ad SDKs.
 */
package com.dalrevia.nerg.poen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.dalrevia.nerg.poen.data.ConstantData;
import com.dalrevia.nerg.poen.data.Installed_App_Data;
import com.dalrevia.nerg.poen.util.Util;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class AZ_Task_Killer extends Activity{

	/**
	 * Read by both scan tasks for reflective size queries, package info, labels and icons; the
	 * Kill Selected handler fetches it again before each rescan.
	 */
	private PackageManager pm;
	private ActivityManager activityManager;
	
	/**
	 * Scratch value that each stats callback overwrites with code plus data size and then scales
	 * to MB or KB; it is an instance field so the anonymous callback can assign it.
	 */
	private long codeSize = 0;
	/**
	 * Running total of cache bytes across one refresh scan; only the second task adds to it, and
	 * the Kill Selected handler zeroes it before that task starts.
	 */
	private long cacheSize = 0;
	/**
	 * Hold the ad cutoff in epoch milliseconds and the current time, compared once in onCreate.
	 */
	private Long numData,dataatt;
	/**
	 * One mebibyte, 1048576 bytes, used as the MB/KB threshold and as the MB divisor.
	 */
	private long mbData = 1024 * 1024;
	/**
	 * Formats each row's update or install time.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private Activity act;

	/**
	 * Set only by the Kill Selected handler; onBackPressed and onDestroy cancel it when it is
	 * non-null and not yet cancelled.
	 */
	private WebserviceCall_get_all_running_apps task_get_all_running_apps;
	
	/**
	 * Initial scan started at the end of onCreate.
	 */
	private WebserviceCall_get_all_running_apps_Main task_get_all_running_apps_main;
	
	private Typeface tf;
	
	private LinearLayout llBattery,llCharge,llMode,llbatttery_Details,llTask_Killer;
	
	private ListView lstdata;
	
	private TextView txtrunning,txtKill_Selected,txtSelect_All;
	private ImageView imgselectAll;
	
	/**
	 * Mirrors the state of the select-all image; it starts true because every listed row is
	 * created with its kill flag set.
	 */
	private boolean selectAll = true;


	// data/hora em ms: 86400000 ms = 1 dia
	private String txtSubData = "2017/11/25 12:00";
	/**
	 * Parsed with form from txtSubData; only its millisecond value is used.
	 */
	private Date subData;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat form = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_task_killer);
		tf = Util.getApplicationFont(AZ_Task_Killer.this);
		
		act = this;


		// The ad path runs only when now is later than txtSubData plus 86400000 ms; if parsing
		// fails, no ad is shown and setup continues.
		try {
			subData = form.parse(txtSubData);

			numData = subData.getTime();
			numData = numData + 86400000;

			dataatt = System.currentTimeMillis();

			if (dataatt > numData) {


				showOtherAdNetwork();

			}

		} catch (ParseException e) {

		}



		// Header title for this screen, drawn in the app font.
		TextView txtinfoname = findViewById(R.id.txtinfoname);
		txtinfoname.setTypeface(tf);
		txtinfoname.setText(getString(R.string.Task_Killer));
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		pm = getPackageManager();
		// Starts as an empty list so the select-all and kill handlers can loop over it before the
		// first scan has finished.
		insatl_app_list = new ArrayList<Installed_App_Data>();
		
		lstdata = findViewById(R.id.lstdata);
		imgselectAll = findViewById(R.id.imgselectAll);
		
		txtrunning = findViewById(R.id.txtrunning);
		txtrunning.setTypeface(tf);
		
		txtKill_Selected = findViewById(R.id.txtKill_Selected);
		txtKill_Selected.setTypeface(tf);
		
		txtSelect_All = findViewById(R.id.txtSelect_All);
		txtSelect_All.setTypeface(tf);
		
		llBattery = findViewById(R.id.llBattery);
		llCharge = findViewById(R.id.llCharge);
		llMode = findViewById(R.id.llMode);
		llbatttery_Details =  findViewById(R.id.llbatttery_Details);
		llTask_Killer =  findViewById(R.id.llTask_Killer);
		
		// Highlights the Task Killer tab and resets the other four headers to the normal
		// background.
		llTask_Killer.setBackgroundResource(R.drawable.gradient_header_tab_click);
		llMode.setBackgroundResource(R.drawable.gradient_header_tab);
		llbatttery_Details.setBackgroundResource(R.drawable.gradient_header_tab);
		llCharge.setBackgroundResource(R.drawable.gradient_header_tab);
		llBattery.setBackgroundResource(R.drawable.gradient_header_tab);

		// Each tab starts its target activity and finishes this one, and
		// overridePendingTransition(0, 0) turns off the switch animation.
		llBattery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent int_charge = new Intent(AZ_Task_Killer.this, MainActivity.class);
				startActivity(int_charge);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		llbatttery_Details.setOnClickListener(new OnClickListener() {



			@Override
			public void onClick(View v) {


				Intent int_charge = new Intent(AZ_Task_Killer.this, AZ_Details.class);
				startActivity(int_charge);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		llCharge.setOnClickListener(new OnClickListener() {



			@Override
			public void onClick(View v) {

				Intent int_charge = new Intent(AZ_Task_Killer.this, AZ_Charge.class);
				startActivity(int_charge);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		
		llMode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent int_charge = new Intent(AZ_Task_Killer.this, AZ_Mode_Setting_List.class);
				startActivity(int_charge);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		
		TextView txtBatteryn = findViewById(R.id.txtBatteryn);
		txtBatteryn.setTypeface(tf);
		
		TextView txtCharge = findViewById(R.id.txtCharge);
		txtCharge.setTypeface(tf);
		
		TextView txtMode = findViewById(R.id.txtMode);
		txtMode.setTypeface(tf);
		
		TextView txtbatttery_Details = findViewById(R.id.txtbatttery_Details);
		txtbatttery_Details.setTypeface(tf);
		
		TextView txtTask_Killer = findViewById(R.id.txtTask_Killer);
		txtTask_Killer.setTypeface(tf);
		
		// Flips every row's kill flag to the opposite of the current state and swaps the image to
		// match.
		imgselectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(selectAll){
					
					selectAll = false;
					imgselectAll.setImageResource(R.drawable.tick_off);
					for (int i = 0; i < insatl_app_list.size(); i++) {
						
						insatl_app_list.get(i).setFlag_kill(false);
					}
				}else{
					selectAll = true;

					for (int i = 0; i < insatl_app_list.size(); i++) {
						
						insatl_app_list.get(i).setFlag_kill(true);
					}
					imgselectAll.setImageResource(R.drawable.tick_on);
				}
				// app_adapter is created only when a scan returns rows, so it is still null while
				// the list is empty and must not be notified then.
				if(insatl_app_list.size() != 0){
					app_adapter.notifyDataSetChanged();
				}
			}
		});
		
		// Kills the background processes of every flagged package other than this app's own
		// process, then rescans so the list shows what is still running.
		txtKill_Selected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				for (int i = 0; i < insatl_app_list.size(); i++) {
					String str_processName = insatl_app_list.get(i).getProcessName();
					boolean flag_kill_data = insatl_app_list.get(i).isFlag_kill();
					
					if(flag_kill_data && !str_processName.equals("com.dalrevia.nerg.poen")){
						
						String str_packageName = insatl_app_list.get(i).getPackageName();
						
						// A failure for one package is swallowed so the loop goes on to the
						// remaining rows.
						try {
							activityManager.killBackgroundProcesses(str_packageName);
						} catch (Exception e) {

						}
					}
				}
				
				// cacheSize is zeroed here because the refresh task's stats callbacks add to it
				// instead of assigning it.
				pm = getPackageManager();
				cacheSize = 0;
				task_get_all_running_apps = new WebserviceCall_get_all_running_apps();
				task_get_all_running_apps.execute(new String[] { "WebserviceCall_get_all_running_apps" });
			}
		});
		// Initial scan; its pre-execute step shows the progress dialog while the list is built.
		task_get_all_running_apps_main = new WebserviceCall_get_all_running_apps_Main();
		task_get_all_running_apps_main.execute(new String[] { "WebserviceCall_get_all_running_apps_Main" });
	}

	/**
	 * Picks the ad network: nextInt(3) + 0 yields 0, 1 or 2, so each branch below has one chance
	 * in three.
	 */
	int mAdCount = 0;
	String YOUR_REVMOB_APP_ID = "REVMOB_APP_ID_PLACEHOLDER";
	String YOUR_REVMOB_PLACEMENT_ID = "REVMOB_PLACEMENT_ID_PLACEHOLDER";

	/**
	 * Chooses one of three interstitial SDKs at random and starts it on the UI thread; any
	 * exception while posting the work is dropped.
	 */
	public void showOtherAdNetwork (){

		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Random r = new Random();
					int min=0, max=3;
					mAdCount = r.nextInt(max - min) + min;

					if(mAdCount==0) {


						System.out.println("adesso lancio SA");

						// Called from onCreate the outer runnable is already on the UI thread, so
						// each inner runOnUiThread runs its action at once.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								StartAppSDK.init(act, "STARTAPP_APP_ID_PLACEHOLDER", true);
								StartAppAd.showAd(act);
							}
						});


					}else if(mAdCount==1){


						System.out.println("adesso lancio AL");


						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								AppLovinInterstitialAd.isAdReadyToDisplay(act);
								AppLovinInterstitialAd.show(act);


							}
						});


					}else if(mAdCount==2){


						System.out.println("adesso lancio RM");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {


								// This branch calls Rm.init, then cacheInterstitial, whose
								// received callback calls showInterstitial; nothing is shown on
								// the not-received path.
								Rm.init(act, YOUR_REVMOB_APP_ID);
								cacheInterstitial();

							}


							public void cacheInterstitial() {
								Rm.cacheInterstitial(YOUR_REVMOB_PLACEMENT_ID, new RmListener.Cache() {

									@Override
									public void onRmAdNotReceived(String message) {
										Log.i("Revmob", "Interstitial NotReceived with error: " + message);
									}

									@Override
									public void onRmAdReceived() {
										Log.i("Revmob", "Interstitial Ready to be Displayed");
										showInterstitial();
									}

								});
							}


							// Shows only when Rm.isInterstitialLoaded reports the placement ready;
							// the show callbacks only log.
							public void showInterstitial() {
								if (Rm.isInterstitialLoaded(YOUR_REVMOB_PLACEMENT_ID)) {
									Rm.showInterstitial(act, YOUR_REVMOB_PLACEMENT_ID,
											new RmListener.Show() {

												@Override
												public void onRmAdDisplayed() {
													Log.i("Revmob", "Interstitial Displayed");
												}

												@Override
												public void onRmAdFailed(String message) {
													Log.i("Revmob", "Interstitial Not Failed to Load");
												}

												@Override
												public void onRmAdDismissed() {
													Log.i("Revmob", "Interstitial Dismissed");
												}

												@Override
												public void onRmAdClicked() {
													Log.i("Revmob", "Interstitial Clicked");
												}
											});
								}
							}
						});

					}



				}

			});
		} catch (Exception e) {

		}



	}
	
	/**
	 * Returns the parent activity when this one is embedded in another, otherwise this activity,
	 * so the progress dialogs attach to the window that is actually showing.
	 */
	private Context getDialogContext(){
		Context context;
		if (getParent() != null){
			context = getParent();
		} else{
			context = this;
		}
		return context;
	}
	
	/**
	 * Cancels the refresh task if one exists, then dismisses the initial scan's dialog and cancels
	 * that task, then finishes.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
		if(task_get_all_running_apps != null && !task_get_all_running_apps.isCancelled())
		{
			task_get_all_running_apps.cancel(true);
			task_get_all_running_apps = null;
		}
		
		if(task_get_all_running_apps_main != null)
        {
			pDialog_get_all_running_apps_main.dismiss();
            task_get_all_running_apps_main.cancel(true);
        }
		
		finish();
	}
	
	/**
	 * Shared by both scan tasks, which reassign it in doInBackground, and by the adapter, which
	 * keeps the reference it was built with; kill flags set on its rows are what Kill Selected
	 * reads.
	 */
	private ArrayList<Installed_App_Data> insatl_app_list;
	
	private ProgressDialog pDialog_get_all_running,pDialog_get_all_running_apps_main;
	private App_List_Adapter app_adapter;
	
	/**
	 * Builds the row list for the initial screen. It queries each process's size one at a time
	 * through the semaphore, reads its dates, label and icon from the package manager, and leaves
	 * out this app's own process.
	 */
	private class WebserviceCall_get_all_running_apps_Main extends
			AsyncTask<String, Void, ArrayList<Installed_App_Data> > {
		/**
		 * Counts every process returned, before this app's own process is filtered out, so the
		 * shown count can be one more than the list length.
		 */
		private int all_run_app_size;

		@Override
		protected void onPreExecute() {
			pDialog_get_all_running_apps_main = ProgressDialog.show(
					getDialogContext(),
					Util.getSpannableString(getDialogContext(),getResources().getString(R.string.Please_wait)),
					Util.getSpannableString(getDialogContext(),getResources().getString(R.string.Retrieving_data)),
					true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface pd) {
				}
			});
		}

		@SuppressLint("NewApi")
		@Override
		protected ArrayList<Installed_App_Data>  doInBackground(String... params) {
			
			// A new list is assigned, so the adapter built from an earlier scan keeps the previous
			// list until onPostExecute installs a new one.
			insatl_app_list = new ArrayList<Installed_App_Data>();
            List<ProcessManager.Process> procInfo = ProcessManager.getRunningAppProcesses();
            Log.e("procInfo.size()",""+procInfo.size());
            all_run_app_size = procInfo.size();
            // One fair permit. Each size query takes it before invoking and gives it back at
            // the end of its stats callback, or at once when the query fails, so the next loop pass
            // blocks until the previous callback has finished. This keeps at most one query in
            // flight at a time.
            final Semaphore codeSizeSemaphore = new Semaphore(1, true);
            for (int i=0;i<procInfo.size();i++)
            {
            	final Installed_App_Data inst_app_data= new Installed_App_Data();
            	ProcessManager.Process process = procInfo.get(i);
            	final String name = process.name;
            	try{
            		if(name!=null)
            		{
            			Log.e("name",""+name);
	            		inst_app_data.setProcessName(process.name);	
            		}
            		else{
            			inst_app_data.setProcessName("");
            		}
            	}catch(Exception e){
            		inst_app_data.setProcessName("");
            	}
            	// Whatever the branches above set, the process name ends up as the raw name, null
            	// included.
            	inst_app_data.setProcessName(name);
            	
            	try{
            		// Falls back to the process name when no package name is returned or the call
            		// throws.
            		String packageName = process.getPackageName();
            		if(packageName!=null)
            		{
            			Log.e("packageName",""+packageName);
	            		inst_app_data.setPackageName(packageName);	
            		}
            		else{
            			inst_app_data.setPackageName(process.name);
            		}
            	}catch(Exception e){
            		inst_app_data.setPackageName(process.name);
            	}
            	
            	
            	// If the wait is interrupted the loop goes on without the permit.
            	try {
    				codeSizeSemaphore.acquire();
    			} catch (InterruptedException e2) {
    				Log.e("InterruptedException",""+e2.toString());
    			}
            	
            	
            	// getPackageSizeInfo is looked up by reflection and called with the process name
            	// as the package name; the sizes arrive later in the observer's
            	// onGetStatsCompleted, and any lookup or invoke error stores "0 KB" and returns
            	// the permit.
            	try {
					Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",String.class, IPackageStatsObserver.class);
					getPackageSizeInfo.invoke(pm, name, new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,boolean succeeded) throws RemoteException {

							// Code plus data bytes are scaled by integer division; for example
							// 3,500,000 bytes exceeds 1048576 and becomes "3 MB", 500,000 becomes
							// "488 KB", and exactly 1048576 is not greater, so it shows "1024 KB".
							codeSize = pStats.codeSize;
							Log.e("codeSize",""+codeSize);
							codeSize = codeSize + pStats.dataSize;
							Log.e("dataSize",""+pStats.dataSize);
							if(codeSize > mbData){
								codeSize = codeSize / mbData;
								Log.e("dataSize+codeSize", codeSize + " MB");
								inst_app_data.setSize(codeSize+" MB");
							}else{
								codeSize = codeSize / 1024;
								Log.e("dataSize+codeSize", codeSize + " KB");
								inst_app_data.setSize(codeSize+" KB");
							}
							codeSizeSemaphore.release();
							
	
						}
					});
				} catch (Exception ex) {
					Log.e("codeSize",""+ex.toString());
					inst_app_data.setSize("0 KB");
					codeSizeSemaphore.release();
				}
            	
            	// Uses lastUpdateTime; if the package is not found it tries the lookup again for
            	// firstInstallTime, and if that fails too it stores an empty string.
            	try {
					long updaeTime = pm.getPackageInfo(process.name, 0).lastUpdateTime;
					inst_app_data.setUpdateTime(simpleDateFormat.format(updaeTime));
				} catch (NameNotFoundException e1) {
					try {
						long updaeTime_install = pm.getPackageInfo(process.name, 0).firstInstallTime;
						inst_app_data.setUpdateTime(simpleDateFormat.format(updaeTime_install));
						Log.e("updaeTime_install",simpleDateFormat.format(updaeTime_install));
					} catch (NameNotFoundException e) {
						inst_app_data.setUpdateTime("");
					}
				}
            	// The label falls back to the process name on any failure; a missing icon stays
            	// null and the adapter draws the default icon.
            	try {
					CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(process.name,PackageManager.GET_META_DATA));
					Log.e("LABEL",c.toString());
					inst_app_data.setAppName(c.toString());
				} catch (Exception e) {
					inst_app_data.setAppName(name);
					Log.e("LABEL",""+e.toString());
				}
            	try {
					Drawable icon = pm.getApplicationIcon(process.name);
					inst_app_data.setApp_icon(icon);
				} catch (NameNotFoundException e) {
					
				}
            	// Only rows for other processes are kept, each preselected for killing.
            	if(!name.equals("com.dalrevia.nerg.poen"))
            	{
            		inst_app_data.setFlag_kill(true);
            		insatl_app_list.add(inst_app_data);
            	}
            }
            
			return insatl_app_list;
		}

		/**
		 * When rows were found it shows the controls and the count, resets select-all to checked
		 * and installs a new adapter; an empty result leaves the screen as it was. The dialog is
		 * dismissed either way.
		 */
		protected void onPostExecute(ArrayList<Installed_App_Data> result) {
			
			if(insatl_app_list.size()!=0)
			{

				txtrunning.setVisibility(View.VISIBLE);
				txtKill_Selected.setVisibility(View.VISIBLE);
				txtSelect_All.setVisibility(View.VISIBLE);
				imgselectAll.setVisibility(View.VISIBLE);
				txtrunning.setText(getString(R.string.Running)+" "+all_run_app_size);
				
				selectAll = true;
				imgselectAll.setImageResource(R.drawable.tick_on);
				app_adapter = new App_List_Adapter(AZ_Task_Killer.this,insatl_app_list);
				lstdata.setAdapter(app_adapter);
				
			}
			pDialog_get_all_running_apps_main.dismiss();
			task_get_all_running_apps_main.cancel(true);
		}
	}
	
	/**
	 * Same scan as the initial task, but each stats callback also adds the package's cache size to
	 * cacheSize, and the loop waits for the last callback before returning so the total is
	 * complete when the toast is built.
	 */
	private class WebserviceCall_get_all_running_apps extends  AsyncTask<String, Void, ArrayList<Installed_App_Data> > {
		
		private int all_run_app_size;

		@Override
		protected void onPreExecute() {
			pDialog_get_all_running = ProgressDialog.show(
					getDialogContext(),
					Util.getSpannableString(getDialogContext(),getResources().getString(R.string.Please_wait)),
					Util.getSpannableString(getDialogContext(),getResources().getString(R.string.Retrieving_data)),
					true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface pd) {
						}
					});
		}

		@SuppressLint("NewApi")
		@Override 
		protected ArrayList<Installed_App_Data>  doInBackground(String... params) {
			
			insatl_app_list = new ArrayList<Installed_App_Data>();
            List<ProcessManager.Process> procInfo = ProcessManager.getRunningAppProcesses();
            Log.e("procInfo.size()",""+procInfo.size());
            all_run_app_size = procInfo.size();
            // One fair permit, passed from each size query to the next as in the initial scan.
            final Semaphore codeSizeSemaphore = new Semaphore(1, true);
            for (int i=0;i<procInfo.size();i++)
            {
            	final Installed_App_Data inst_app_data= new Installed_App_Data();
            	ProcessManager.Process process = procInfo.get(i);
            	final String name = process.name;
            	try{
            		if(name!=null)
            		{
            			Log.e("name",""+name);
	            		inst_app_data.setProcessName(process.name);	
            		}
            		else{
            			inst_app_data.setProcessName("");
            		}
            	}catch(Exception e){
            		inst_app_data.setProcessName("");
            	}
            	inst_app_data.setProcessName(name);
            	
            	try{
            		String packageName = process.getPackageName();
            		if(packageName!=null)
            		{
            			Log.e("packageName",""+packageName);
	            		inst_app_data.setPackageName(packageName);	
            		}
            		else{
            			inst_app_data.setPackageName(process.name);
            		}
            	}catch(Exception e){
            		inst_app_data.setPackageName(process.name);
            	}
            	
            	
            	try {
    				codeSizeSemaphore.acquire();
    			} catch (InterruptedException e2) {
    				Log.e("InterruptedException",""+e2.toString());
    			}
            	
            	
            	try {
					Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",String.class, IPackageStatsObserver.class);
					getPackageSizeInfo.invoke(pm, name, new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,boolean succeeded) throws RemoteException {

							codeSize = pStats.codeSize;
							// Accumulates instead of assigning so cacheSize ends as the sum over
							// every process queried in this scan.
							cacheSize = cacheSize + pStats.cacheSize;
							Log.e("cacheSize",""+cacheSize);
							Log.e("codeSize",""+codeSize);
							codeSize = codeSize + pStats.dataSize;
							Log.e("dataSize",""+pStats.dataSize);
							if(codeSize > mbData){
								codeSize = codeSize / mbData;
								Log.e("dataSize+codeSize", codeSize + " MB");
								inst_app_data.setSize(codeSize+" MB");
							}else{
								codeSize = codeSize / 1024;
								Log.e("dataSize+codeSize", codeSize + " KB");
								inst_app_data.setSize(codeSize+" KB");
							}
							codeSizeSemaphore.release();
							
	
						}
					});
				} catch (Exception ex) {
					Log.e("codeSize",""+ex.toString());
					inst_app_data.setSize("0 KB");
					codeSizeSemaphore.release();
				}
            	
            	try {
					long updateTime = pm.getPackageInfo(process.name, 0).lastUpdateTime;
					inst_app_data.setUpdateTime(simpleDateFormat.format(updateTime));
				} catch (NameNotFoundException e1) {
					try {
						long updaeTime_install = pm.getPackageInfo(process.name, 0).firstInstallTime;
						inst_app_data.setUpdateTime(simpleDateFormat.format(updaeTime_install));
						Log.e("updaeTime_install",simpleDateFormat.format(updaeTime_install));
					} catch (NameNotFoundException e) {
						inst_app_data.setUpdateTime("");
					}
				}
            	try {
					CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(process.name,PackageManager.GET_META_DATA));
					Log.e("LABEL",c.toString());
					inst_app_data.setAppName(c.toString());
				} catch (Exception e) {
					inst_app_data.setAppName(name);
					Log.e("LABEL",""+e.toString());
				}
            	try {
					Drawable icon = pm.getApplicationIcon(process.name);
					inst_app_data.setApp_icon(icon);
				} catch (NameNotFoundException e) {
					
				}
            	if(!name.equals("com.dalrevia.nerg.poen"))
            	{
            		inst_app_data.setFlag_kill(true);
            		insatl_app_list.add(inst_app_data);
            	}
            }
            // The last permit comes back once the last stats callback has added its cache size.
            try {
            	codeSizeSemaphore.acquire();
            } catch (InterruptedException e2) {
            	Log.e("InterruptedException",""+e2.toString());
            }
            
			return insatl_app_list;
		}

		/**
		 * Reports the collected cache total formatted by ConstantData.humanReadableByteCount, then
		 * rebuilds the list exactly as the initial scan does.
		 */
		protected void onPostExecute(ArrayList<Installed_App_Data> result) {
			
			if(insatl_app_list.size()!=0)
			{
				Toast toast_mesage = Toast.makeText(getApplicationContext(),
						ConstantData.humanReadableByteCount(cacheSize, true)+" "+ getString(R.string.Cache) +" "+ getString(R.string.released), Toast.LENGTH_SHORT);
				toast_mesage.setGravity(Gravity.CENTER, 0, 0);
				toast_mesage.show();
				

				txtrunning.setVisibility(View.VISIBLE);
				txtKill_Selected.setVisibility(View.VISIBLE);
				txtSelect_All.setVisibility(View.VISIBLE);
				imgselectAll.setVisibility(View.VISIBLE);
				txtrunning.setText(getString(R.string.Running)+" "+all_run_app_size);
				
				selectAll = true;
				imgselectAll.setImageResource(R.drawable.tick_on);
				
				app_adapter = new App_List_Adapter(AZ_Task_Killer.this,insatl_app_list);
				lstdata.setAdapter(app_adapter);

				
			}
			pDialog_get_all_running.dismiss();
			task_get_all_running_apps.cancel(true);
		}
	}
	
	/**
	 * Binds each Installed_App_Data row to an item_task_killer view and toggles the row's kill
	 * flag on tap. It reads the list it was given, so flag changes made elsewhere show after
	 * notifyDataSetChanged.
	 */
	public class App_List_Adapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private ArrayList<Installed_App_Data> insatl_app_list_adpt;
		private Activity activity;

		public App_List_Adapter(AZ_Task_Killer m_B_Task_Killer, ArrayList<Installed_App_Data> insatl_app_list) {
			
			insatl_app_list_adpt = insatl_app_list;
			activity = m_B_Task_Killer;
			// Inner class, so this is the outer activity's inflater service.
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return insatl_app_list_adpt.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and rebinds text, tick image and icon
		 * from the row at this position each time.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_task_killer, null);
				
				holder.llitem_task = convertView.findViewById(R.id.llitem_task);
				holder.row_txtAppName = convertView.findViewById(R.id.row_txtAppName);
				holder.row_txtAppName.setTypeface(tf);
				holder.row_txtupdateTime = convertView.findViewById(R.id.row_txtupdateTime);
				holder.row_txtupdateTime.setTypeface(tf);
				holder.row_txtCodeSize = convertView.findViewById(R.id.row_txtCodeSize);
				holder.row_txtCodeSize.setTypeface(tf);

				holder.row_imgIcon = convertView.findViewById(R.id.row_imgIcon);
				holder.imgIcon_checkbox = convertView.findViewById(R.id.imgIcon_checkbox);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.row_txtAppName.setText(insatl_app_list_adpt.get(position).getAppName());
			holder.row_txtupdateTime.setText(insatl_app_list_adpt.get(position).getUpdateTime());
			holder.row_txtCodeSize.setText(insatl_app_list_adpt.get(position).getSize());
			if(insatl_app_list_adpt.get(position).isFlag_kill()){
				holder.imgIcon_checkbox.setImageResource(R.drawable.tick_on);
			}else{
				holder.imgIcon_checkbox.setImageResource(R.drawable.tick_off);
			}
			if(insatl_app_list_adpt.get(position).getApp_icon() != null)
				holder.row_imgIcon.setImageDrawable(insatl_app_list_adpt.get(position).getApp_icon());
			else
				holder.row_imgIcon.setImageResource(R.drawable.android_icon);
			
			
			final ViewHolder holder1 = holder;
			// A new listener is bound on every call so a recycled view toggles the entry for its
			// current position; it updates the flag and the tick image directly, without notifying
			// the adapter.
			holder.llitem_task.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					boolean flagvalue_check = insatl_app_list_adpt.get(position).isFlag_kill();
					if(flagvalue_check){
						holder1.imgIcon_checkbox.setImageResource(R.drawable.tick_off);
						insatl_app_list_adpt.get(position).setFlag_kill(false);
					}else{
						insatl_app_list_adpt.get(position).setFlag_kill(true);
						holder1.imgIcon_checkbox.setImageResource(R.drawable.tick_on);
					}
				}
			});
			return convertView;
		}

		 /**
		  * Caches the row's child views so findViewById runs only when a row is first inflated.
		  */
		 public class ViewHolder {
			 LinearLayout llitem_task;
			TextView row_txtAppName,row_txtupdateTime,row_txtCodeSize;
			ImageView row_imgIcon, imgIcon_checkbox;
		}

	}
	/**
	 * Dismisses the refresh dialog and cancels its task if it is still marked active, then does
	 * the same for the initial scan task.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(task_get_all_running_apps != null && !task_get_all_running_apps.isCancelled())
		{
			pDialog_get_all_running.dismiss();
			task_get_all_running_apps.cancel(true);
			task_get_all_running_apps = null;
		}
		
		if(task_get_all_running_apps_main != null)
        {
            pDialog_get_all_running_apps_main.dismiss();
            task_get_all_running_apps_main.cancel(true);
        }
	}
}
