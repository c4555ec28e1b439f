/*
 * Hosts a native engine's GL view and bridges it to Android services. The static methods reach the
 * running activity through `own`, which onCreate sets, and let native code open dialogs, HTTP
 * connections, billing queries, Adjust events, alarms and clipboard writes, and read device state.
 * onCreate checks the CPU, builds the view and service helpers, chooses the storage directories,
 * relocates uuid.txt and then passes every path to JNILib.sysinit. The lifecycle, touch, key and
 * sensor callbacks forward to JNILib, and onResume shows an abort dialog instead when startup
 * failed. Blocking helpers such as DialogOk poll static fields that UI-thread callbacks set, so
 * they must be called from a worker thread.
 */
package com.zaldarix.sprt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.zaldarix.billing.IabException;
import com.zaldarix.billing.IabHelper;
import com.zaldarix.billing.IabResult;
import com.zaldarix.billing.Inventory;
import com.zaldarix.billing.OnConsumeFinishedListener;
import com.zaldarix.billing.OnIabPurchaseFinishedListener;
import com.zaldarix.billing.QueryInventoryFinishedListener;
import com.zaldarix.billing.Purchase;
import com.zaldarix.billing.SkuDetails;
import com.zaldarix.sprt.JNIView10.NAVI_VISIBILITY;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SprtActivity extends Activity implements SensorEventListener, IDownloaderClient {
	/**
	 * False when JNILib.cpucheck fails or the device reports OpenGL ES below 2.0; onResume then
	 * shows CPUABORT, and onPause, onDestroy and the back key skip all engine work.
	 */
	private static boolean s_cpu = true;
	/**
	 * Stays null on a normal start; onCreate sets it to the first line of uuid.txt when moving
	 * that file into the private data directory fails, and a non-null value switches the activity
	 * into the abort path.
	 */
	private static String s_uuid = null;
	private static String s_version = "";
	protected static String TAG = "sprt";
	/**
	 * Message for the abort dialog that onResume shows when s_cpu is false.
	 */
	private static String CPUABORT =
		"この端末では動作しません。\n終了してください。";
	/**
	 * The uuid that onCreate read is placed between UUIDABORT_BEGIN and UUIDABORT_END to build the
	 * startup-failure message.
	 */
	private static String UUIDABORT_BEGIN =
		"起動に失敗しました。\n何度も失敗する場合は下のコードを\nサポートセンターへお伝えください。\n\n [";
	private static String UUIDABORT_END = "]";
	/**
	 * Instance from the latest onCreate; each static entry point goes through it, and most test it
	 * for null before use.
	 */
	static SprtActivity own = null;
	JNIView10 mView = null;
	public static String register_id = "";
	/**
	 * State of a permission question from AskManifestPermission: 0 idle, 1 waiting for the system
	 * result, 2 denied; onRequestPermissionsResult moves it off 1.
	 */
	private static int s_permit_request = 0;
	/**
	 * Results for this code feed the blocking AskManifestPermission flow; results for
	 * PERMISSION_REQCODE2 come from the storage request and can restart the game.
	 */
	private static final int PERMISSION_REQCODE = 11986987;
	private static final int PERMISSION_REQCODE2 = 11986988;
	/**
	 * Request code for launchPurchaseFlow; onActivityResult lets mHelper claim such results before
	 * any other handling.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Set by OpenOSAppConfig(true) and cleared when the settings screen returns with
	 * OSAPPCONFIG_REQCODE, whatever its result code.
	 */
	private boolean OSAPPCONFIG_WAITING = false;
	private static final int OSAPPCONFIG_REQCODE = 154654987;

	AsyncTask register_task = null;
	private BackupManager _backupManager = null;

	Context context;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public GoogleCloudMessaging gcm;
	static boolean s_wake_lock = false;
	static int asu = 0;
	ConnectivityManager _connectivityManager = null;
	WifiManager _wifiManager = null;
	private TelephonyManager _telephonyManager = null;
	private PhoneStateListener _phoneStateListener = null;
	private PowerManager _powerManager = null;
	/**
	 * -1 means nothing is pending; 0 or 1 is the music state that onResume saved while the
	 * keyguard was up, delivered by onSensorChanged once the screen unlocks.
	 */
	private int s_next_music = -1;
	private PowerManager.WakeLock _wake_lock = null;
	/**
	 * Wanted wake-lock state set by SetWakeLock; onPause releases the lock but keeps this flag so
	 * that onResume can take the lock again.
	 */
	private boolean _is_wake_lock = false;
	private boolean _is_sens = false;
	private SensorManager _sens = null;
	private float[] _accel = null;
	/**
	 * Previous accelerometer reading; starting at zeros makes the first reported delta 0.1 times
	 * the raw values.
	 */
	private float[] _accel_tmp = new float[3];
	private float[] _gra = null;
	private float[] _gauss = null;
	private float[] _rot = null;
	/**
	 * Last three orientation readings, newest in _pry; onSensorChanged averages them with the
	 * current event.
	 */
	private float[] _pry = new float[3];
	private float[] _pry2 = new float[3];
	private float[] _pry3 = new float[3];
	/**
	 * Set by PauseEngine and cleared by ResumeEngine after it is passed to JNILib.onResume; while
	 * true, onSensorChanged skips the memory check.
	 */
	private boolean _is_paused = false;
	/**
	 * Last lowMemory value seen, so JNILib.onMemWarn fires only when memory turns low and not on
	 * every sensor event.
	 */
	private boolean _is_mem_alert = false;
	/**
	 * Both paths are set in onCreate before its first Backup call; Backup reads _important_path
	 * for uuid.txt and hands _cur_path to CollectBackup.
	 */
	private String _important_path = null;
	private String _cur_path = null;

	/**
	 * One pool shared by all callers, with a single clip loaded by InitializeSystemSound;
	 * m_sys_sound_id is the id that load returned.
	 */
	static SoundPool m_sys_sound = null;
	static int m_sys_sound_id = 0;

	IabHelper mHelper = null;

	/**
	 * Last downloader state received; setState writes it only when the value changes.
	 */
	private int mState;

	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
		}
	}
	/**
	 * Builds a proxy from the service's messenger, then sends the stub's messenger to the service
	 * so it can call back with progress and state changes; mDownloaderClientStub must exist, which
	 * initializeDownloadUI ensures during onCreate.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * Builds a PendingIntent that relaunches this activity class with the launch intent's action
	 * and categories, for the downloader's notification, then starts the download service if
	 * needed. When a download is required, native code is told data is loading until
	 * onDownloadStateChanged sees completion.
	 */
	private void startDownloadExpansionApkFile() {
		try {
			final Intent launchIntent = this.getIntent();
			// NEW_TASK with CLEAR_TOP makes a tap on the notification return to the existing
			// activity instead of stacking another one above it.
			final Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}

			final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

			// Uses the context field, which InitializePush sets during onCreate, so this call is
			// only valid after onCreate has run.
			if (DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
					pendingIntent, SprtDownloaderService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				JNILib.isApkExpansionDataLoading(true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is only logged; the native loading flag stays as it was.
			Log.e("error:", "Cannot find own package! MAYDAY!");
		}
	}
	/**
	 * Returns true when the read permission is already held or the API level is below 23;
	 * otherwise a request starts and false is returned, and the answer arrives in
	 * onRequestPermissionsResult under PERMISSION_REQCODE2.
	 */
	private boolean setExternalStoragePermission() {
		return setExternalStoragePermission0(Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	private boolean setExternalStoragePermission0(String permission) {
		boolean result = true;
		// Below API 23 permissions come with the install, so the result stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				// Both branches request the permission; only when the system would show a
				// rationale is native code also told that expansion data is no longer loading.
				if (shouldShowRequestPermissionRationale(permission)) {
					JNILib.isApkExpansionDataLoading(false);
					// Native code waits for the permission answer until onRequestPermissionsResult
					// clears this flag for PERMISSION_REQCODE2.
					JNILib.isWaitRequestPermissionsResult(true);
					requestPermissions(new String[]{permission}, PERMISSION_REQCODE2);
				} else {
					JNILib.isWaitRequestPermissionsResult(true);
					requestPermissions(new String[]{permission}, PERMISSION_REQCODE2);
				}
				result = false;
			}
		}
		return result;
	}
	/**
	 * Every state is recorded; only STATE_COMPLETED acts, clearing the native error and loading
	 * flags.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);

		switch (newState) {
			case IDownloaderClient.STATE_COMPLETED :
				JNILib.errorClear();
				JNILib.isApkExpansionDataLoading(false);
				break;
		}
	}
	/**
	 * Always returns the expected path of the expansion file, present or not. A download starts
	 * only when the file with the expected size is missing and the storage permission is already
	 * held; without the permission, a later grant restarts the game through
	 * onRequestPermissionsResult. It uses own without a null check, so the activity must exist.
	 */
	public static String GetExpansionAPKFileName() {
		final boolean permitted = own.setExternalStoragePermission();
		final String path = Helpers.getSaveFilePath(own);
		final String filename = Helpers.getExpansionAPKFileName(own, true, 75);
		// Compares both presence and size, and passes false so that a file of the wrong size is
		// not deleted.
		if (!Helpers.doesFileExist(own, filename, 919592320L, false)) {
			if (permitted) {
				own.startDownloadExpansionApkFile();
			}
		}
		// Joins the downloader's save directory and the file name with a slash.
		return path + "/" + filename;
	}
	/**
	 * Both long byte counts are cast to int before reaching native code, so counts above
	 * 2147483647 do not survive the cast.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		JNILib.apkExpansionLoadProgress((int)progress.mOverallProgress, (int)progress.mOverallTotal);
	}

	/**
	 * Connecting in onStart and disconnecting in onStop means downloader callbacks arrive only
	 * while the activity is visible.
	 */
	@Override
	public void onStart() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	// 拡張ファイルダウンローダのクライアントスタブ生成
	private void initializeDownloadUI() {
		// Creates the stub only; onStart connects it, and the service later hands over its
		// messenger through onServiceConnected.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SprtDownloaderService.class);
	}

	private static String s_input_title = null;
	static String	s_input_default = null;
	static String	s_input_paused = null;
	private static boolean	s_input_passwd = false;
	static int		s_input_result = -1;
	static int		s_input_style = 0;
	/**
	 * Selection start for the text dialog; PauseDialog also sets it to 0 as a marker that the open
	 * dialog was closed by a pause and must be reopened.
	 */
	static int		s_input_start = -1;
	static int		s_input_end = -1;
	/**
	 * Acts as a lock for a single dialog: OpenAlert and OpenInput set it and drop any request
	 * while it is set, and the answer listeners clear it.
	 */
	static boolean	s_input_used = false;
	/**
	 * Kept so that PauseDialog can cancel the dialog now showing.
	 */
	static AlertDialog s_dlg = null;

	/**
	 * Passes the toast text into the UI-thread Runnable; a second DialogMessage before the first
	 * runs replaces the text that both show.
	 */
	static String	s_toast_msg = null;

	/**
	 * Style 0, chosen when cancel is 0, shows only OK, and Back also counts as OK; any other
	 * cancel value gives style 1 with OK and Cancel. While another dialog is in use the call does
	 * nothing.
	 */
	public static void OpenAlert(String title, String message, int cancel) {
		if(!s_input_used) {
			s_input_used = true;
			s_input_result = -1;
			s_input_title = title;
			s_input_default = message;
			if(own != null) {
				if(cancel == 0) {
					own.runOnUiThread(new Runnable() {
						public void run() { InputDialog(0); }});
				} else {
					own.runOnUiThread(new Runnable() {
						public void run() { InputDialog(1); }});
				}
			}
		}
	}

	/**
	 * Stores title, default text and the password flag in statics for InputDialog, which runs as
	 * style 2 on the UI thread; like OpenAlert it is dropped while another dialog is in use.
	 */
	public static void OpenInput(String title, String first, boolean pass) {
		if(!s_input_used) {
			s_input_used = true;
			s_input_result = -1;
			Log.d(TAG, "Java:OpenInput:msg=" + title + ":default=" + first
					+ ":pass=" + pass);
			s_input_title = title;
			s_input_default = first;
			s_input_passwd = pass;

			if(own != null) {
				own.runOnUiThread(new Runnable() {
					public void run() { InputDialog(2); }});
			}
		}
	}

	/**
	 * Polls every 500 ms: the result is -1 until InputDialog runs, 0 while the dialog shows and 1
	 * or 2 once answered. Called on the UI thread this would show the dialog inline and then sleep
	 * forever, so callers must use a worker thread.
	 */
	public static void DialogOk(String title, String msg) {
		OpenAlert(title, msg, 0);
		while(s_input_result <= 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only for OK (result 1); the Cancel button or Back gives 2 and so false.
	 */
	public static boolean DialogOkCancel(String title, String msg) {
		OpenAlert(title, msg, 1);
		while(s_input_result <= 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return s_input_result == 1;
	}

	/**
	 * Shows a short toast on the UI thread; the text travels through s_toast_msg.
	 */
	public static void DialogMessage(String msg) {
		if(own != null){
			s_toast_msg = msg;
			own.runOnUiThread(new Runnable() {
				public void run() {
					CharSequence txt = s_toast_msg;
					Toast toast = Toast.makeText(own,txt,Toast.LENGTH_SHORT);
					toast.show();
				}
			});}}

	/**
	 * For alerts -1 means not shown yet or closed by a pause, 0 showing, 1 OK and 2 cancelled.
	 */
	public static int GetDialogStatus() {
		return s_input_result;
	}

	/**
	 * Must run on the UI thread. Style 0 shows OK only, style 1 OK and Cancel, style 2 a one-line
	 * text field; any other value behaves like style 0.
	 */
	public static void InputDialog(int style) {
		boolean is_text = false;
		boolean is_cancelable = false;
		s_input_style = style;
		switch(s_input_style){
		case 0:
			is_cancelable = true;
			break;
		case 1:
			break;
		case 2:
			is_text = true;
			break;
		default:
			is_cancelable = true;
			break;}
		AlertDialog.Builder builder = new AlertDialog.Builder(own);
		if(s_input_title != null)builder.setTitle(s_input_title);
		if(is_text) {
			// A saved text, when present, replaces the default once and is then cleared, so the
			// field reopens with it.
			if(s_input_paused != null) {
				s_input_default = s_input_paused;
				s_input_paused = null;
			}
			final EditText edit_text = new EditText(own);
			edit_text.setMaxLines(1);
			edit_text.setText(s_input_default);
			// Clearing both multi-line flags keeps the field to a single line, so Enter cannot
			// insert a line break.
			edit_text.setInputType(edit_text.getInputType()
					& ~(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE));
			// The password variation is ORed onto the current input type, so the text class stays
			// set.
			if(s_input_passwd)
				edit_text.setInputType(edit_text.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// A stored selection is applied once and then reset; a pair outside the text length
			// makes setSelection throw, which is ignored, leaving the caret where it was.
			if(s_input_start != -1) {
				try {
					edit_text.setSelection(s_input_start, s_input_end);
				}
				catch(IndexOutOfBoundsException e) {
				}
				s_input_start = -1;
			}
			builder.setView(edit_text);

			builder.setPositiveButton("OK", new InputOkListener(edit_text));
			builder.setNegativeButton("Cancel", new InputCancelButtonListener());
			builder.setOnCancelListener(new InputCancelListener(edit_text));
			builder.setOnKeyListener(new InputKeyListener());
		} else {
			// A reopened alert is no longer marked as closed by PauseDialog.
			s_input_start = -1;
			// Alerts show the stored message as their body.
			builder.setMessage(s_input_default);

			// OK stores 1 for the polling caller and frees the dialog lock.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					s_input_result = 1;
					s_input_used = false;
				} });

			// Only style 1 gets a Cancel button, which stores 2.
			if(!is_cancelable) {
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						s_input_result = 2;
						s_input_used = false;
					} });
			}

			// Back or touching outside reports 1 for style 0 and 2 for style 1, matching each
			// style's buttons.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// A cancel by PauseDialog is no answer: the alert stays in use and is reopened.
					if (s_input_start != -1) return;
					s_input_result = (SprtActivity.s_input_style == 0) ? 1:2;
					s_input_used = false;
				} });
		}

		// Set before show so that pollers in DialogOk and GetDialogStatus can tell that the dialog
		// is up.
		s_input_result = 0;
		s_dlg = builder.show();
	}

	private static String s_date_title = null;
	private static int s_year = 0;
	private static int s_month = 0;
	private static int s_day = 0;
	static Date s_date_min = null;
	static Date s_date_max = null;

	/**
	 * Converts the 1-based month to the picker's 0-based month and allows dates from 100 years ago
	 * up to the moment of this call; the UI work runs later on the UI thread.
	 */
	public static void OpenDateInput(String title, int year, int month, int day) {
		Log.d(TAG, "datepicker: " + year + "/" + month + "/" + day);
		s_date_title = title;
		s_year = year;
		s_month = month - 1;	// DatePickerは1月が0なのでズレてる
		s_day = day;
		// Both limits are fresh Date objects for each call, so the range follows the current
		// clock.
		s_date_max = new Date();
		s_date_min = new Date();
		s_date_min.setYear( s_date_min.getYear() - 100 );	// 100年前まで選択可能

		if(own != null) {
			own.runOnUiThread(new Runnable() {
				public void run() { DateDialog(); }});
		}
	}

	/**
	 * Must run on the UI thread. The picker opens on the stored year and month with day 1, and the
	 * day column is hidden where the platform view can be found, so only year and month are
	 * picked.
	 */
	public static void DateDialog() {
		System.out.println(own);
		AlertDialog.Builder builder = new AlertDialog.Builder(own);
        final DatePicker picker = new DatePicker(own);
        picker.updateDate(s_year, s_month, 1);
        // 日の欄を隠す
         View d_view = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
         if(d_view != null) d_view.setVisibility(View.GONE);
         // setMinDate and setMaxDate exist only from API 11, so they sit in a separate method
         // marked for that level.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
         	SetDateLimit(picker);
         }
         builder.setView(picker);

         builder.setPositiveButton("OK", new DateOkListener(picker));
         builder.setNegativeButton("Cancel", new DateCancelButtonListener());
         builder.setOnCancelListener(new DateCancelListener());

         builder.setTitle(s_date_title);
         builder.show();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void SetDateLimit(DatePicker picker){
		picker.setMinDate(s_date_min.getTime());
		picker.setMaxDate(s_date_max.getTime());
	}

	/**
	 * Reads the hidden AudioSystem.STREAM_SYSTEM_ENFORCED constant by reflection; when that fails
	 * the pool plays on stream 1, STREAM_SYSTEM.
	 */
	private void InitializeSystemSound() {
		int sound_channel = 1; // STREAM_SYSTEM
	    try {
			Class<?> audioSystem = Class.forName("android.media.AudioSystem");
		    Field streamSystemEnfored = audioSystem.getDeclaredField("STREAM_SYSTEM_ENFORCED");
		    sound_channel = streamSystemEnfored.getInt(null);
	    }
	    catch(Exception e) {
	    }
		// Two simultaneous streams, with 0 as the source quality argument.
		m_sys_sound = new SoundPool(2, sound_channel, 0);
		m_sys_sound_id = m_sys_sound.load("/system/media/audio/ui/camera_click.ogg", 1);
	}
	private void DestroySystemSound() {
		m_sys_sound.release();
	}
	/**
	 * Plays the one loaded clip on the UI thread at full volume on both channels, once, at normal
	 * rate, whatever value is passed.
	 */
	public static void PlaySystemSound(int snd) {
		if(own != null) {
			own.runOnUiThread(new Runnable() {
				public void run() { m_sys_sound.play(m_sys_sound_id, 1f, 1f, 1, 0, 1f); }});}}

	/**
	 * Caches system services and a listener for the phone signal; the orientation listener
	 * reapplies Orientation whenever the reported angle changes, and onResume and onPause enable
	 * and disable it.
	 */
	private void InitializeManagers() {
		_backupManager = new BackupManager(this);
		_powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		_connectivityManager = (ConnectivityManager)
				getSystemService(CONNECTIVITY_SERVICE);
		_wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		_telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		_phoneStateListener = new SignalStrengthListener(this);
		_orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Any new angle, including the unknown value -1, triggers Orientation again.
				if(_currentOrientation != rotation) {
					_currentOrientation = rotation;
					Orientation();}}};
	}
	/**
	 * Drops the cached service references; onDestroy calls this after the engine is shut down.
	 */
	private void DestroyManagers() {
		_powerManager = null;
		_connectivityManager = null;
		_wifiManager = null;
		_telephonyManager = null;
		_phoneStateListener = null;
	}

	/**
	 * Sets the context field, which the expansion downloader also uses, then loads any stored
	 * registration id and starts registration when none is valid; returns true only when Google
	 * Play services are available.
	 */
	private boolean InitializePush() {
		context = getApplicationContext();
		boolean sinkai = false;
		if (checkGCM()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			register_id = getRegistrationId(context);

			Log.d(TAG, "deviceID ========>> " + register_id);
			regist_id();
			sinkai = true;
		}
		return sinkai;
	}

	private void DestroyPush() {
	}
	/**
	 * Returns false when the activity service or its configuration is missing or OpenGL ES 2.0 is
	 * not reported; in the last case s_cpu is cleared so that onResume shows CPUABORT. Otherwise
	 * it sets a JNIView from KitKat on, or a JNIView10 before it, as the content view.
	 */
	private boolean InitializeView() {
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		if(manager == null) return false;
		ConfigurationInfo info = manager.getDeviceConfigurationInfo();
		if(info == null) return false;
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
		if(info.reqGlEsVersion < 0x20000) {
			s_cpu = false;
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mView = new JNIView(getApplication(), true, 24, 0);
			if(mView == null){mView = new JNIView(getApplication(), false, 16, 0);}
		} else {
			mView = new JNIView10(getApplication(), true, 24, 0);
			if(mView == null){mView = new JNIView10(getApplication(), false, 16, 0);}
		}

		if(mView==null){
			return false;
		}
		setContentView(mView);
		Log.d(TAG, "View:" + mView);
		return true;
	}

	private void DestroyView() {

	}

	/**
	 * Copies uuid.txt to uuid.bak in the internal files directory only when the source is newer,
	 * then requests a platform backup if that copy happened or CollectBackup reports a change.
	 * Because of the short-circuit OR, CollectBackup is not called when the copy succeeds.
	 */
	public void Backup() {
		if(CopyFile(_important_path + "/uuid.txt",
				getFilesDir().getPath() + "/uuid.bak", false) ||
			CollectBackup(_cur_path))
		_backupManager.dataChanged();
	}

	String s_abort_message = null;
	AlertDialog s_abort_dlg = null;
	/**
	 * Both OK and cancel finish the activity and kill the process, so any way out of this dialog
	 * ends the app; the dialog is kept in s_abort_dlg so that onPause can cancel it.
	 */
	private void abortdialog(final String msg) {
		if(own != null) {
			s_abort_message = msg;
			own.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(own);
					builder.setMessage(s_abort_message);

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							own.finish();
							Process.killProcess(Process.myPid());
						} });

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							own.finish();
							Process.killProcess(Process.myPid());
						} });

					s_abort_dlg = builder.show();
				}});
		}
	}

	/**
	 * Looks up the purchase for one SKU with a synchronous inventory query and consumes it
	 * asynchronously; mConsumeFinishedListener only logs the outcome. The three exception types
	 * are logged and otherwise swallowed.
	 */
	final  void finalizePurchase(String product, boolean foxPoint) {
		try {
			List<String> list = new ArrayList<String>();
			list.add(product);
			Inventory inventory = mHelper.queryInventory(true, list, null);
			Purchase purchase = inventory.getPurchase(product);
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IabException consumeException) {
			System.out.println("finalizePurchase IabException:" + consumeException.getCause() + ":" + consumeException.getLocalizedMessage());
			consumeException.printStackTrace();
		} catch (NullPointerException nullException) {
			System.out.println("finalizePurchase NullPointerException:" + nullException.getCause() + ":" + nullException.getLocalizedMessage());
			nullException.printStackTrace();
		} catch (IllegalStateException stateException) {
			System.out.println("finalizePurchase IllegalStateException:" + stateException.getCause() + ":" + stateException.getLocalizedMessage());
			stateException.printStackTrace();
		}
	}
	/**
	 * Stores the SKU and uid for verifyDeveloperPayload, then reports an owned purchase whose
	 * payload matches straight to native code. Otherwise it launches the purchase flow with uid as
	 * payload, whose result arrives through onActivityResult. Setup not done or a caught exception
	 * ends in onPurchase(null, -1, "", null).
	 */
	final void queryPurchase(final String skuProduct, final String uid) {
		try {
			if (mHelper != null && mHelper.isSetupDone()) {
				s_purchase_product = skuProduct;
				s_purchase_uid = uid;

				List<String> list = new ArrayList<String>();
				list.add(skuProduct);
				Inventory inventory = mHelper.queryInventory(true, list, null);
				Purchase purchase = inventory.getPurchase(skuProduct);

				if (purchase != null) {
					Log.d(TAG, "purchase: queryPurchase: verify");
					if (verifyDeveloperPayload(purchase)) {
						// Base64 with DEFAULT flags inserts a line break every 76 output
						// characters, so native code receives the JSON wrapped.
						JNILib.onPurchase(purchase.getSku(), purchase.getPurchaseState(), Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT), purchase.getSignature());
						return;
					}
				}

				// The uid becomes the developer payload that verifyDeveloperPayload later
				// compares.
				mHelper.launchPurchaseFlow(this, skuProduct, RC_REQUEST, mPurchaseFinishedListener, uid);
				return;
			}
		} catch (IabException consumeException) {
			System.out.println("queryPurchase IabException:" + consumeException.getCause() + ":" + consumeException.getLocalizedMessage());
			consumeException.printStackTrace();
		} catch (NullPointerException nullException) {
			System.out.println("queryPurchase NullPointerException:" + nullException.getCause() + ":" + nullException.getLocalizedMessage());
			nullException.printStackTrace();
		} catch (IllegalStateException stateException) {
			System.out.println("queryPurchase IllegalStateException:" + stateException.getCause() + ":" + stateException.getLocalizedMessage());
			stateException.printStackTrace();
		}
		JNILib.onPurchase(null, -1, "", null);
	}

	/**
	 * Success sends id, price, title and description. An IllegalStateException sends the SKU with
	 * "charge_prepare_failed" in the price field. Every other outcome, including unfinished setup
	 * or a missing SKU, sends four nulls.
	 */
	final void queryProduct(final String skuProduct) {
		try {
			if (mHelper != null && mHelper.isSetupDone()) {
				List<String> list = new ArrayList<String>();
				list.add(skuProduct);
				Inventory inventory = mHelper.queryInventory(true, list, null);
				SkuDetails detail = inventory.getSkuDetails(skuProduct);
				if(detail != null) {
					JNILib.onProduct(detail.getProductId(), detail.getPrice(), detail.getTitle(), detail.getDescription());
					return;
				}
			}
		} catch (IabException consumeException) {
			System.out.println("queryProduct IabException:" + consumeException.getCause() + ":" + consumeException.getLocalizedMessage());
			consumeException.printStackTrace();
		} catch (NullPointerException nullException) {
			System.out.println("queryProduct NullPointerException:" + nullException.getCause() + ":" + nullException.getLocalizedMessage());
			nullException.printStackTrace();
		} catch (IllegalStateException stateException) {
			System.out.println("queryProduct charge_prepare_failed:" + skuProduct);
			JNILib.onProduct(skuProduct, "charge_prepare_failed", null, null);
			return;
		} catch (Exception e) {

		}
		JNILib.onProduct(null, null, null, null);
	}

	/**
	 * Next id to try; ids are ints handed to native code as connection handles.
	 */
	private static int s_conn_seed = 0;
	/**
	 * Maps boxed int ids to open HttpConn objects; entries stay until CloseURLConnection or a
	 * failed open removes them.
	 */
	private static ConcurrentHashMap s_conn = new ConcurrentHashMap();
	/**
	 * Starts at the seed and skips ids still in use, then claims the first free one and moves the
	 * seed past it. With ids 0 and 1 open and a seed of 0, the new connection gets id 2 and the
	 * seed becomes 3.
	 */
	private static HttpConn createHttpConn() {
		while(s_conn.get(s_conn_seed) != null){
			s_conn_seed ++;
		}
		HttpConn new_conn = new HttpConn();
		new_conn.m_id = s_conn_seed;
		s_conn.put(s_conn_seed, new_conn);
		s_conn_seed ++;
		return new_conn;
	}
	/**
	 * Returns the new id, 0 or greater, on success, or -1 when OpenHttp fails, in which case the
	 * entry is removed again so the id can be reused.
	 */
	public static int OpenURLConnection(String url, String method, int timeout) {
		int colud_url_open = -1;
		HttpConn new_conn = createHttpConn();
		if(new_conn.OpenHttp(url, method, timeout)) {
			int id = new_conn.m_id;
			colud_url_open = id;
		}else{
			s_conn.remove(new_conn.m_id);
		}
		return colud_url_open;
	}

	/**
	 * Returns -1 for an unknown id, otherwise whatever RequestHttp returns.
	 */
	public static int RequestURLConnection(int id, String body, byte[] buffer) {
		HttpConn conn = (HttpConn) s_conn.get(id);
		return conn != null ? conn.RequestHttp(body, buffer) : -1;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public static byte[] ReadURLConnection(int id) {
		HttpConn conn = (HttpConn) s_conn.get(id);
		return conn != null ? conn.ReadHttp() : null;
	}

	/**
	 * Returns an empty string for an unknown id.
	 */
	public static String ReadURLConnectionHeader(int id) {
		HttpConn conn = (HttpConn) s_conn.get(id);
		return conn != null ? conn.ReadHttpHeader() : "";
	}

	public static void CloseURLConnection(int id) {
		// Removes the map entry and closes its connection.
		HttpConn conn = (HttpConn) s_conn.remove(id);
		if(conn != null) conn.CloseHttp(null);
	}

	/**
	 * Hands the URI to whatever app handles VIEW; if none is installed, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	public static void OpenURL(String url) {
		if(own != null) {
			own.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * Opens the URL exactly like OpenURL, in an external viewer.
	 */
	public static void OpenWebView(String url, boolean flag, int x, int y, int width, int height) {
		if(own != null) {
			own.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * Opens this app's page in system settings; with wait, the return arrives in onActivityResult
	 * under OSAPPCONFIG_REQCODE and clears OSAPPCONFIG_WAITING.
	 */
	public static void OpenOSAppConfig(boolean wait) {
		if(own != null) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", own.getPackageName(), null));
			if(wait) {
				own.OSAPPCONFIG_WAITING = true;
				own.startActivityForResult(intent, OSAPPCONFIG_REQCODE);
			} else {
				own.startActivity(intent);
			}
		}
	}

	/**
	 * Only sends the task to the background; the activity is not finished, and the process and
	 * native engine keep running.
	 */
	public static void Exit() {
		Log.d(TAG, ">>>>>>>>>>App Exit!!  " + own);
		if(own != null) {
			own.moveTaskToBack(false);
		}
	}

	/**
	 * Arguments travel to the UI thread through s_query_id and s_query_user, so a second call
	 * before the Runnable runs makes both runs use the second call's values.
	 */
	public static void QueryPurchase(String key, String uid) {
		if(own != null) {
			s_query_id = key;
			s_query_user = uid;
			own.runOnUiThread(new Runnable() {
				public void run() {
					own.queryPurchase(s_query_id, s_query_user);
				} });
		}
	}
	public static void QueryDescription(String key) {
		if(own != null) {
			s_query_id = key;
			own.runOnUiThread(new Runnable() {
				public void run() {
					own.queryProduct(s_query_id);
				} });
		}
	}
	/**
	 * Shared by QueryPurchase and QueryDescription.
	 */
	static String s_query_id = null;
	static String s_query_user = null;
	/**
	 * Runs finalizePurchase on the UI thread with values passed through s_finalize_id and
	 * s_finalize_fox.
	 */
	public static void FinalizePurchase(String id, boolean fox) {
		if(own != null) {
			s_finalize_id = id;
			s_finalize_fox = fox;
			own.runOnUiThread(new Runnable() {
				public void run() {
					own.finalizePurchase(s_finalize_id, s_finalize_fox);
				} }); } }
	static String s_finalize_id = null;
	static boolean s_finalize_fox = false;
	/**
	 * Builds the Adjust configuration for the sandbox or production environment with verbose or
	 * suppressed logging, and starts Adjust on the UI thread; the event methods below assume this
	 * ran first.
	 */
	public static void AdjustStart(String app_token, boolean sandbox, boolean log) {
		if(own != null) {
			s_ad_token = app_token;
			s_ad_sandbox = sandbox;
			s_ad_log = log;
			own.runOnUiThread(new Runnable() {
				public void run() {
					AdjustConfig config = new AdjustConfig(own, s_ad_token, s_ad_sandbox ?
							AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
					config.setLogLevel(s_ad_log ? LogLevel.VERBOSE : LogLevel.SUPPRESS);
					Adjust.onCreate(config);
				} }); } }
	/**
	 * Tracks an event with no parameters; the token travels through s_ad_token like the other
	 * Adjust calls.
	 */
	public static void AdjustSimpleEvent(String token) {
		if(own != null) {
			s_ad_token = token;
			own.runOnUiThread(new Runnable() {
				public void run() {
					Adjust.trackEvent(new AdjustEvent(s_ad_token));
				} }); } }
	/**
	 * The float revenue is widened into the double s_ad_revenue before it reaches the event.
	 */
	public static void AdjustRevenueEvent(String token, float revenue, String currency) {
		if(own != null) {
			s_ad_token = token;
			s_ad_revenue = revenue;
			s_ad_currency = currency;
			own.runOnUiThread(new Runnable() {
				public void run() {
					AdjustEvent event = new AdjustEvent(s_ad_token);
					event.setRevenue(s_ad_revenue, s_ad_currency);
					Adjust.trackEvent(event);
				} }); } }
	/**
	 * Keys and values are comma-separated lists paired by position. Values split with limit -1
	 * keep trailing empty fields, so "1," gives "1" and "", while keys drop trailing empties.
	 * values must have at least as many fields as keys, or values[i] throws on the UI thread.
	 */
	public static void AdjustWithCallback(String token, String callback_keys, String callback_values) {
		if(own != null) {
			s_ad_token = token;
			s_ad_keys = callback_keys;
			s_ad_values = callback_values;
			own.runOnUiThread(new Runnable() {
				public void run() {
					String[] keys = s_ad_keys.split(",");
					String[] values = s_ad_values.split(",", -1);
					AdjustEvent event = new AdjustEvent(s_ad_token);
					for(int i=0; i<keys.length; i++) {
						event.addCallbackParameter(keys[i], values[i]);
					}
					Adjust.trackEvent(event);
				} }); } }
	/**
	 * Same pairing rules as AdjustWithCallback, but the pairs become partner parameters.
	 */
	public static void AdjustWithPartner(String token, String partner_keys, String partner_values) {
		if(own != null) {
			s_ad_token = token;
			s_ad_keys = partner_keys;
			s_ad_values = partner_values;
			own.runOnUiThread(new Runnable() {
				public void run() {
					String[] keys = s_ad_keys.split(",");
					String[] values = s_ad_values.split(",", -1);
					AdjustEvent event = new AdjustEvent(s_ad_token);
					for(int i=0; i<keys.length; i++) {
						event.addPartnerParameter(keys[i], values[i]);
					}
					Adjust.trackEvent(event);
				} }); } }
	/**
	 * Statics carrying Adjust arguments into the UI-thread Runnables; each call overwrites them.
	 */
	static String s_ad_token = null;
	private static boolean s_ad_sandbox = false;
	private static boolean s_ad_log = false;
	static double s_ad_revenue = 0;
	static String s_ad_currency = null;
	static String s_ad_keys = null;
	static String s_ad_values = null;

	// 通知アラーム設定
	public static boolean AlarmStart(final int id, final String title, final String message, final int sec, final boolean vibration) {
		// Schedules a wake-up alarm sec seconds from now, so 3600 fires an hour later. The
		// broadcast goes to the subclass's notification class, and a new alarm with the same id
		// replaces the earlier one because the PendingIntents are equal.
		if(own != null) {
			PendingIntent pending_intent = getPendingIntent(id, title, message, vibration);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( System.currentTimeMillis() );
			calendar.add(Calendar.SECOND, sec);

			AlarmManager am = (AlarmManager)own.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);

			return true;
		}

		return false;
	}

	// 通知アラーム解除
	public static boolean AlarmStop(final int id) {
		// Rebuilds a matching PendingIntent for the id; extras do not count in intent equality, so
		// nulls here still cancel the alarm set with that id.
		if(own != null) {
			PendingIntent pending_intent = getPendingIntent(id, null, null, false);
			AlarmManager am = (AlarmManager)own.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pending_intent);

			return true;
		}

		return false;
	}

	/**
	 * Uses the id as request code, so each id gets its own PendingIntent; FLAG_UPDATE_CURRENT
	 * replaces the extras of an existing one.
	 */
	private static PendingIntent getPendingIntent(final int id, final String title, final String message, final boolean vibration) {
		if(own != null) {
			Intent intent = new Intent(own.getApplicationContext(), own.getNotificationClass());
			intent.putExtra("notification_id", id);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.putExtra("vib", vibration);
			return PendingIntent.getBroadcast(own, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return null;
	}

	/**
	 * Returns true as soon as the copy is posted to the UI thread, before it runs; the text
	 * travels through s_clip_str.
	 */
	public static boolean SetClipboard(String msg) {
		if(own != null) {
			s_clip_str = msg;
			own.runOnUiThread(new Runnable() {
				public void run() {
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
						// 3.0以上
						copyToClipboard();
					}else{
						copyToClipboardUnder11();
					}
				}
			});
			return true;
		}

		return false;
	}

	/**
	 * Stores the text as a plain-text clip labelled "data".
	 */
	@TargetApi(11)
	static void copyToClipboard(){
		ClipboardManager cm =(ClipboardManager)own.getSystemService(CLIPBOARD_SERVICE);
		ClipData.Item ClipItem = new ClipData.Item(s_clip_str);
		String[] ClipMimeType = { ClipDescription.MIMETYPE_TEXT_PLAIN };
		ClipData cd = new ClipData("data", ClipMimeType, ClipItem);
		cm.setPrimaryClip(cd);
	}

	/**
	 * Before API 11 only the older text clipboard service exists.
	 */
	static void copyToClipboardUnder11(){
		android.text.ClipboardManager cm = (android.text.ClipboardManager)own.getSystemService(CLIPBOARD_SERVICE);
		cm.setText(s_clip_str);
	}

	private static String s_clip_str = null;

	/**
	 * Asks the media scanner to index one file so that it shows up in media apps, with no MIME
	 * type and no completion callback.
	 */
	public static void ScanMedia(String path) {
		if(own != null) {
			String[] paths = { path };
			MediaScannerConnection.scanFile(own, paths, null, null); }}

	/**
	 * Converts the display rotation to degrees 0, 90, 180 or 270; without an activity it returns
	 * 0.
	 */
	public static int GetScreenRotation() {
		int rotation = 0;
		if (own != null) {
			switch (own.getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
					rotation = 0;
					break;
				case Surface.ROTATION_90:
					rotation = 90;
					break;
				case Surface.ROTATION_180:
					rotation = 180;
					break;
				case Surface.ROTATION_270:
					rotation = 270;
					break;
			}
		}
		return rotation;
	}

	// スクリーンサイズ取(x16bit|y16bit)
	public static int GetScreenSize() {
		// Width goes in the upper 16 bits and height in the lower. For example 1920 by 1080 gives
		// (1920 << 16) + 1080 = 125830200; callers unpack with >> 16 and & 0xFFFF, so each side
		// must stay below 65536.
		int size = 0;
		if (own != null) {
			Display disp = ((WindowManager)own.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// 3.2以上
				Point point = new Point();
				// With navigation hidden the full physical size counts, otherwise the size without
				// system decorations.
				if(own.mView != null && own.mView.getNaviVisibility() == NAVI_VISIBILITY.OFF) {
					disp.getRealSize(point);
				} else {
					disp.getSize(point);
				}
				size = (point.x << 16) + point.y;
			}
			else {
				// Before API 13 only the Display width and height getters are available.
				size = (disp.getWidth() << 16) + disp.getHeight();
			}
		}
		return size;
	}
	/**
	 * Returns a percentage with integer division, so volume 7 of 15 gives 700 / 15 = 46;
	 * unrecognized names read the system stream, and -1 means there is no activity.
	 */
	public static int GetVolume(String name) {
		int vol = -1;
		if (own != null) {
			AudioManager audio = (AudioManager) own.getSystemService(AUDIO_SERVICE);
			int mode = AudioManager.STREAM_SYSTEM;
			if ("Ring".equals(name)) mode = AudioManager.STREAM_RING;
			else if ("Alarm".equals(name)) mode = AudioManager.STREAM_ALARM;
			else if ("Music".equals(name)) mode = AudioManager.STREAM_MUSIC;
			vol = audio.getStreamVolume(mode) * 100
					/ audio.getStreamMaxVolume(mode);
			Log.d(TAG, "GetVolume:" + name + " = " + vol);
		}
		return vol;
	}
	public static boolean IsPlayMusic() {
		boolean playing = false;
		if (own != null) {
			AudioManager audio = (AudioManager) own.getSystemService(AUDIO_SERVICE);
			Log.d(TAG, "IsPlayMusic:" + (audio.isMusicActive() ? "playing" : "not playing"));
			playing = audio.isMusicActive();
		}
		return playing;
	}
	/**
	 * Takes the bare name, such as "CAMERA", and adds "android.permission."; below API 23 the
	 * answer is always true, and without an activity it is false.
	 */
	public static boolean CheckPermission(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		if (own == null) return false;
		return own.CheckManifestPermission("android.permission." + permission);
	}
	private boolean CheckManifestPermission(String permission) {
		return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}
	/**
	 * Returns at once when the permission is held. Otherwise must is shown before the system
	 * prompt, settings is the hint toward system settings, details is appended in the OK/Cancel
	 * question, and interval is in days. Like the dialog helpers it blocks.
	 */
	public static void AskPermission(String permission, String must, String settings, String details, int interval) {
		if (CheckPermission(permission)) return;
		if (own == null) return;
		own.AskManifestPermission("android.permission." + permission, must, settings, details, interval);
	}
    private void AskManifestPermission(String permission, String must, String settings, String details, int interval) {
        boolean interval_over;

        // All branches act only while the permission is missing.
        if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Without a rationale the settings path is taken only once a flag file exists, so a
            // permission never asked before still gets the system prompt below.
            if (!shouldShowRequestPermissionRationale(permission) && isFlagFile(permission.substring(8))) {
                // Removes the eight-character "android." prefix, so the flag file is named, for
                // example, "permission.CAMERA".
                permission = permission.substring(8);
                long lastflag = timeFlagFile(permission);
                // The interval is in days: with interval 3 the question is asked again only once 3
                // * 86400000 ms have passed since the flag file for this permission was last
                // written.
                interval_over = System.currentTimeMillis() - lastflag > 24L * 60 * 60 * 1000 * interval;
                if (interval_over) {
                    // OK opens settings without waiting for the user to return, because
                    // OpenOSAppConfig only sets the waiting flag and starts the screen.
                    boolean ret = DialogOkCancel(null, settings + details);
                    if (ret) {
                        SprtActivity.OpenOSAppConfig(true);
                    } else {
                        // Deleting and recreating the flag file sets its modification time to now,
                        // which restarts the interval; createNewFile alone would leave an existing
                        // file's time unchanged.
                        FlagFile(permission, false);
                        FlagFile(permission, true);
                    }
                } else {
                    // Inside the interval only a toast with the settings hint appears.
                    SprtActivity.DialogMessage(settings);
                }
            } else {
                // A request already in progress leaves this call doing nothing.
                if (s_permit_request == 0) {
                    DialogOk(null, must);
                    s_permit_request = 1;
                    requestPermissions(new String[]{permission},PERMISSION_REQCODE);
                    // Blocks the calling thread until onRequestPermissionsResult moves
                    // s_permit_request off 1: 0 when granted or interrupted, 2 when denied. This
                    // must not run on the UI thread, because the result callback is delivered there.
                    while (s_permit_request == 1) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The denial branch of onRequestPermissionsResult has already written the flag
                    // file, so the next call without a rationale takes the settings path.
                    if (s_permit_request == 2) {
                        SprtActivity.DialogMessage(settings);
                        s_permit_request = 0;
                    }
                }
            }
        }
	}
	/**
	 * Runs Backup on the calling thread; without an activity nothing happens.
	 */
	public static void CallBackup() {
		if(own != null) {
			own.Backup(); }}
	/**
	 * Divides the stored asu by 31, so 31 maps to 1.0 and 15 to about 0.48.
	 */
	public static float GetSignalLevel() {
		return asu / 31.0F;
	}
	/**
	 * Returns "Wifi" or "Mobile" only for a connected network of that type; any other type, no
	 * network or no activity gives "None".
	 */
	public static String GetSignalType() {
		if(own != null) {
			if(own._connectivityManager != null) {
				NetworkInfo network_info = own._connectivityManager.getActiveNetworkInfo();

				if(network_info != null) {
					if(network_info.getType() == ConnectivityManager.TYPE_WIFI &&
							network_info.isConnected()) {
						return "Wifi";
					}
					if(network_info.getType() == ConnectivityManager.TYPE_MOBILE &&
							network_info.isConnected()) {
						return "Mobile";
					}
				}
			}
		}

		return "None";
	}
	/**
	 * Empty until a registration id is stored or loaded.
	 */
	public static String GetRegisterID() {
		return register_id;
	}
	/**
	 * getAppVersion fills this, and getRegistrationId calls it only when a stored id exists, so
	 * the string can stay empty until storeRegistrationId runs.
	 */
	public static String GetVersionString() {
		return s_version;
	}
	/**
	 * Logs build fields and returns one string laid out as
	 * BOARD:BOOTLOADER/BRAND/MODEL:MANUFACTURER/release/free disk/max/free/total
	 * memory/camera/front/back/vibrator. onCreate calls this before l_free is set, so that field
	 * is 0 there. Both own and own.mView must be non-null.
	 */
	public static String GetSystemInfoString() {
		Log.d(TAG, Build.BOARD);
		Log.d(TAG, Build.BOOTLOADER);
		Log.d(TAG, Build.BRAND);
		Log.d(TAG, Build.CPU_ABI);
		Log.d(TAG, Build.CPU_ABI2);
		Log.d(TAG, Build.DEVICE);
		Log.d(TAG, Build.DISPLAY);
		Log.d(TAG, Build.FINGERPRINT);
		Log.d(TAG, Build.HARDWARE);
		Log.d(TAG, Build.ID);
		Log.d(TAG, Build.MANUFACTURER);
		Log.d(TAG, Build.MODEL);
		Log.d(TAG, Build.SERIAL);
		Runtime runtime = Runtime.getRuntime();
		boolean camera_back = false;
		boolean camera = false;
		boolean camera_front;
		try {
			// From API 14 a device policy can disable cameras; then all three camera flags stay
			// false without asking the view.
			if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& ((DevicePolicyManager)own.getSystemService(Context.DEVICE_POLICY_SERVICE)).getCameraDisabled(null))) {
				camera = own.mView.existCamera();
				camera_back = own.mView.existCameraBack();
				camera_front = own.mView.existCameraFront();
			} else {
				camera_front = false;
				camera_back = false;
				camera = false;
			}
		} catch(Exception e) {
			// After an exception the back and general camera flags keep whatever was set before
			// it, and the front flag becomes false.
			e.printStackTrace();
			camera_front = false;
		}
		Log.d(TAG, "camera:" + camera);
		Log.d(TAG, "camera(back):" + camera_back);
		Log.d(TAG, "camera(front):" + camera_front);
		boolean vibrator;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			vibrator = ((Vibrator)own.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
		} else {
			vibrator = false;
		}
		Log.d(TAG, vibrator ? "vibrator:true" : "vibrator:false");
		// Fourteen fields, camera and vibrator values written as "true" or "false".
		return String.format("%s:%s/%s/%s:%s/%s/%s/%s/%s/%s/%s/%s/%s/%s", Build.BOARD, Build.BOOTLOADER, Build.BRAND,
				Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE, l_free,
				runtime.maxMemory(), runtime.freeMemory(),
				runtime.totalMemory(), camera ? "true" : "false", camera_front ? "true" : "false",
				camera_back ? "true" : "false", vibrator ? "true" : "false");
	}
	/**
	 * Sets the lock on the UI thread; the flag travels through s_wake_lock.
	 */
	public static void WakeLock(boolean on) {
		if(own != null) {
			s_wake_lock = on;
			own.runOnUiThread(new Runnable() {
				public void run() {
					if(own != null)
						own.SetWakeLock(s_wake_lock); }}); }}
	/**
	 * Reading the sticky battery broadcast with a null receiver returns the last battery intent
	 * without registering anything. Only the CHARGING status counts, so FULL while plugged in
	 * reports false.
	 */
	public static boolean GetBatteryCharging() {
		boolean charging = false;
		if(own != null) {
			Intent batteryIntent = own.getApplication().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			switch(status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				charging = true;
				break;
			}
		}
		return charging;
	}

	/**
	 * Requires own.mView, which exists only after InitializeView succeeded.
	 */
	public static boolean HardwareCamera(boolean on, boolean front) {
		if(own != null) {
			return own.mView.enableCameraPreview(on, front);
		} else {
			return false;
		}
	}

	public static boolean isHardwareCamera() {
		if(own != null) {
			return own.mView.isCameraPreview();
		} else {
			return false;
		}
	}

	/**
	 * Returns false when there is no activity or view.
	 */
	public static boolean isEnableBarVisible() {
		if(own != null && own.mView != null) {
			return own.mView.isEnableNaviVisibility();
		}
		else {
			return false;
		}
	}
	/**
	 * Passes the requested mode to the UI thread: 0 hidden, 1 shown, 2 dot.
	 */
	static int s_navi_visible = 0;
	public static void setBarVisible (int type) {
		if(own != null && own.mView != null) {
			s_navi_visible = type;
			own.runOnUiThread(new Runnable() {
				public void run() {
					// Each mode also writes the flag files that onCreate reads on the next start;
					// values other than 0, 1 and 2 change nothing.
					switch(s_navi_visible) {
						case 0: own.mView.setNaviVisibility(NAVI_VISIBILITY.OFF); own.FlagFile(NAVI_FLAG_OFF, true); own.FlagFile(NAVI_FLAG_DOT, false); break;
						case 1: own.mView.setNaviVisibility(NAVI_VISIBILITY.ON); own.FlagFile(NAVI_FLAG_OFF, false); own.FlagFile(NAVI_FLAG_DOT, false); break;
						case 2: own.mView.setNaviVisibility(NAVI_VISIBILITY.DOT); own.FlagFile(NAVI_FLAG_OFF, false); own.FlagFile(NAVI_FLAG_DOT, true); break;
					}
				}});
		}
	}

	/**
	 * Returns level divided by scale, so 45 of 100 gives 0.45; a missing level reads as 0, a
	 * missing scale as 100, and -1 means no activity.
	 */
	public static float GetBatteryLevel() {
		float level = -1;
		if(own != null) {
			Intent batteryIntent = own.getApplication().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int lev = batteryIntent.getIntExtra("level", 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			level = lev / (float)scale;
		}
		return level;
	}

	/**
	 * Posts the billing setup to the UI thread only when no helper exists or its setup has not
	 * finished; the query methods check isSetupDone, so calls made earlier report failure.
	 */
	private void InitializeIab() {
		if(own != null) {
			if (mHelper == null || !mHelper.isSetupDone()) {
				own.runOnUiThread(new BillingSetupTask(this));
			}
		}
	}

    private String s_purchase_product = "";
    private String s_purchase_uid = "";
    /**
     * True only when the SKU matches the one queryPurchase stored and the payload equals the
     * stored uid. Both stored values are cleared either way, so a second check fails until
     * queryPurchase runs again. The whole purchase, signature included, is written to the debug
     * log.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        boolean ret = false;
        if (p.getSku().equals(s_purchase_product) && s_purchase_uid.equals(p.getDeveloperPayload())) {
            ret = true;
        }
        Log.d(TAG, "return: " + ret + ": " + s_purchase_product + ": " + s_purchase_uid);
        Log.d(TAG, "purchase:" + p.getOrderId() + ":" + p.getPackageName() + ":" + p.getPurchaseTime()+ ":" + p.getSku() + ":" + p.getDeveloperPayload());
        Log.d(TAG, "signature:" + p.getSignature());
        Log.d(TAG, "purchase json:" + p.getOriginalJson());

        s_purchase_product = "";
        s_purchase_uid = "";
        return ret;
    }

    /**
     * Both listeners hold this activity; PurchaseListener receives results of flows that
     * queryPurchase launches.
     */
    QueryInventoryFinishedListener mGotInventoryListener = new InventoryListener(this);

	OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseListener(this);
	/**
	 * Consume results are only logged; native code is not told.
	 */
	OnConsumeFinishedListener mConsumeFinishedListener =
			new OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					if (result.isSuccess()) {
						Log.d(TAG, "finalize: onConsumeFinished succeed");
					} else {
						Log.d(TAG, "finalize: onConsumeFinished: " + result);
					}
				}};
	/**
	 * Nulling the helper lets a later InitializeIab build a new one.
	 */
	final void DestroyIab() {
		Log.d(TAG, "Destroy helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Any result other than SUCCESS returns false, so push setup is skipped for this start;
	 * user-recoverable errors also show the Play services dialog with request code 9000.
	 */
	private boolean checkGCM() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}
	/**
	 * Returns 0 for a missing file, which makes any elapsed-time check pass.
	 */
	private long timeFlagFile(String key) {
		File f = new File(getFilesDir().getPath() + "/" + key);
		if(!f.exists()) {
			return 0L;
		}
		return f.lastModified();
	}
	private boolean isFlagFile(String key) {
		File f = new File(getFilesDir().getPath() + "/" + key);
		return (f.exists());
	}
	/**
	 * The file's existence is the flag; creation errors are ignored, and creating an existing file
	 * neither fails nor changes its time.
	 */
	final void FlagFile(String key, boolean on) {
		File f = new File(getFilesDir().getPath() + "/" + key);
		if(on) {
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		else {
			f.delete();
		}
	}

	/**
	 * On start, a present OFF file wins over the DOT file, and with neither the bar is shown.
	 */
	static String NAVI_FLAG_OFF = "navi_visible.flg";
	static String NAVI_FLAG_DOT = "navi_visible_dot.flg";

	/**
	 * With auto-rotate off, or the setting missing and read as 0, the screen is locked to normal
	 * landscape; with it on, the sensor may choose either landscape direction.
	 */
	private void Orientation() {
		if(Settings.System.getInt(this.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}


	private OrientationEventListener _orientationListener = null;
	/**
	 * Last angle reported by the orientation listener, used only to detect a change.
	 */
	int _currentOrientation = 0;

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else so that static entry points reached during startup find the
		// activity.
		own = this;
		s_cpu = JNILib.cpucheck();

		if(s_cpu) {
			// A failed view setup ends onCreate with no managers or paths set up.
			if(!InitializeView()) {
				return;
			}
			InitializeManagers();
			// InitializePush must run before any expansion download, since it sets the context
			// field that the downloader start uses.
			InitializeIab();
			InitializePush();
			InitializeSystemSound();
			Intent intent = getIntent();
			// Called for its log output only; the returned string is dropped.
			GetSystemInfoString();
			// The stub must exist before onStart connects it.
			initializeDownloadUI();

			boolean external_data = false;
			try {
				ApplicationInfo ainfo = getApplicationInfo();
				// FLAG_EXTERNAL_STORAGE marks an app installed on external storage, which swaps
				// the roles of the internal and external directories below.
				external_data = (ainfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) ==
						ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				// Adds FLAG_VM_SAFE_MODE (16384) to the flags of the returned ApplicationInfo. If that
				// bit is already set, the addition carries into higher bits instead of leaving it as is.
				ainfo.flags += ApplicationInfo.FLAG_VM_SAFE_MODE;
			}
			catch(Exception e) {
				return;
			}

			// dir is internal files, dir1 external files, dir2 internal cache, dir3 external
			// cache.
			File dir = getFilesDir();
			File dir1 = getExternalFilesDir(null);
			File dir2 = getCacheDir();
			File dir3 = getExternalCacheDir();
			// Without external storage its directories fall back to the internal ones.
			if(dir1 == null) dir1 = dir;
			if(dir3 == null) dir3 = dir2;
			// dir4 and dir5 are shared Pictures and Downloads, dir6 a private "data" directory.
			File dir4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File dir5 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File dir6 = getDir("data", MODE_PRIVATE);
			File dir7;
			File dir8;

			// On an external install the main file path (dir8) is external, the SD path (dir7)
			// internal and the cache external; otherwise main is internal and SD external, or
			// internal when no external directory exists.
			if(external_data) {
				dir7 = dir;
				dir8 = dir1;
				dir2 = dir3;
			} else {
				dir8 = dir;
				dir7 = dir1;
			}

			// A "sprt_mirror" directory on external storage receives newer copies of the main
			// directory's files whose names do not start with an underscore.
			File mirror = new File(Environment.getExternalStorageDirectory().getPath() + "/sprt_mirror");
			if(mirror.exists()) {
				MirrorFiles(dir8.getPath(), mirror.getPath());
			}
			// A "sprt_debug" directory on external storage, when present, replaces the main file
			// path.
			File debug = new File(Environment.getExternalStorageDirectory().getPath() + "/sprt_debug");
			if(debug.exists()) {
				dir8 = debug;
			}

			dir8.mkdirs();
			dir2.mkdirs();
			dir6.mkdirs();
			dir4.mkdirs();
			// MoveFileNoExist returns false only when a move was needed and both rename and copy
			// failed; the uuid is then read from its old place, startup stops here and onResume
			// shows it in the abort dialog.
			if(!MoveFileNoExist(dir8.getPath() + "/uuid.txt",
					dir6.getPath() + "/uuid.txt")) {
				s_uuid = FileRead(dir8.getPath() + "/uuid.txt");
			}
			else {
				// Both paths must be set before Backup, which reads them.
				_important_path = dir6.getPath();
				_cur_path = dir8.getPath();
				Backup();

				// Puts uuid.bak back as uuid.txt only when the data directory lacks one, so an
				// existing uuid is never overwritten.
				MoveFileNoExist(dir.getPath() + "/uuid.bak",
						dir6.getPath() + "/uuid.txt");
				// Subclass hook, given the main file path; by default it does nothing.
				RestoreBackup(dir8.getPath());

				Log.d(TAG, "+- ======== inner files dir =============");
				// Logs the trees of every directory for debugging; the results are discarded.
				FindFiles(getFilesDir().getPath(), null, true);
				Log.d(TAG, "+- ======== outer files dir =============");
				FindFiles(dir1.getPath(), null, true);
				Log.d(TAG, "+- ======== inner cache dir =============");
				FindFiles(getCacheDir().getPath(), null, true);
				Log.d(TAG, "+- ======== outer cache dir =============");
				FindFiles(dir3.getPath(), null, true);
				Log.d(TAG, "+- ======== data dir =============");
				FindFiles(dir6.getPath(), null, true);

                // Passes the launch intent's boot type to native code before sysinit.
                onNewIntent(intent);

                // Free bytes on the main file path, later reported by GetSystemInfoString.
                l_free = dir8.getFreeSpace();

				Log.d(TAG, "FilePath: " + dir8.getPath());
				Log.d(TAG, "CachePath: " + dir2.getPath());
				Log.d(TAG, "ExPath: " + dir6.getPath());
				Log.d(TAG, "SdPath: " + dir7.getPath());
				Log.d(TAG, "ImagePath: " + dir4.getPath());
				Log.d(TAG, "BackPath: " + dir5.getPath());
				Log.d(TAG, "Resource: " + intent.getStringExtra("Resource") + ", GameSrv: " + intent.getStringExtra("Game"));

				// Every path gets a trailing slash; the Resource and Game extras are null when the
				// launch intent lacks them.
				JNILib.sysinit(dir8.getPath() + "/", dir2.getPath() + "/", dir6.getPath() + "/",
						dir7.getPath() + "/", dir4.getPath() + "/", dir5.getPath() + "/",
						intent.getStringExtra("Resource"), intent.getStringExtra("Game"));

                mView.setNaviVisibility(isFlagFile(NAVI_FLAG_OFF) ?
                        NAVI_VISIBILITY.OFF : isFlagFile(NAVI_FLAG_DOT) ?
                        NAVI_VISIBILITY.DOT : NAVI_VISIBILITY.ON);
			}
		}
	}
	/**
	 * Engine teardown happens only when startup passed both checks; native shutdown receives true
	 * below Jelly Bean and false from it on.
	 */
	@Override
	public void onDestroy() {
		if(s_cpu && s_uuid == null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				JNILib.onShutdown(false);
			} else {
				JNILib.onShutdown(true);
			}
			DestroySystemSound();
			DestroyPush();
			DestroyIab();
			DestroyManagers();
			DestroyView();
		}
		super.onDestroy();
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			// A missing "boot" extra sends -1.
			JNILib.boottype(intent.getIntExtra("boot", -1));
		}
		// Keeps the newest intent so that later getIntent calls, such as the downloader's relaunch
		// intent, see it.
		setIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The billing helper gets the first chance at every result; only unclaimed ones reach the
		// switch.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		} else {
			switch (requestCode) {
			case OSAPPCONFIG_REQCODE:
				OSAPPCONFIG_WAITING = false;
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	/**
	 * Results for PERMISSION_REQCODE release the loop in AskManifestPermission; results for
	 * PERMISSION_REQCODE2 end the native wait for the storage permission. Every code other than
	 * PERMISSION_REQCODE2, PERMISSION_REQCODE included, also goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQCODE) {
			// An interrupted request delivers empty arrays and counts as no answer.
			if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				s_permit_request = 0;
			} else {
				// Drops the "android." prefix so that the flag file name matches the one
				// AskManifestPermission checks.
				String key = permissions[0].substring(8);
				// Delete then create stamps the file with the denial time that the interval check
				// measures from.
				FlagFile(key, false);
				FlagFile(key, true);
				s_permit_request = 2;
			}
		}
		if (requestCode == PERMISSION_REQCODE2) {
			JNILib.isWaitRequestPermissionsResult(false);
			// A grant clears native errors and restarts the game so that it can use storage; a
			// denial only ends the wait.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				JNILib.errorClear();
				JNILib.gameRestart();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		Log.d(TAG, "requesting done: " + requestCode + ": " + s_permit_request);
	}
	/**
	 * Back is always consumed: native code handles it during normal running, and in either abort
	 * state the activity finishes instead.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (s_cpu && s_uuid == null) {
				JNILib.onKeyBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Only defers to the superclass; memory warnings come from the polling in onSensorChanged.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	/*
	 * 画面をタッチした時に呼ばれる
	 */
	@Override public boolean onTouchEvent(MotionEvent e)
	{
		// The masked action and action index identify which pointer went down or up. MOVE events
		// carry every pointer at once, so each one is reported; CANCEL is reported as an end for
		// the action pointer only.
		final int action = e.getActionMasked();
		final int index  = e.getActionIndex();

		final int   id = e.getPointerId(index);
		final float x = e.getX(index);
		final float y = e.getY(index);

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			JNILib.onTouchEnded(id, x, y);
			break;

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			JNILib.onTouchBegan(id, x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			final int pcnt = e.getPointerCount();
			for (int i = 0; i < pcnt; ++i) {
				final int   pid = e.getPointerId(i);
				final float px  = e.getX(i);
				final float py  = e.getY(i);
				JNILib.onTouchMove(pid, px, py);
			}
			break;

		default:
			break;
		}

		// The superclass result is returned, so this override does not claim the event.
		return super.onTouchEvent(e);
	}

	/**
	 * Deletes, without recursing, every file in the directory whose name contains ".tmp" anywhere,
	 * so "a.tmp.bak" is removed as well.
	 */
	static private void CleanFiles(File root) {
		Log.d(TAG, "CleanFiles: " + root.getPath());
		File [] files_list = root.listFiles();
		if(files_list != null) {
			for(int i = 0; i < files_list.length; i++) {
				String fname = files_list[i].getName();
				if(files_list[i].isFile()) {
					if(fname.contains(".tmp")) {
						fname = "/" + fname;
						File src = new File(root.getPath() + fname);
						src.delete();
						Log.d(TAG, "removed: " + root.getPath() + fname);
					}
				}
			}
		}
	}

    /**
     * Free bytes of the main file path, set in onCreate after the first GetSystemInfoString call.
     */
    private static long l_free = 0;

	/**
	 * Copies, never moves, each plain file not starting with an underscore from id to path;
	 * CopyFile skips files whose target is already as new.
	 */
	static private void MirrorFiles(String id, String path) {
		Log.d(TAG, "MirrorFiles: " + id + " to " + path);
		File root = new File(id);

		File [] files_list = root.listFiles();
		if(files_list != null) {
			for(int i = 0; i < files_list.length; i++) {
				String fname = files_list[i].getName();
				if(files_list[i].isFile()) {
					if(fname.charAt(0) != '_') {
						fname = "/" + fname;
						boolean result = CopyFile(
								root.getPath() + fname,
								path + fname,
								false);
						Log.d(TAG, "mirror: " + path + fname + " to " + root.getPath() + fname + " : " + result);
					}
				}
			}
		}
	}

	/**
	 * Like MirrorFiles but moves the files and also leaves uuid.txt where it is.
	 */
	static private void MoveFiles(String id, String path) {
		Log.d(TAG, "MoveFiles: " + id + " to " + path);
		File root = new File(id);

		File [] files_list = root.listFiles();
		if(files_list != null) {
			for(int i = 0; i < files_list.length; i++) {
				String fname = files_list[i].getName();
				if(files_list[i].isFile()) {
					if(fname.charAt(0) != '_' && !fname.equals("uuid.txt")) {
						fname = "/" + fname;
						boolean result = CopyFile(
								root.getPath() + fname,
								path + fname,
								true);
						Log.d(TAG, "move: " + path + fname + " to " + root.getPath() + fname + " : " + result);
					}
				}
			}
		}
	}

	/**
	 * Recursion depth of FindFiles; each level below the first adds two spaces of log indentation.
	 */
	private static int pathdeep = 0;
	/**
	 * Returns full paths of the files whose whole name matches the regex ext, or of all files when
	 * ext is null; subdirectories are searched only when recc is true and are never listed
	 * themselves. For example ".*\\.png" matches "a.png" but not "a.png.bak".
	 */
	static private ArrayList FindFiles(String id, String ext, boolean recc) {
		pathdeep++;
		String stab = "";
		for(int i = 1; i < pathdeep; i++) {
			stab += "  ";
		}
		Log.d(TAG, stab + "+- [" + id + "]");
		File root = new File(id);
		ArrayList files = new ArrayList();
		File [] files_list = root.listFiles();
		if(files_list != null) {
			for(int i = 0; i < files_list.length; i++) {
				if(files_list[i].isDirectory()) {
					if(recc) {
						files.addAll(FindFiles(files_list[i].getPath(), ext, recc));
					}
				} else {
					String fname = files_list[i].getName();
					if(ext == null || fname.matches(ext)) {
						fname = root.getPath() + "/" + fname;
						files.add(fname);
						Log.d(TAG, stab + "+- " + files_list[i].getName());
					}
				}
			}
		}
		pathdeep--;
		return files;
	}

	/**
	 * Hook for subclasses to restore files into the main path during startup; the default does
	 * nothing.
	 */
	protected void RestoreBackup(String path) {
	}

	/**
	 * Hook for subclasses; returning true makes Backup request a platform backup. The default
	 * reports no change.
	 */
	protected boolean CollectBackup(String path) {
		return false;
	}

	protected abstract String getPurchaseKey();
	protected abstract String getAPIKey();
	/**
	 * Receiver class for the alarm broadcasts built in getPendingIntent.
	 */
	protected abstract Class getNotificationClass();

	/**
	 * Each call returns a new random UUID; nothing is stored.
	 */
	public static String GetUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns true only when something was copied or moved. Paths equal apart from letter case
	 * count as the same file, and a missing source or a target at least as new gives false, so a
	 * source time of 200 against 100 copies, but 100 against 100 does not.
	 */
	protected static boolean CopyFile(String src_file, String dst_file, boolean move) {
		boolean do_copy = false;
		boolean result = false;

		if(!src_file.equalsIgnoreCase(dst_file)) {
			File src = new File(src_file);
			File dst = new File(dst_file);

			do_copy = src.exists();
			if(dst.exists() && src.lastModified() <= dst.lastModified()) do_copy = false;

			if(do_copy) {
				Log.d(TAG, "CopyFile:" + dst.getPath() + " <= " + 
						src.getPath());
				// A move tries a rename first, falls back to a copy, and deletes the source only
				// after one of them succeeded.
				if(move)
					result = src.renameTo(dst);
				if(!result)
					result = FileCopy(src, dst);
				if(result && move)
					src.delete();
			}
		}
		return result;
	}
	/**
	 * Never overwrites: it acts only when the source exists and the target does not, and returns
	 * false only when both rename and copy failed.
	 */
	protected static boolean MoveFileNoExist(String src_file, String dst_file) {
		boolean do_copy = false;
		boolean result = true;	// 移動の必要がない時はtrue

		if(!src_file.equalsIgnoreCase(dst_file)) {
			File src = new File(src_file);
			File dst = new File(dst_file);

			do_copy = src.exists() && !dst.exists();

			if(do_copy) {
				Log.d(TAG, "MoveFile:" + dst.getPath() + " <= " +
						src.getPath());
				result = src.renameTo(dst);
				if(!result)
					result = FileCopy(src, dst);
				if(result)
					src.delete();
			}
		}
		return result;
	}
	/**
	 * Streams the whole source into a truncated or new destination through channels; an
	 * IOException returns false and may leave a partial destination file.
	 */
	static private boolean FileCopy(File src, File dst) {
		FileChannel chan_src = null;
		FileChannel chan_dst = null;
		try {
			chan_src = new FileInputStream(src).getChannel();
			chan_dst = new FileOutputStream(dst).getChannel();
			// Starts at byte 0 and asks for the source's full size in one call.
			chan_src.transferTo(0, chan_src.size(), chan_dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if(chan_src != null) {
				try {
					chan_src.close();
				} catch (IOException e) {
					// close失敗は無視する
				}
			}
			if(chan_dst != null) {
				try {
					chan_dst.close();
				} catch (IOException e) {
					// close失敗は無視する
				}
			}
		}
		return true;
	}
	/**
	 * Returns only the first line; an empty file gives null, and any read error gives an empty
	 * string.
	 */
	private static String FileRead(String str) {
		String ret = "";
		try
		{
			File file = new File(str);
			FileInputStream input = new FileInputStream(file);
			InputStreamReader stream_reader = new InputStreamReader(input);
			BufferedReader buffer_reader = new BufferedReader(stream_reader);
			ret = buffer_reader.readLine();
			buffer_reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * In the abort states only the matching dialog appears; otherwise the wake lock, orientation,
	 * music state, sensors, signal listener and notifications are restored and the engine is
	 * resumed.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume:gms=" + GooglePlayServicesUtil.isGooglePlayServicesAvailable(own));
		super.onResume();
		Adjust.onResume();

		if(!s_cpu) {
			abortdialog(CPUABORT);
		}
		else if(s_uuid != null) {
			abortdialog(UUIDABORT_BEGIN + s_uuid + UUIDABORT_END);
		}
		else {
			// onPause released the lock but kept the wanted state, so it is taken again here.
			if(_is_wake_lock && _wake_lock == null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					_wake_lock = _powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							TAG);
				}
				else {
					_wake_lock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				}
				_wake_lock.acquire();}
			Orientation();
			AudioManager audio = (AudioManager)getSystemService(AUDIO_SERVICE);
			KeyguardManager key_manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			boolean inlock = key_manager.inKeyguardRestrictedInputMode();
			Log.d(TAG, "AudioResume: MusicPlaying:" + (audio.isMusicActive() ? 1:0) +
					" lock:" + inlock);
			// While the keyguard is up the engine stays paused: native code receives 3 and the
			// real music state waits in s_next_music for onSensorChanged to deliver after unlock.
			if(inlock) {
				s_next_music = audio.isMusicActive() ? 1:0;
				JNILib.onMusic(3);
			}
			else {
				s_next_music = -1;
				JNILib.onMusic(audio.isMusicActive() ? 1:0);
				ResumeEngine();
			}
			// Sensor events must be flowing for the deferred resume above to happen.
			Sensor(true);
			_telephonyManager.listen(_phoneStateListener, PhoneStateListener.
					LISTEN_SIGNAL_STRENGTHS);
			NotificationManager notification_manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes notifications with ids 0 through 9 only.
			for(int i = 0; i < 10; i++) {
				notification_manager.cancel(i);}
			if(_orientationListener != null){_orientationListener.enable();}
		}
	}
	/**
	 * In normal running the open dialog is closed for later reopening, listeners and sensors stop,
	 * the engine pauses, the wake lock is released and a backup is attempted. In the abort states
	 * only the abort dialog is cancelled, and its cancel listener ends the process.
	 */
	@Override
	protected void onPause() {
		if(s_cpu && s_uuid == null) {
			if(_orientationListener != null){_orientationListener.disable();}
			PauseDialog();
			Log.d(TAG, "onPause");
			_telephonyManager.listen(_phoneStateListener, PhoneStateListener.
					LISTEN_NONE);
			Sensor(false);
			PauseEngine();
			s_next_music = -1;
			if(_is_wake_lock && _wake_lock != null){
				_wake_lock.release();
				_wake_lock = null;}
			Backup();
			super.onPause();
			Adjust.onPause();
		}
		else {
			if(s_abort_dlg != null) {
				s_abort_dlg.cancel();
				s_abort_dlg = null;}
			super.onPause();
		}
	}

	/**
	 * Does nothing when the wanted state is unchanged; ON_AFTER_RELEASE keeps the screen lit for a
	 * short time after release.
	 */
	final void SetWakeLock(boolean flag) {
		if(_is_wake_lock != flag) {
			if(flag) {
				if(_wake_lock == null) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
						_wake_lock = _powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
								PowerManager.ON_AFTER_RELEASE, TAG);
					}
					else {
						_wake_lock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
					}
					_wake_lock.acquire();
				}
			}
			else {
				if(_wake_lock != null) {
					_wake_lock.release();
					_wake_lock = null;}}
			_is_wake_lock = flag;}}

	/**
	 * Marks the dialog as paused with a selection start of 0, resets the result to -1 so pollers
	 * keep waiting, and cancels it; the alert's cancel listener sees the marker and keeps the
	 * dialog in use.
	 */
	private void PauseDialog() {
		if(s_input_used && s_dlg != null) {
			s_input_start = 0;
			s_input_result = -1;
			s_dlg.cancel();
			s_dlg = null; }}
	/**
	 * Reopens the paused dialog in the same style on the UI thread, but only while it is in use,
	 * marked as paused and not already showing.
	 */
	private void ResumeDialog() {
		if(s_input_used) {
			if(s_input_start != -1) {
				if(own != null && s_dlg == null) {
					Log.d(TAG, "Dialog resume:" + s_input_style + ":" + s_input_default);
					own.runOnUiThread(new Runnable() {
						public void run() { InputDialog(s_input_style); }});
				}
			}
		}
	}

	/**
	 * Native code pauses before the view, and the calling thread then sleeps 100 ms before
	 * returning.
	 */
	private void PauseEngine() {
		JNILib.onPause();
		_is_paused = true;
		mView.onPause();
		try {
			Thread.sleep(100, 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Native code learns whether a pause came first, then ResumeDialog reopens any dialog that the
	 * pause closed.
	 */
	private void ResumeEngine() {
		mView.onResume();
		JNILib.onResume(_is_paused);
		_is_paused = false;
		ResumeDialog();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Besides forwarding sensor data, each event checks low memory and delivers deferred music
	 * state. The sign factor rot is 1 at 0 and 90 degrees and -1 at 180 and 270.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if(!_is_paused) {
			ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			if(manager != null) {
				ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
				manager.getMemoryInfo(minfo);
				if(_is_mem_alert != minfo.lowMemory) {
					if(minfo.lowMemory)
						JNILib.onMemWarn();
					_is_mem_alert = minfo.lowMemory; }}
		}

		if(s_next_music != -1) {
			KeyguardManager key_manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if(!key_manager.inKeyguardRestrictedInputMode()) {
				JNILib.onMusic(s_next_music);
				ResumeEngine();
				s_next_music = -1; }}

		float rot = 1.0F;
		switch(getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			rot = 1.0F;
			break;
		case Surface.ROTATION_90:
			rot = 1.0F;
			break;
		case Surface.ROTATION_180:
			rot = -1.0F;
			break;
		case Surface.ROTATION_270:
			rot = -1.0F;
			break;}

		switch(event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			_accel = event.values.clone();
			
			// Sends the change since the last reading scaled by 0.1, so an x reading going from
			// 0.5 to 1.5 sends 0.1.
			JNILib.onSensorAccel(
					(_accel[0] - _accel_tmp[0]) * 0.1F,
					(_accel[1] - _accel_tmp[1]) * 0.1F,
					(_accel[2] - _accel_tmp[2]) * 0.1F);
			_accel_tmp = _accel.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			_gauss = event.values.clone();
			JNILib.onSensorGauss(
					_gauss[0],
					_gauss[1],
					_gauss[2]);
			break;
		case Sensor.TYPE_GYROSCOPE:
			_rot = event.values.clone();
			JNILib.onSensorRot(_rot[0] * rot,
					_rot[1] * rot,
					_rot[2] * rot);
			break;
		case Sensor.TYPE_GRAVITY:
			_gra = event.values.clone();
			// The z axis of gravity is not multiplied by the rotation sign.
			JNILib.onSensorGra(_gra[0] * rot,
					_gra[1] * rot,
					_gra[2]);
			break;
		case Sensor.TYPE_ORIENTATION:
			// Averages four readings and converts degrees to radians, sending pitch negated first,
			// then roll, then azimuth; four azimuth readings of 90 give pi/2, about 1.571, times
			// rot.
			JNILib.onSensorPry(
					(float)(Math.toRadians((_pry[1] + _pry2[1] + _pry3[1] + event.values[1]) * 0.25) * rot * -1.0),
					(float)(Math.toRadians((_pry[2] + _pry2[2] + _pry3[2] + event.values[2]) * 0.25) * rot),
					(float)(Math.toRadians((_pry[0] + _pry2[0] + _pry3[0] + event.values[0]) * 0.25) * rot));
			// Shifts the history so that the current reading becomes the newest of the three.
			_pry3 = _pry2.clone();
			_pry2 = _pry.clone();
			_pry = event.values.clone();
			break;}}
	/**
	 * Registers only the orientation sensor, at UI rate; unregistering removes this listener from
	 * every sensor, and the flag prevents a second registration.
	 */
	private void Sensor(boolean flag) {
		if(_is_sens != flag) {
			_sens = (SensorManager)getSystemService(SENSOR_SERVICE);
			if(_sens != null) {
				if(flag)_sens.registerListener(this,
						_sens.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_UI);
				else _sens.unregisterListener(this); }
			_is_sens = flag; }

		Log.d(TAG, "[Sensor] onoff:" + _is_sens + " man:"
				+ _sens);
	}

	/**
	 * Gets the current registration id for application on GCM service.
	 *
	 * @return registration id, or empty string if none is available.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);

		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.length() <= 0) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// Besides the version code, this call fills s_version.
		int currentVersion = getAppVersion(context);
		// An id stored under another version code, or with no version stored at all, counts as no
		// id, so registration runs again.
		if (registeredVersion != currentVersion) {
			return "";
		}

		return registrationId;
	}
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after this base class, not the subclass.
		return getSharedPreferences(SprtActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			s_version = packageInfo.versionName;
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("package not found : " + e);
		}
	}
	/**
	 * Stores the registration id and app versionCode in the
	 * application's {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id
	 */
	final void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously on the calling thread; the id and its version code are saved
		// together because getRegistrationId checks both.
		editor.commit();
	}

	/**
	 * Shows the abort dialog; the process ends when the user dismisses it.
	 */
	public static void Abort(final String message, final int exitcode) {
		if(own != null) own.abortdialog(message);
	}

	/**
	 * Starts registration in the background only when no valid id was loaded; the running task is
	 * kept in register_task.
	 */
	private void regist_id() {
		if (register_id.equals("")) {
			register_task = new RegisterTask(this).execute();
		}
	}

	private void unregist_id() {
		register_task = new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					Log.i(TAG, gcm + ":" + register_id);
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			protected void onPostExecute(String msg) {
			}
		};
	}

}
