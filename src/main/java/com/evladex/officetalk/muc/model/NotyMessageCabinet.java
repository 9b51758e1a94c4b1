/*
 * Turns one received push record into a system notification. procNotyMessage checks the record's
 * type, and for "msg" also its subtype, then calls one of the private pop methods. Each pop method
 * builds a ticker text and a title from the bracketed app name plus string resources, builds an
 * ALARM intent, and passes them with a number and a tag to the single NotiManager made in the
 * constructor. A type or subtype that matches no branch shows nothing. destroy hands the shutdown
 * on to that manager.
 */
package com.evladex.officetalk.muc.model;

import android.content.Context;
import android.content.Intent;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BrandToResource;
import com.evladex.officetalk.muc.to.DirectServiceRecvTO;

public class NotyMessageCabinet {
	/**
	 * Built once from the context in the constructor and shared by every pop method, so all
	 * notifications go through the same manager.
	 */
	private NotiManager mNotiMng;
	private Context mContext;
	
	/**
	 * The manager is created here, not on first use, so the context must be ready when this object
	 * is constructed.
	 */
	public NotyMessageCabinet(Context context){
		this.mContext = context;
		mNotiMng = new NotiManager(mContext);
	}
	
	public void destroy(){
		mNotiMng.destroy();
	}
	
	/**
	 * Matching calls equals on the record's own strings, so a null type throws
	 * NullPointerException; for "msg" a null subtype does too. For example, type "msg" with
	 * subtype "like" reaches popLikeNotification with the record's value and message. For "buddy",
	 * "group" and "dept", the subtype is passed on as the pop method's type argument.
	 */
	public void procNotyMessage(DirectServiceRecvTO dsrt){
		
		if(dsrt.getType().equals("msg")){
			if(dsrt.getSubType().equals("reply")){
				popReplyNotification(dsrt.getValue(), dsrt.getMessage());
			}else if(dsrt.getSubType().equals("like")){
				popLikeNotification(dsrt.getValue(), dsrt.getMessage());
			}else if (dsrt.getSubType().equals("group")) { //단체 메시지 푸시
				popGroupMsgNotification(dsrt.getValue(), dsrt.getMessage());
			}
		}else if(dsrt.getType().equals("buddy")){ //친구 요청/수락 푸시
			popBuddyNotification(dsrt.getSubType(),dsrt.getMessage());
	    }
		else if(dsrt.getType().equals("group")){ //그룹 초대/가입 푸시
			popGroupNotification(dsrt.getSubType(),dsrt.getMessage());
		}
		else if(dsrt.getType().equals("dept")){ //부서 초대/가입 푸시
			popDeptNotification(dsrt.getSubType(),dsrt.getMessage());
	    }
		else if(dsrt.getType().equals("admin")){ //공지 푸시
			// Only the message is used here; the record's subtype and value are not read.
			popNoticeNotification(dsrt.getMessage());
	    }
	}
	
	/**
	 * Every notification built here uses the same "com.evladex.action.ALARM" action and "location"
	 * extra, so a tap is handled the same way whatever the type. Only the labels and the last two
	 * showNotification arguments differ.
	 */
	private void popNoticeNotification(String message){
		// Ticker and title are built from the same parts, so they are identical: with an app name
		// of X, both read "[X]" followed by label_noty, a space and label_alim.
		CharSequence text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_noty)+ " " +mContext.getString(R.string.label_alim);
		String extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_noty)+ " " +mContext.getString(R.string.label_alim);
		String extMsg = message;
		
		Intent intent = new Intent();
		intent.setAction("com.evladex.action.ALARM");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("location", "location");
		
		if(text != null){
			// This notice call passes 5 and "NOTICE". The other pop methods pass 1 with "BUDDY", 2
			// with "REPLY", 6 with "GROUP_MSG", or 4 with "MSG".
			mNotiMng.showNotification(text.toString(), extTitle, extMsg, intent, 5, "NOTICE");
		}
	}
	
	private void popReplyNotification(String messageId, String message){
		// Unlike the title on the next line, the ticker has no trailing label_alim, so the ticker
		// is shorter than the title.
		CharSequence text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_reply);
		String extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_reply)+ " " +mContext.getString(R.string.label_alim);
		String extMsg = message;
		
		Intent intentDetail = new Intent();
		intentDetail.setAction("com.evladex.action.ALARM");
		intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intentDetail.putExtra("location", "location");
		
		mNotiMng.showNotification(text.toString(), extTitle, extMsg, intentDetail, 2, "REPLY");
	}
	
	private void popGroupMsgNotification(String messageId, String message) {
		CharSequence text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group)+ " " +mContext.getString(R.string.label_alim);
		String extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group)+ " " +mContext.getString(R.string.label_alim);
		
		String extMsg = message;
		
		Intent intentDetail = new Intent();
		intentDetail.setAction("com.evladex.action.ALARM");
		intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intentDetail.putExtra("location", "location");
		
		// Group messages get their own pair, 6 and "GROUP_MSG", not the 4 and "MSG" pair that
		// like, group and dept notifications share.
		mNotiMng.showNotification(text.toString(), extTitle, extMsg, intentDetail, 6, "GROUP_MSG");
	}
	
	private void popLikeNotification(String messageId, String message){
		// As for replies, the ticker leaves out label_alim and the title adds it.
		CharSequence text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_like);
		String extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_like)+ " " +mContext.getString(R.string.label_alim);
		
		String extMsg = message;
		
		Intent intentDetail = new Intent();
		intentDetail.setAction("com.evladex.action.ALARM");
		intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intentDetail.putExtra("location", "location");
		
		// The same 4 and "MSG" pair is also passed by popGroupNotification and
		// popDeptNotification.
		mNotiMng.showNotification(text.toString(), extTitle, extMsg, intentDetail, 4, "MSG");
	}
	
	private void popBuddyNotification(String type, String message){ //buddy 의 subtype 알리미를 표시 한다.
		CharSequence text = null;
		String extTitle = null;
		// "accept" and "response" both show the accept label. Any other subtype leaves text null,
		// and the check before showNotification then skips the notification. A null subtype throws
		// NullPointerException.
		if(type.equals("request")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_buddy_req);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_buddy_req)+ " " +mContext.getString(R.string.label_alim);
		}else if(type.equals("accept") || type.equals("response")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_buddy_accept);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_buddy_accept)+ " " +mContext.getString(R.string.label_alim);
		}
		String extMsg = message;
		
		Intent intent = new Intent();
		intent.setAction("com.evladex.action.ALARM");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("location", "location");
		
		if(text != null){
			mNotiMng.showNotification(text.toString(), extTitle, extMsg, intent, 1, "BUDDY");
		}
	}
	
	//그룹 초대/항목 푸시
	private void popGroupNotification(String type, String message){ 
		CharSequence text = null;
		String extTitle = null;
		// "invite", "request", "join" and "accept" each choose their own label. "join" uses
		// label_group_join_accept and "accept" uses label_group_join. Any other subtype leaves
		// text null, so nothing is shown.
		if(type.equals("invite")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_invited)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_invited)+ " " +mContext.getString(R.string.label_alim);
		}else if(type.equals("request")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_join_req)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_join_req)+ " " +mContext.getString(R.string.label_alim);
		}else if(type.equals("join")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_join_accept)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_join_accept)+ " " +mContext.getString(R.string.label_alim);
			
		}else if(type.equals("accept")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_join)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_group_join)+ " " +mContext.getString(R.string.label_alim);
		}
		String extMsg = message;
		
		Intent intent = new Intent();
		intent.setAction("com.evladex.action.ALARM");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("location", "location");
		
		if(text != null){
			mNotiMng.showNotification(text.toString(), extTitle, extMsg, intent, 4, "MSG");
		}
	}
	
	// 부서 초대/항목 푸시
	private void popDeptNotification(String type, String message){
		CharSequence text = null;
		String extTitle = null;
		// Works like popGroupNotification, with the dept labels in the same order.
		if(type.equals("invite")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_invited)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_invited)+ " " +mContext.getString(R.string.label_alim);
		}else if(type.equals("request")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_join_req)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_join_req)+ " " +mContext.getString(R.string.label_alim);
		}else if(type.equals("join")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_join_accept)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_join_accept)+ " " +mContext.getString(R.string.label_alim);
			
		}else if(type.equals("accept")){
			text = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_join)+ " " +mContext.getString(R.string.label_alim);
			extTitle = "["+ BrandToResource.getAppName(mContext) +"]" +mContext.getString(R.string.label_dept_join)+ " " +mContext.getString(R.string.label_alim);
		}
		String extMsg = message;
		
		Intent intent = new Intent();
		intent.setAction("com.evladex.action.ALARM");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("location", "location");
		
		if(text != null){
			mNotiMng.showNotification(text.toString(), extTitle, extMsg, intent, 4, "MSG");
		}
	}
	
}
