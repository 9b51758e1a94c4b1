/*
 * Picks brand-specific strings, drawables and the update dialog by comparing the installed
 * application label from ViewUtil with R.string.app_name_cutalk. A match selects the cutalk
 * variant, and any other label falls back to the default resources. getBILogoResouce is the
 * exception: it also checks R.string.app_name. No state is kept, so each call reads the label
 * again.
 */
package com.evladex.officetalk.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.util.ViewUtil;

public class BrandToResource {

	public static String getAppName(Context context)
	{
		String result;
		String labelName = ViewUtil.getApplicationLabel(context);
		if(labelName.equals(context.getString(R.string.app_name_cutalk))){
			result = context.getString(R.string.app_name_cutalk);
		}else{
			result = context.getString(R.string.app_name);
		}
		return result;
	}
	
	/**
	 * Returns the same drawable whatever the brand; context is not used here, nor in
	 * getLoginBackgroundResouce.
	 */
	public static int getIntroBackgroundResouce(Context context)
	{
		int result;
		result = R.drawable.androidsplash;
		return result;
	}
	
	public static int getLoginBackgroundResouce(Context context)
	{
		int result;
		result = R.drawable.login_bg;
		return result;
	}
	
	public static int getBILogoResouce(Context context)
	{
		// Stays -1 when the label matches neither app name, so callers must check it before using
		// it as a drawable id.
		int result = -1;
		String labelName = ViewUtil.getApplicationLabel(context);
		if(labelName.equals(context.getString(R.string.app_name_cutalk)))
		{
			result = R.drawable.logo_cutalk;
		}
		else if(labelName.equals(context.getString(R.string.app_name)))
		{
			result = R.drawable.logo;
		}
		return result;
	}
	
	public static String getAdminEmailString(Context context)
	{
		String result;
		String labelName = ViewUtil.getApplicationLabel(context);
		if(labelName.equals(context.getString(R.string.app_name_cutalk)))
		{
			result = "admin@customer.example";
		}
		else
		{
			result = "support@vendor.example";
		}
		return result;
	}
	
	public static void updatePopupDialog(final Context context, final Activity activity, final String msg, final DialogInterface.OnClickListener cancelListener){
		String positiveButtonLabel;
		CurrentMemberEntity cme = LocalDataReader.getMemberLocal(context); 
		// A value of "1" picks the close label; anything else, including null, picks the later
		// label.
		if(cme.getAppUpgrade() != null && cme.getAppUpgrade().equals("1"))
		{
			positiveButtonLabel = context.getString(R.string.label_close);
		}
		else
		{
			positiveButtonLabel = context.getString(R.string.label_later);
		}
		// Only the non-cutalk branch uses msg, cancelListener and the label chosen above; the
		// cutalk dialog builds its own message and has no cancel button.
		String labelName = ViewUtil.getApplicationLabel(context);
		if(labelName.equals(context.getString(R.string.app_name_cutalk)))
		{
			PopupDialog.marketUpdateCUTalkPopupDialog(context, activity);
		}
		else
		{
			PopupDialog.marketUpdatePopupDialog(context, activity, msg, cancelListener, positiveButtonLabel);
		}
	}
}
