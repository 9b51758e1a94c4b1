/*
 * Static helpers that build and show AlertDialogs for contact actions on a member, store updates
 * and deleted-content notices. The update dialogs take their title from BrandToResource.getAppName
 * and finish the given activity once the user goes ahead. Each helper shows its dialog at once and
 * returns without waiting for the user's answer.
 */
package com.evladex.officetalk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.auth.model.AuthServerModel;
import com.evladex.officetalk.auth.model.IAuthServerCallBackListener;
import com.evladex.officetalk.members.to.IndividualEntity;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.ViewUtil;

public class PopupDialog {

	private EditText mEditServer;
	private EditText mEditPort;
	/**
	 * 전화걸기 or 문자 or 메일
	 */
	public static final int ACTION_CALL = 0;
	public static final int ACTION_SMS = 1;
	public static final int ACTION_EMAIL = 2;

	public String getPopupHostText() {
		return mEditServer.getText().toString();
	}

	public String getPopupPortText() {
		return mEditPort.getText().toString();
	}
	
	/**
	 * type should be ACTION_CALL, ACTION_SMS or ACTION_EMAIL; it picks which contact field is
	 * shown and which intent the confirm button starts.
	 */
	public static void profileIcionClickPopupDialog(final Context context, final IndividualEntity target, String title, String message, final int type) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		
		// A default message built from target's string form; the three known types replace it with
		// the mobile number or email, so it stays only for other type values.
		alert.setMessage(target + message);
		if (type == ACTION_CALL) {
			alert.setMessage(target.getMobileNo() + message);
		} else if (type == ACTION_SMS) {
			alert.setMessage(target.getMobileNo() + message);
		} else if (type == ACTION_EMAIL) {
			alert.setMessage(target.getEmail() + message);
		}

		alert.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (type == ACTION_CALL) {
					// The call is placed only when ViewUtil reports telephony support; otherwise
					// confirming does nothing.
					if(ViewUtil.checkTelephonyFeature(context)) {
						Uri dial = Uri.parse("tel:" + target.getMobileNo().toString());
						Intent dialIntent = new Intent(Intent.ACTION_CALL, dial);
						context.startActivity(dialIntent);
					}
				} else if (type == ACTION_SMS) {
					Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:" + target.getMobileNo().toString()));
					context.startActivity(smsIntent);
				} else if (type == ACTION_EMAIL) {
					Uri emailUri = Uri.parse("mailto:" + target.getEmail().toString());
					Intent i = new Intent(Intent.ACTION_SENDTO, emailUri);
					// Only the email chooser is guarded; a failure to start it is logged instead
					// of thrown.
					try {
						context.startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (Exception e) {
						LogWrite.e("ProfileActivity", "sendEmailOrMessage Exception=" + e.getMessage());
					}
				}
			}
		});

		alert.setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
	
	public static void marketUpdatePopupDialog(final Context context, final Activity activity, String msg, DialogInterface.OnClickListener cancelListener, String cancelButtonLabel) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setTitle(new StringBuilder(BrandToResource.getAppName(context)).append("-").append(context.getString(R.string.label_update)).toString());
		
		alert.setMessage(msg);
		
		// Confirming does not open the store directly. It shows a spinner and asks the server for
		// the update path through AuthServerModel, and the callback below opens the result.
		alert.setPositiveButton(context.getString(R.string.label_update), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
	    		// UPDATE버튼 클릭시 서버에서 업데이트 경로를 받아와서 넘겨준다.
  				final ProgressDialog progress = new ProgressDialog(context);
  				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  				progress.setMessage("업데이트 정보를 가져오는 중이다.. 기다려라..");
  				progress.show();

	    		AuthServerModel asm = new AuthServerModel(context, new IAuthServerCallBackListener() {
	
					@Override
					public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
						progress.dismiss();
						String url = null;
						// A response that is not a String is treated like no URL, which falls
						// through to the store details page for this package.
						if(_object instanceof String){
							url = (String)_object;
						}
						if(url == null || url.equals("")){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evladex.officetalk"));
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(intent);
						}
		    			// The calling activity is finished whichever URL was opened.
		    			activity.finish();
					}
		
					@Override
					public Object getResponseObject() {
						return null;
					}
	    			
	    		});
	    		asm.getUpdateClientPath();
			}
		});

		// With no cancelListener the dialog gets no negative button, so only the update button is
		// offered.
		if(cancelListener != null)
			alert.setNegativeButton(cancelButtonLabel, cancelListener);
		alert.show();
	}
	
	/**
	 * Unlike marketUpdatePopupDialog, confirming restarts MainActivity instead of fetching an
	 * update path, and there is no cancel button.
	 */
	public static void marketUpdateCUTalkPopupDialog(final Context context, final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setTitle(new StringBuilder(BrandToResource.getAppName(context)).append("-").append(context.getString(R.string.label_update)).toString());
		
		alert.setMessage(context.getString(R.string.alert_update_confirm_msg));
		
		alert.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				context.startActivity(new Intent(context, MainActivity.class));
				activity.finish();
			}
		});
		alert.show();
	}
	
	public static void deletedAlarmPopupDialog(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(context.getString(R.string.alert_deleted_alim_msg));
		
		alert.setPositiveButton(context.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
	
	/**
	 * Takes an Activity rather than a Context so that confirming can finish the screen that showed
	 * the deleted item.
	 */
	public static void deletedFeedPopupDialog(final Activity activity, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(msg);
		
		alert.setPositiveButton(activity.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.finish();
			}
		});
		alert.show();
	}
}
