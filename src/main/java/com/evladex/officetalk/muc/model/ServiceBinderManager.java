/*
 * Binds a chat screen to DirectMsgService through its AIDL interface and passes service events on
 * to a PlaymateHandler. When the connection is made, it reports location state 1 with the chat seq
 * and type, registers the callback, sends the current connection flag as message 1, and marks the
 * message activity as active. The callback sends connection changes as message 1 and received
 * messages as message 2, carrying a ChatHistoryItem. mServiceBinder is null until connected and
 * again after a disconnect or unbindService. The other methods check it before making remote
 * calls.
 */
package com.evladex.officetalk.muc.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evladex.officetalk.aidl.IDirectMsgService;
import com.evladex.officetalk.aidl.IDirectMsgServiceCallback;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;

public class ServiceBinderManager {
	private IDirectMsgService mServiceBinder = null;
	/**
	 * Messages are delivered by calling handleMessage directly, so they run on whichever thread
	 * makes the call.
	 */
	private PlaymateHandler mPHandler = null;
	
	private Context mContext;
	private String mChatSeq;
	private String mChatType;
	
	public ServiceBinderManager(Context context, PlaymateHandler pHandler, String chatSeq, String chatType ){
		this.mContext = context;
		this.mPHandler = pHandler;
		this.mChatSeq = chatSeq;
		this.mChatType = chatType;
	}
	
	// service 바이드 하기 위해 필요 한다.
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceBinder = IDirectMsgService.Stub.asInterface(service);
			
			try {
				// The steps run in order inside one try block. If any remote call throws, the
				// later steps are skipped: the handler gets no state message and the activity
				// state is not set.
				mServiceBinder.setLocation(1, mChatSeq, mChatType);		//conn을 획득 했다. state 1
				mServiceBinder.registerCallback(mServiceCallback);
				
				ConnectedStateTO connect = new ConnectedStateTO();
				connect.setConnected(mServiceBinder.getConnected());
				
				PlaymateMessage msg = new PlaymateMessage();
				// Message 1 carries a ConnectedStateTO; message 2, sent from recvMsg, carries a
				// ChatHistoryItem.
				msg.what = 1;
				msg.obj = connect;
				
				mPHandler.handleMessage(msg);
				setServiceBinderMsgActivityState(true);
			} catch (RemoteException e) {
				LogWrite.e("ServiceBinderManager", "mConnection RemoteException=" + e.getMessage());
			} catch (Exception e) {
				LogWrite.e("ServiceBinderManager", "mConnection Exception " + e.getMessage());
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes the next checkBindService bind again instead of only
			// resetting the activity state.
			mServiceBinder = null;
		}
	};
	
	// 서비스가 호출하는 콜백, 받은 내용을 PlaymateHandler로 전달한다.
	private IDirectMsgServiceCallback mServiceCallback = new IDirectMsgServiceCallback.Stub() {
		@Override
		public void changeConnected(boolean con) throws RemoteException {
			ConnectedStateTO connect = new ConnectedStateTO();
			connect.setConnected(con);
			PlaymateMessage msg = new PlaymateMessage();
			msg.what = 1;
			msg.obj = connect;
			
			mPHandler.handleMessage(msg);
		}
		
		@Override
		public void recvMsg(String fromname, String msg, String msgid,
				String msgtype, String fromseq, String fromimg,
				String recvtime, String attid, String attname,
				String attthumnail) throws RemoteException {
			
			// Each AIDL argument is copied into the matching ChatHistoryItem field, and the item
			// is handed over as message 2.
			ChatHistoryItem chi = new ChatHistoryItem();
			
			chi.setCreatedTime(recvtime);
			chi.setMessage(msg);
			chi.setMessageId(msgid);
			chi.setMessageType(msgtype);
			chi.setSendUserName(fromname);
			chi.setSendUserSeq(fromseq);
			chi.setUserImage(fromimg);
			chi.setAttId(attid);
			chi.setAttName(attname);
			chi.setThumnailPath(attthumnail);
			
			PlaymateMessage pmsg = new PlaymateMessage();
			pmsg.what = 2;
			pmsg.obj = chi;
			mPHandler.handleMessage(pmsg);
		}
		@Override
		public void sendingMsg(String packetID) throws RemoteException {
		}
	};
	
	/**
	 * Binds without checking mServiceBinder, unlike checkBindService.
	 */
	public void bindDirectService(){
		// BIND_AUTO_CREATE: 서비스가 없으면 생성하면서 바인딩한다.
		Intent bindIntent = new Intent(mContext, DirectMsgService.class);
		mContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Reports location state 0 while the binder is still available, then unbinds and clears the
	 * field. A failure to report is only logged and does not stop the unbind.
	 */
	public void unbindService(){
		if (mServiceBinder != null) {
			try {
				mServiceBinder.setLocation(0, mChatSeq, mChatType);		//out of conn state 0
			} catch (RemoteException e) {
				LogWrite.e("ServiceBinderManager", "onDestroy RemoteException=" + e.getMessage());
			} catch(Exception e){
				LogWrite.e("ServiceBinderManager", "onDestroy Exception=" + e.getMessage());
			}
		}
		mContext.unbindService(mConnection);
		mServiceBinder = null;
	}
	
	/**
	 * If not yet connected, it binds, and onServiceConnected sets the activity state once the
	 * connection arrives; if already connected, it sets the state at once.
	 */
	public void checkBindService(){
		if(mServiceBinder == null){
			// BIND_AUTO_CREATE: 서비스가 없으면 생성하면서 바인딩한다.
			Intent bindIntent = new Intent(mContext, DirectMsgService.class);
			mContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
			LogWrite.i("DirectMsgService", "bindService DirectMsgService(ServiceBinderManager)");
		}else{
			setServiceBinderMsgActivityState(true);
		}
	}
	
	/**
	 * Does nothing while unbound; a RemoteException is logged and not rethrown.
	 */
	public void setServiceBinderMsgActivityState(boolean state){
		try {
			if(mServiceBinder != null){
				mServiceBinder.setDirectMsgActivityState(state);
			}
		} catch (RemoteException e) {
			LogWrite.e("ServiceBinderManager", "setServiceBinderMsgActivityState RemoteException=" + e.getMessage());
		}
	}
	
	/**
	 * The seq is stored even while unbound, so the next onServiceConnected reports the new value
	 * with state 1.
	 */
	public void setChatSeqTOService(String chatSeq){
		mChatSeq = chatSeq;		
		try {
			if(mServiceBinder != null){
				mServiceBinder.setLocation(1, mChatSeq, mChatType);		//conn을 획득 했다. state 1
			}
		} catch (RemoteException e) {
			LogWrite.e("ServiceBinderManager", "setChatSeqTOService RemoteException=" + e.getMessage());
		}
	}
	
	/**
	 * Inner class holding the single connection flag carried as the object of message 1.
	 */
	public class ConnectedStateTO{
		private boolean mConnected;
		

		public void setConnected(boolean connected){
			this.mConnected = connected;
		}
		
		public boolean getConnected(){
			return this.mConnected;
		}
	}
	
}
