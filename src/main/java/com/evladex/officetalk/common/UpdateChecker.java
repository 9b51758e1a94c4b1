/*
 * Decides from the upgrade flag on the locally saved member record whether an update prompt is
 * shown, and what happens when the user dismisses it. One shared instance holds the most recent
 * context and the time of the last prompt. The login path records that time, then either opens the
 * main screen or, for the highest priority, shows a market dialog that closes the screen. The
 * normal path reads the same time so it prompts again only after 30 seconds, and for the highest
 * priority it ends the process.
 */
package com.evladex.officetalk.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.LogWrite;

import java.text.ParseException;

public class UpdateChecker {

	// 업데이트 우선순위 (Majorus, Major, Minor)
	public static final String PRIORITY_H = "1";
	public static final String PRIORITY_M = "5";
	public static final String PRIORITY_L = "10";
	/**
	 * Flag value meaning no update is pending; checkAppVersion returns false only when the stored
	 * flag equals this.
	 */
	public static final String NON_UPDATE = "0";
	
	/**
	 * Time string from ConvertUtil.getKoreaTimeToUtc of the last prompt; both update methods write
	 * it and updateAppToMarketFromNormal reads it to throttle prompts.
	 */
	private String mLastCheckTime;
	
	private static UpdateChecker mInstance = null;
	private Context mContext = null;

	/**
	 * Creates the instance on the first call and afterwards only swaps in the given context, so
	 * later dialogs and intents use the latest caller's context.
	 */
	public static UpdateChecker getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UpdateChecker(context);
		} else {
			mInstance.setContext(context);
		}
		
		return mInstance;
	}
	
	public UpdateChecker(Context context) {
		mContext = context;
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 앱버전 업데이트 체크
	 * 
	 * @param pContext
	 * @return 업데이트 대상이거나 업데이트 정보가 없으면 true
	 */
	public static boolean checkAppVersion(Context pContext) {
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(pContext);

		// A missing member record or a missing flag both fall through to true, counting as an
		// update target.
		if(cme != null && cme.getAppUpgrade() != null) {
			if(cme.getAppUpgrade().equals(UpdateChecker.NON_UPDATE)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * 로그인 후 호출
	 * 필수 업데이트일 때는 업데이트 안내 후 종료
	 * 그 외에는 메인 화면으로 이동
	 */
	public void updateAppToMarketFromLogin(final Activity activity) {
		try {
			// Stamps the prompt time so a following normal check within 30 seconds shows nothing;
			// on a parse failure the previous value is kept.
			mLastCheckTime = ConvertUtil.getKoreaTimeToUtc();
		} catch (ParseException e) {
			LogWrite.e("UpdateChecker", "updateAppToMarketFromLogin ParseException " + e.getMessage());
		}
		
		final CurrentMemberEntity cme = LocalDataReader.getMemberLocal(mContext);
		BrandToResource.updatePopupDialog(mContext, activity, cme.getAppUpgradeMessage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Runs when the first dialog is dismissed: the highest priority shows a
						// second dialog whose close button finishes the activity, and any other
						// value opens MainActivity and finishes this one.
						if(cme.getAppUpgrade() != null && cme.getAppUpgrade().equals(PRIORITY_H)) {
							PopupDialog.marketUpdatePopupDialog(mContext, activity, activity.getString(R.string.alert_update_critical_msg),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface arg0, final int arg1) {
										activity.finish();
									}
								}, activity.getString(R.string.label_close));
						} else {
							Intent it = new Intent(mContext, MainActivity.class);
							mContext.startActivity(it);
							activity.finish();
						}
					}
				});
	}
	
	/**
	 * 업데이트 체크 (마지막 체크 후 30초 경과 시)
	 */
	public void updateAppToMarketFromNormal(final Activity activity) {
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(mContext);
		// Milliseconds between now and the last prompt time, as computed by ConvertUtil.
		long diff = ConvertUtil.getCurrentToTimeDiff(mLastCheckTime);

		// Only medium or high priority prompts, and only after more than 30000 ms; a prompt 20
		// seconds ago gives diff 20000 and nothing is shown.
		if (cme != null && cme.getAppUpgrade() != null && 
				(cme.getAppUpgrade().equals(PRIORITY_M) || cme.getAppUpgrade().equals(PRIORITY_H))&& 
				diff > 1000 * 30) {
			try {
				mLastCheckTime = ConvertUtil.getKoreaTimeToUtc();
			} catch (ParseException e) {
				LogWrite.e("UpdateChecker", "updateAppToMarketFromNormal ParseException " + e.getMessage());
			}
			BrandToResource.updatePopupDialog(mContext, activity, cme.getAppUpgradeMessage(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// High priority closes the app once the dialog is dismissed; medium
							// priority just dismisses.
							if (cme.getAppUpgrade().equals(PRIORITY_H)) {
								closeApp(activity);
							}
						}
					});
		}
	}
	
	/**
	 * Moves the task back, finishes the activity, then kills the current process so no part of the
	 * app keeps running.
	 */
	private void closeApp(Activity activity) {
		//앱 강제 종료
		activity.moveTaskToBack(true);
		activity.finish();	
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
