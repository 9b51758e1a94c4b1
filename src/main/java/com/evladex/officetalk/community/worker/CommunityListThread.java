/*
 * Loads a community or department list for an activity in two steps: the local database first,
 * then the server, whose result is saved back to the database. getInstance keeps at most one
 * instance per data type in static slots, and completeWork frees a slot when the work ends.
 * getInstance does not set mType, so setType must be called with the same type for the loads and
 * completeWork to match that slot, and setHandler must be called for any message to be sent.
 * Results reach the activity as Handler messages whose what is LOCAL_DATA or SERVER_DATA and whose
 * arg1 is RESULT_COMPLETE or RESULT_ERROR.
 */
package com.evladex.officetalk.community.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataInterface;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReaderWithInterface;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;

import java.util.ArrayList;

public class CommunityListThread extends Thread {

	/**
	 * These serve both as the message what values and as the mType selector: LOCAL_DATA picks the
	 * community table and SERVER_DATA picks the department table.
	 */
	public final static int LOCAL_DATA 		  	= 0;
	public final static int SERVER_DATA 		= 1;
	
	//return value and complete value
	public final static int RESULT_COMPLETE = 1;
	/**
	 * Sent in arg1, while RESULT_COMPLETE is used only on the success paths.
	 */
	public final static int RESULT_ERROR 	= 2;
	
	private Context mContext = null;

	private String mActivityTypeString = null;
	private int mType = 0;
	private Handler mActivityHandler = null;
	/**
	 * Set by setHandler and cleared by finishActivity; every send checks it, so nothing is posted
	 * before a handler is set or after the activity has finished.
	 */
	private boolean mActivityAlive = false;
	private boolean mInstanceAlive = false;
	/**
	 * This slot holds the SERVER_DATA instance, and the slot below holds the LOCAL_DATA one.
	 */
	private static CommunityListThread mInstanceDepartmentList = null;
	private static CommunityListThread mInstanceCommunityList = null;
	
	/**
	 * Returns the existing instance for the type or creates one, and returns null for any other
	 * type; a new instance's mType stays 0, which is LOCAL_DATA, until setType is called.
	 */
	public static CommunityListThread getInstance(Context context, int type) {
		
		CommunityListThread instance = null;
		
		if (type == SERVER_DATA) {
			if (mInstanceDepartmentList == null) {
				mInstanceDepartmentList = new CommunityListThread(context);
			} 	
			instance = mInstanceDepartmentList;
			
		} else if (type == LOCAL_DATA) {
			if (mInstanceCommunityList == null) {
				mInstanceCommunityList = new CommunityListThread(context);
			}
		
			instance = mInstanceCommunityList;
		}
		return instance;
	}
	
	public void setInstanceAlive(boolean alive) {
		mInstanceAlive = alive;
	}
	
	public boolean getInstanceAlive() {
		return mInstanceAlive;
	}
	
	public void setHandler(Handler handle) {
		mActivityHandler = handle;
		mActivityAlive = true;
	}
	
	public void finishActivity() {
		mActivityAlive = false;
	}
	
	public void setActivityTypeString(String activityTypeString) {
		mActivityTypeString = activityTypeString;
	}
	
	public void setType(int type) {
		mType = type;
	}

	public CommunityListThread(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		
		// Marked alive here rather than in the constructor, so getInstanceAlive reports true only
		// once the thread runs.
		mInstanceAlive = true;
		initializeList();
		super.run();
	}

	public void completeWork() {
		mInstanceAlive = false;
		mInstanceAlive = false;
		 
		// The slot is cleared only while it still holds this instance, so a second call changes
		// nothing; this happens when both the server callback and the insert callback finish.
		if (mType == SERVER_DATA && mInstanceDepartmentList == this) {
			mInstanceDepartmentList = null;
		} else if (mType == LOCAL_DATA && mInstanceCommunityList == this) {
			mInstanceCommunityList = null;
		}
	}

	/**
	 * Reads the local list only and posts it as LOCAL_DATA with RESULT_COMPLETE whatever it holds,
	 * including null or an empty list; unlike initializeList, it neither calls the server nor
	 * calls completeWork.
	 */
	public void getLocalData() {

		ISqliteTaskCallback callback = new ISqliteTaskCallback() {

			@Override
			public Object getResultObject() {
				return null;
			}

			@Override
			public int getResultCommand() {
				return 0;
			}

			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {

				if(mActivityAlive) {
					mActivityHandler.sendMessage(Message.obtain(mActivityHandler, LOCAL_DATA, RESULT_COMPLETE, 0, obj));
				}
			}

		};

		LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
		
		if (mType == LOCAL_DATA) {
			lcm.getCommunityList();
		} else if (mType == SERVER_DATA) {
			lcm.getDepartMentList();
		}
		
	}
	
	public void initializeList() {
		
		ISqliteTaskCallback callback = new ISqliteTaskCallback() {

			@Override
			public Object getResultObject() {
				return null;
			}

			@Override
			public int getResultCommand() {
				return 0;
			}

			@Override
			public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {
				
				ArrayList<CommunityEntity> communityList = (ArrayList<CommunityEntity>) obj;
				
				// A null or empty local list posts nothing, so the activity's first message then
				// comes from the server.
				if(communityList != null) {
					if(mActivityAlive) {
						if(communityList.size() > 0) {
							mActivityHandler.sendMessage(Message.obtain(mActivityHandler, LOCAL_DATA, RESULT_COMPLETE, 0, obj));	
						}
					}
				}
				
				// Runs whether or not anything was posted, so the server fetch always follows the
				// local read.
				getServerDataOfCommunityList();
			}

		};

		LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
		
		if (mType == LOCAL_DATA) {
			lcm.getCommunityList();
		} else if (mType == SERVER_DATA) {
			lcm.getDepartMentList();
		}
		
	}
	
	private void getServerDataOfCommunityList() {

		IServerDataCallBack callback = new IServerDataCallBack () {

			@Override
			public void callbackServerDataProgress(Object result, int errorCode, int command) {
				
			}

			@Override
			public void callbackServerDataComplete(Object result, int errorCode, int command) {
				
				// A null result is reported to the activity as an error and the slot is released.
				if (result == null) {
					if (mActivityAlive) {
						mActivityHandler.sendMessage(Message.obtain(mActivityHandler, SERVER_DATA, RESULT_ERROR, 0, null));
					}
					completeWork();
					
					
				} else {
					
					ArrayList<CommunityEntity> communityList = (ArrayList<CommunityEntity>)result;
					
					if(communityList != null) {
						// Saving starts before the activity is told, and the insert callback also
						// calls completeWork.
						saveCommunityListToDB(communityList);
					}
					
					if (mActivityAlive) {
						mActivityHandler.sendMessage(Message.obtain(mActivityHandler, SERVER_DATA, RESULT_COMPLETE, 0, result));	
					}
			        
					completeWork();
					
				}
			}

			@Override
			public void callbackServerDataError(Object obj, int nErrorCode, int nCommand) {
				
				if (mActivityAlive) {
					mActivityHandler.sendMessage(Message.obtain(mActivityHandler, SERVER_DATA, RESULT_ERROR, 0, obj));
				}

				completeWork();
			}

			@Override
			public void callbackServerDataStartProgress(Object result, int errorCode, int command) { }
			
			@Override
			public void callbackServerDataStart(Object result, int errorCode, int command) { }

		};

		ServerDataReaderWithInterface sdr = new ServerDataReaderWithInterface(mContext, callback);
		// Requests the list with the stored member's key and mActivityTypeString; the callbacks
		// above carry the result.
		sdr.communityList(LocalDataReader.getMemberLocal(mContext).getKey(), null, mActivityTypeString);	
		
	}
	
	private void saveCommunityListToDB(ArrayList<CommunityEntity> communityData) {
		
		if(communityData != null) {
			
			ISqliteTaskCallback callback = new ISqliteTaskCallback() {
				
				@Override
				public Object getResultObject() {
					return null;
				}
				
				@Override
				public int getResultCommand() {
					return 0;
				}
				
				@Override
				public void callbackSqliteTaskComplete(int command, Object obj, int arg1, int arg2) {
					
					// 24: community list insert finished
					if(command == 24) {
						completeWork();
					}
					
				}
			};
			
			LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
			
			// The insert target follows mType the same way the reads do, so a department list read
			// from the server is written back as departments.
			if (mType == LOCAL_DATA) {
				lcm.insertCommunityList(communityData);
			} else if (mType == SERVER_DATA) {
				lcm.insertDepartmentList(communityData);
			}
		}
		
	}
	
}
