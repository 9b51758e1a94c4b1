/*
 * Runs one alarm-history fetch per thread in the background and reports the outcome to an activity
 * through a Handler. A caller gets the shared instance, sets the handler and the command, and then
 * starts it. run chooses between a full refresh and a next-page fetch based on the command. Each
 * fetch's server callback writes the results to local storage and calls completeWork to clear the
 * shared instance. It then posts a Message whose arg1 is RESULT_COMPLETE or RESULT_ERROR and whose
 * obj is the server tag, unless finishActivity has cleared delivery.
 */
package com.evladex.officetalk.alarm.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.alarm.AlarmListActivity;
import com.evladex.officetalk.alarm.controller.AlarmHelper;
import com.evladex.officetalk.alarm.to.AlarmHistoryDataSet;
import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.ServerDataReaderWithInterface;

public class AlarmDataThread  extends Thread {
	/**
	 * Shared instance handed out by getInstance; completeWork resets it to null, so the next
	 * getInstance builds a new thread.
	 */
	private static AlarmDataThread mInstanceAlarm = null;
	/**
	 * Set to true when run starts and to false by completeWork, so callers can tell whether a
	 * fetch is still in flight.
	 */
	private boolean mInstanceAlive 		= false;
	private Handler mActivityHandler;
	private boolean mActivityAlive;
	/**
	 * Read by run to choose the fetch, and again in the refresh callbacks to choose the reply's
	 * message code; set it before start().
	 */
	private int mCommand;
	
	public static final int INIT_ALARM 				= 0;
	public static final int REFRESH_ALARM 			= 1;
	/**
	 * Message code sent back for an INIT_ALARM refresh; as a command it is handled the same as
	 * REFRESH_ALARM.
	 */
	public static final int UPDATE_ALARM 			= 10;
	public static final int MORE_ALARM 				= 3;
	
	// 처리 결과 값
	public static final int RESULT_COMPLETE		= 1;
	public static final int RESULT_ERROR		= 2;
	
	/**
	 * Lazily creates the instance with the given context; later calls return that instance and
	 * ignore their own context until completeWork clears it.
	 */
	public static AlarmDataThread getInstance(Context _context)
	{
		if (mInstanceAlarm == null) {
			mInstanceAlarm = new AlarmDataThread(_context);
		}
		return mInstanceAlarm;
	}
	
	public void setInstanceAlive(boolean isAlive) {
		mInstanceAlive = isAlive;
	}
	
	public boolean getInstanceAlive() {
		return mInstanceAlive;
	}
	
	Context mContext;
	public AlarmDataThread(Context _context) {
		mContext = _context;
	}
	
	public void setHandler(Handler _handle) {
		mActivityHandler = _handle;
		// Replies are posted only while this flag is true, so setHandler turns delivery back on
		// after finishActivity.
		mActivityAlive = true;
	}
	
	public void finishActivity() {
		mActivityAlive = false;
	}
	
	public void setCommand(int _command) {
		mCommand = _command;
	}
	
	public void run() {
		mInstanceAlive = true;
		
		// A command that matches no case fetches nothing and leaves mInstanceAlive true.
		switch ( mCommand ) {
			case INIT_ALARM:
				refreshAlarmData();
				break;
			case UPDATE_ALARM:
			case REFRESH_ALARM:
				refreshAlarmData();
				break;
			case MORE_ALARM:
				moreAlarmData();
				break;
		}
		
		super.run();
	}
	
	public void completeWork() {
		mInstanceAlive = false;
		mInstanceAlarm = null;
	}
	
	/*
	 * 알람정보 갱신이 필요할때 동작하는 함수
	 **/
	private void refreshAlarmData() {
		IServerDataCallBack callback = new IServerDataCallBack() {
			@Override
			public void callbackServerDataStartProgress(Object _tag, int _command, int _result) {
			}
			
			@Override
			public void callbackServerDataStart(Object _tag, int _command, int _result) {
			}
			
			@Override
			public void callbackServerDataProgress(Object _tag, int _command, int _result) {
			}
			
			@Override
			public void callbackServerDataError(Object _tag, int _command, int _result) {
				// An initial load reports back as UPDATE_ALARM and any other refresh as
				// REFRESH_ALARM, so the activity can tell them apart.
				if ( mCommand == INIT_ALARM ) {
					if ( mActivityAlive )
						mActivityHandler.sendMessage( Message.obtain( mActivityHandler, AlarmDataThread.UPDATE_ALARM, RESULT_ERROR, 0, _tag ) );
				} else {
					if ( mActivityAlive )
						mActivityHandler.sendMessage( Message.obtain( mActivityHandler, AlarmDataThread.REFRESH_ALARM, RESULT_ERROR, 0, _tag ) );
				}

				completeWork();
			}
			
			@Override
			public void callbackServerDataComplete(Object _tag, int _command, int _result) {
				// The store and the reply below run only for a non-null tag.
				if (_tag != null)
				{
					// 알람전체 읽음처리
					new AlarmHelper(mContext).sendConfirmAll("Y", null);
					// The stored rows are the first page now, so "more" skips exactly them.
					LocalDataWriter ldw = new LocalDataWriter(mContext);
					// Clearing before inserting replaces the local alarm list with the returned
					// page instead of appending to it.
					ldw.deleteAlarmsAll();
					ldw.setAlarmInfo((AlarmHistoryDataSet)_tag);
					
					// Runs before the reply is posted, so the instance is already cleared when the
					// activity handles the message.
					completeWork();
					
					if ( mCommand == INIT_ALARM ) {
						if ( mActivityAlive )
							mActivityHandler.sendMessage( Message.obtain( mActivityHandler, AlarmDataThread.UPDATE_ALARM, RESULT_COMPLETE, 0, _tag ) );
					} else {
						if ( mActivityAlive )
							mActivityHandler.sendMessage( Message.obtain( mActivityHandler, AlarmDataThread.REFRESH_ALARM, RESULT_COMPLETE, 0, _tag ) );
					}
				}
			}
		};
		
		ServerDataReaderWithInterface sdr = new ServerDataReaderWithInterface(mContext, callback);
		// Offset "0" requests the first page of AlarmListActivity.STR_LISTCOUNT rows, using the
		// stored member's key.
		sdr.alarmInfo( LocalDataReader.getMemberLocal(mContext).getKey(), AlarmListActivity.STR_LISTCOUNT,"0");
	}
	
	private void moreAlarmData() {
		IServerDataCallBack callback = new IServerDataCallBack() {
			@Override
			public void callbackServerDataStartProgress(Object _tag, int _command, int _result) {
			}
			
			@Override
			public void callbackServerDataStart(Object _tag, int _command, int _result) {
			}
			
			@Override
			public void callbackServerDataProgress(Object _tag, int _command, int _result) {
			}
			
			@Override
			public void callbackServerDataError(Object _tag, int _command, int _result) {
				if ( mActivityAlive )
					mActivityHandler.sendMessage( Message.obtain( mActivityHandler, AlarmDataThread.MORE_ALARM, RESULT_ERROR, 0, _tag ) );
				completeWork();
			}
			
			@Override
			public void callbackServerDataComplete(Object _tag, int _command, int _result) {
				if (_tag != null)
				{
					AlarmHistoryDataSet alarmdata = (AlarmHistoryDataSet)_tag;
					// An empty page writes nothing, but the activity still receives a MORE_ALARM
					// completion.
					if (alarmdata != null && alarmdata.getInsert().size() > 0) {
						new LocalDataWriter(mContext).setAlarmInfo(alarmdata);
					}
					completeWork();
					
					if ( mActivityAlive )
						mActivityHandler.sendMessage( Message.obtain( mActivityHandler, AlarmDataThread.MORE_ALARM, RESULT_COMPLETE, 0, _tag ) );
				}
			}
		};
		
		LocalDataReader ldr = new LocalDataReader(mContext);
		// The number of alarms already stored is the offset of the next page; for example, with 20
		// rows stored the request starts from "20".
		int alarmDataCount = ldr.getAlarmCount();
	
		ServerDataReaderWithInterface sdr = new ServerDataReaderWithInterface(mContext, callback);
		sdr.alarmInfo( LocalDataReader.getMemberLocal(mContext).getKey(),AlarmListActivity.STR_LISTCOUNT, Integer.toString(alarmDataCount) );
	}
}
