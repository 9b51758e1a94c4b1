/*
 * Shows the settings screen and handles its actions: the PC sync toggle, version and upgrade info,
 * a mail link to the admin, an alarm settings link and logout. The setting stored on the device is
 * shown first, and the server's copy replaces it once its read arrives. Toggling PC sync writes
 * the new value to the server and puts the toggle back if the write fails. Logout asks for
 * confirmation, then clears local data and the member's credentials on a worker thread, tells the
 * server, and finishes with a result for MainActivity.
 */
package com.evladex.officetalk.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.BrandToResource;
import com.evladex.officetalk.common.ErrorLogUtil;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.datamanager.ServerDataReaderWithInterface;
import com.evladex.officetalk.datamanager.ServerDataWrite;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.muc.model.ChatDBTask;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.ViewUtil;

public class ConfigurationActivity extends BaseActivity {

	/**
	 * Created in initializeNaviWidget and reused as the logout spinner; it is dismissed and nulled
	 * in onDestroy, so the logout thread checks it for null first.
	 */
	private ProgressDialog mProgDialog = null;
	/**
	 * Never null after onCreate: it falls back to an empty entity, and later the server read or a
	 * successful sync replaces it.
	 */
	private SettingEntity mSettingValue;
	private ToggleButton mPcSyncButton;

	/**
	 * Built the first time logout is pressed and then reused; each call sets its title, message
	 * and buttons again, so every showing is the same.
	 */
	private AlertDialog.Builder mAlertDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty-entity fallback matters because initializeBody calls getSyncPc on this value
		// right away.
		mSettingValue = LocalDataReader.getConfigure(this);
		if (mSettingValue == null)
			mSettingValue = new SettingEntity();
		// Must run after mSettingValue is set, because initializeBody reads it to set the toggle.
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initialize() {
		initializeNaviWidget();
		initializeBody();
	}

	@Override
	protected void onDestroy() {
		if (mProgDialog != null) {
			mProgDialog.dismiss();
			mProgDialog = null;
		}
		super.onDestroy();
	}

	private void initializeNaviWidget() {
		NaviWidget naviWidget = (NaviWidget) findViewById(R.id.navigationbar);
		naviWidget.setText(getString(R.string.activity_title_config));
		// The dialog is only configured here; logoutLauncher sets its message and shows it.
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	private void initializeBody() {
		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);

		// The configuration layout is inflated into layout_body, so the findViewById lookups below
		// only find their views after this call.
		LayoutInflater.from(this).inflate(R.layout.configuration, llBody);

		LinearLayout setting = (LinearLayout) findViewById(R.id.con_setting);
		final Button logout = (Button) findViewById(R.id.con_logout);
		final TextView email = (TextView) findViewById(R.id.con_email);
		final Button sendEmail = (Button) findViewById(R.id.con_sendemail);
		mPcSyncButton = (ToggleButton) findViewById(R.id.con_pc_btn);
		mPcSyncButton.setChecked(mSettingValue.getSyncPc());

		TextView appVersion = (TextView) findViewById(R.id.app_version_text);
		Button update = (Button) findViewById(R.id.update);
		LinearLayout newVersionLayout = (LinearLayout) findViewById(R.id.new_version_layout);
		TextView newVersion = (TextView) findViewById(R.id.new_app_version_text);

		appVersion.setText(getString(R.string.label_cur_version) + " : " + ViewUtil.getVersionName(this));

		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(this);
		// When the stored upgrade flag is "0", the new-version row is hidden and the update button
		// gets no listener. Any other value shows the row with the server's version, converted by
		// StringUtil.
		if (cme.getAppUpgrade().equals("0")) {
			newVersionLayout.setVisibility(View.GONE);
		} else {
			newVersionLayout.setVisibility(View.VISIBLE);
			newVersion.setText(getString(R.string.label_new_version) + " : " + StringUtil.getServerVersionToVersionDesc(cme.getAppVersion()));
			update.setOnClickListener(mUpdateListner);
		}

		setting.setOnClickListener(mSetDialogListener);
		mPcSyncButton.setOnClickListener(mPcSyncListener);
		sendEmail.setOnClickListener(mSendEmail);

		email.setText(LocalDataReader.getMemberLocal(this).getEmail());
		logout.setOnClickListener(mLogoutListener);

		// The stored setting shows first; the server's, once read, is stored and shown.
		new ServerDataReader(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 2 carries a SettingEntity, which is stored and pushed to the
				// toggle; any other code leaves the locally stored setting on screen.
				if (msg.what == 2) {
					mSettingValue = (SettingEntity) msg.obj;
					LocalDataWriter.setConfigureFlags(ConfigurationActivity.this, mSettingValue);
					mPcSyncButton.setChecked(mSettingValue.getSyncPc());
				}
			}
		}).alarmRead(LocalDataReader.getMemberLocal(this).getKey());
	}
	
	private View.OnClickListener mUpdateListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the store page for this app's package, then finishes so the settings screen is
			// closed when the user comes back.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evladex.officetalk"));
			startActivity(intent);
			finish();
		}
	};
	
	private View.OnClickListener mPcSyncListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updatePcSync();
		}
	};

	private View.OnClickListener mLogoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertLogout();
		}
	};

	private View.OnClickListener mSetDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConfigurationActivity.this, AlarmSetting.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mSendEmail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The admin address comes from BrandToResource, so which brand is active decides where
			// the mail goes.
			sendEmailOrMessage(BrandToResource.getAdminEmailString(ConfigurationActivity.this));
		}
	};

	// *********************************************************
	// private function
	// *********************************************************
	private void alertLogout() {
		// Reusing the builder is harmless because every setter below overwrites what the last call
		// set.
		if (mAlertDialog == null)
			mAlertDialog = new AlertDialog.Builder(this);

		mAlertDialog.setTitle(getString(R.string.label_logout));
		mAlertDialog.setMessage(getString(R.string.alert_logout_confirm_msg));
		mAlertDialog.setPositiveButton(getString(R.string.label_confirm), new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logoutLauncher();
			}
		});

		// This listener is empty; the dialog closes by itself and nothing else happens.
		mAlertDialog.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		mAlertDialog.show();
	}

	private void logoutLauncher() {
		if (mProgDialog != null) {
			mProgDialog.setMessage(getString(R.string.alert_logout_ing));
			mProgDialog.show();
		}

		// LogOutProc runs on this worker thread because it deletes files and database rows;
		// setResult and finish are also called from here.
		Thread logOutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				LogOutProc();
				// The field is read once, so the null check and dismiss act on the same reference
				// even if onDestroy clears the field in between.
				ProgressDialog dialog = mProgDialog;
				if (dialog != null)
					dialog.dismiss();
			}
		});
		logOutThread.start();
	}

	private void LogOutProc() {
		// The login state is cleared first, before any data is deleted.
		DisposablePreference dp = new DisposablePreference(ConfigurationActivity.this, null);
		dp.setLoginState(false);

		// Destroy Service
		stopService(new Intent(this, DirectMsgService.class));

		// Data Delete (Feed)
		LocalDataWriter ldw = new LocalDataWriter(this);
		// Feeds and then alarms are deleted through one writer, and destroy releases it
		// afterwards.
		ldw.deleteFeedsAll();

		ldw.deleteAlarmsAll();

		ldw.destroy();

		// Data Delete (chat)
		ISqliteTaskCallback _callback = new ISqliteTaskCallback() {
			@Override
			public void callbackSqliteTaskComplete(int command, Object chatRoomList, int result, int resultStatusCode) {
			}

			@Override
			public Object getResultObject() {
				return null;
			}

			@Override
			public int getResultCommand() {
				return 0;
			}
		};

		ChatDBTask cdbt = new ChatDBTask(ConfigurationActivity.this, _callback);
		cdbt.deleteAllChatData();


		// FILE
		LocalDataWriter.deleteAllSDCardFile(FileUtil.DIR_ATEECH);
		LocalDataWriter.deleteAllSDCardFile(FileUtil.DIR_THUMNAIL);
		LocalDataWriter.deleteAllSDCardFile(FileUtil.DIR_USER_IMAGE);
		LocalDataWriter.deleteAllSDCardFile(FileUtil.DIR_OFFICETALK);

		// The key must be read here, before setKey("") below clears it; the server logout is only
		// sent when the key is non-empty.
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(ConfigurationActivity.this);
		String key = cme.getKey();

		if (key != null && !key.equals("")) {
			sendLogoutToServer(key);
		}

		// Turning off auto-login and clearing the password, key, buddy count and resource means
		// the next start does not sign in with old credentials.
		cme.setAutoLogin("N");
		cme.setPassword("");
		cme.setKey("");
		cme.setBuddyCount("");
		cme.setResource("");
		LocalDataWriter.setMember(ConfigurationActivity.this, cme);

		// The stored configuration is read and written back as it is.
		SettingEntity se = LocalDataReader.getConfigure(this);
		LocalDataWriter.setConfigure(ConfigurationActivity.this, se);
		
		dp = new DisposablePreference(this,null);
		
				
		// All disposable preferences are cleared before setServerConfiguretoDisposable runs.
		dp.setAllClear();
		
		LocalDataWriter.setServerConfiguretoDisposable(ConfigurationActivity.this);
		
		
		Intent result = new Intent(ConfigurationActivity.this, MainActivity.class);
		// MainActivity gets RESULT_OK with LOCATION set to "LOGOUT".
		result.putExtra("LOCATION", "LOGOUT");
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Every callback method is empty, so the logout request is never followed up. It uses the
	 * application context because this activity finishes right after.
	 */
	private void sendLogoutToServer(String key) {
		// do logout
		IServerDataCallBack _callback = new IServerDataCallBack() {
			@Override
			public void callbackServerDataComplete(Object object, int resultCommand, int resultStatusCode) {

			}

			@Override
			public void callbackServerDataProgress(Object object, int resultCommand, int resultStatusCode) {
			}

			@Override
			public void callbackServerDataStart(Object object, int resultCommand, int resultStatusCode) {
			}

			@Override
			public void callbackServerDataStartProgress(Object object, int resultCommand, int resultStatusCode) {
			}

			@Override
			public void callbackServerDataError(Object object, int resultCommand, int resultStatusCode) {
			}
		};
		ServerDataReaderWithInterface sdrw = new ServerDataReaderWithInterface(getApplicationContext(), _callback);
		sdrw.logout(key);
	}

	private void updatePcSync() {
		// ToggleButton flips its checked state before the click listener runs, so this is the new
		// setting, not the old one.
		final boolean checked = mPcSyncButton.isChecked();

		// open loading dialog
		final ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.alert_server_data_loading_msg));
		progDialog.show();

		// handler
		Handler _handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // failed
					progDialog.dismiss();
					Toast.makeText(ConfigurationActivity.this, getString(R.string.alert_sync_config_sync_fail), Toast.LENGTH_SHORT).show();
					// Puts the toggle back to how it was before the click, since checked already
					// holds the flipped value.
					mPcSyncButton.setChecked(!checked);
					break;

				case 2: // success
					progDialog.dismiss();
					if (msg.obj != null) {
						// For example, checking the toggle with status 100 stores "1"; status 0,
						// or no status object at all, shows the failure toast and unchecks the
						// toggle again.
						if (((Integer) msg.obj).intValue() == 100) {
							Toast.makeText(ConfigurationActivity.this, "Pc" + getString(R.string.alert_sync_config_sync_complete), Toast.LENGTH_SHORT).show();
							// The settings are read fresh from storage so only the sync flag
							// changes before they are written back.
							mSettingValue = LocalDataReader.getConfigure(ConfigurationActivity.this);
							if (mSettingValue == null)
								mSettingValue = new SettingEntity();
							mSettingValue.setSyncPc(checked ? "1" : "0");
							LocalDataWriter.setConfigure(ConfigurationActivity.this, mSettingValue);
						} else {
							// failed
							Toast.makeText(ConfigurationActivity.this, getString(R.string.alert_sync_config_sync_fail), Toast.LENGTH_SHORT).show();
							mPcSyncButton.setChecked(!checked);
						}
					} else {
						// failed
						Toast.makeText(ConfigurationActivity.this, getString(R.string.alert_sync_config_sync_fail), Toast.LENGTH_SHORT).show();
						mPcSyncButton.setChecked(!checked);
					}

					break;
				}
			}
		};

		ServerDataWrite sdw = new ServerDataWrite(ConfigurationActivity.this, _handler);
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(this);
		String strKey = cme.getKey();
		// Sends the "simpc" alarm field with the new toggle value for the signed-in member's key.
		sdw.writeAlarm(strKey, "simpc", checked);
	}

	private void sendEmailOrMessage(String strToEmail) {
		Uri emailUri = Uri.parse("mailto:" + strToEmail);
		Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);

		try {
			// The chooser lets the user pick a mail app; a failure to launch is only logged.
			startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (Exception e) {
			LogWrite.e("ConfigurationActivity", "sendEmailOrMessage Exception=" + e.getMessage().toString());
		}
	}

	/*************************************************************************************************
	 * Activity 의 Option 설정
	 *************************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected handles, for sending error logs.
		menu.add(0, 1, 0, R.string.menu_title_err_email_send).setIcon(R.drawable.icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			// 현재 발생한 에러 로그 전송
			ErrorLogUtil.writeLog(this);
			break;
		}
		// Returns true for every item, including ids other than 1.
		return true;

	}

	/*************************************************************************************************
	 * Activity 의 Option 설정 끝
	 *************************************************************************************************/
}
