/*
 * Queues local SQLite reads and writes for feeds, alarms, communities, departments and member
 * names, using this one task object as the carrier. Each public request method stores a request
 * type constant and named parameters on the inherited SqliteTask state, then pushes this instance
 * to the SqliteTaskMgt singleton. When the task runs, executeTask switches on the stored request
 * type and reads the parameters back under the same string keys. It then delegates to a new
 * LocalDataReader or LocalDataWriter and reports through callbackTaskComplete, passing the request
 * type so the ISqliteTaskCallback can tell which request finished.
 */
package com.evladex.officetalk.datamanager;

import android.content.Context;

import com.evladex.officetalk.alarm.to.AlarmHistoryDataSet;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.sqlite.base.SqliteTask;
import com.evladex.officetalk.sqlite.base.SqliteTaskMgt;

import java.util.ArrayList;

/**
 * A SqliteTask whose request methods only enqueue work, so results reach the caller later through
 * the callback rather than as return values.
 */
public class LocalDataInterface extends SqliteTask {

	/**
	 * Request type codes read back in executeTask. They are not contiguous (0 to 8, 13 to 15, 23
	 * to 31), and each must differ from every other, since duplicate case labels in the switch
	 * below would not compile.
	 */
	public static final int FEEDCOUNT = 0;
	public static final int MINFEEDID = 1;
	public static final int MINFEEDID_COMMUNITY = 2;
	public static final int MAXFEEDID = 3;
	public static final int MAXFEEDID_COMMUNITY = 4;
	public static final int FEEDLIST = 5;
	public static final int FEEDLIST_COMMUNITY = 6;
	public static final int FEEDITEM = 7;
	public static final int MEMBERNAME = 8;
	public static final int COMMUNITYLIST = 23;
	public static final int INSERT_COMMUNITYLIST = 24;
	public static final int DEPARTMENTLIST = 25;
	public static final int INSERT_DEPARTMENTLIST = 26;
	public static final int ALARMLIST = 27;
	public static final int DELETE_ALARMLIST_ALL = 28;
	public static final int INSERT_ALARMLIST = 29;
	public static final int CONFIRM_ALARMLIST = 30;
	public static final int CONFIRM_ALARM = 31;

	/**
	 * Write and delete codes, handled by LocalDataWriter, so their requests report a null result.
	 */
	public static final int INSERT_FEEDLIST = 13;
	public static final int DELETE_FEEDLIST_ALL = 14;
	public static final int DELETE_USERDATA = 15;

	/**
	 * The context is later fetched with getContext to build each reader or writer, and the
	 * callback receives the completion report.
	 */
	public LocalDataInterface(Context _context, ISqliteTaskCallback _callback) {
		super(_context, _callback);
	}

	/**
	 * 해당 Feed Type의 Feed 개수를 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 */
	public void getFeedCount(int type, String strEmail) {
		// executeTask uses only the TYPE value for this code, passing it to the reader as a
		// decimal string, so type 2 becomes "2".
		setRequestType(FEEDCOUNT);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		// Enqueues this instance; nothing is read here, and the count arrives with request type
		// FEEDCOUNT in the callback.
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 Feed Type의 Feed Id 중 가장 작은 id를 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 */
	public void getFeedMinID(int type, String strEmail) {
		setRequestType(MINFEEDID);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 Feed Type의 Feed Id 중 가장 작은 id를 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 * @param strCommunitySeq
	 */
	public void getFeedMinID(int type, String strEmail, String strCommunitySeq) {
		// The community variant gets its own code so executeTask can select the three argument
		// reader overload that also receives COMMUNITYSEQ.
		setRequestType(MINFEEDID_COMMUNITY);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		addStringParamMap("COMMUNITYSEQ", strCommunitySeq);
		
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 Feed Type의 Feed Id 중 가장 최신의 id를 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 */
	public void getFeedMaxID(int type, String strEmail) {
		setRequestType(MAXFEEDID);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 Feed Type의 Feed Id 중 가장 최신의 id를 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 * @param strCommunitySeq
	 */
	public void getFeedMaxID(int type, String strEmail, String strCommunitySeq) {
		// Like the community min id request, the separate code routes to the reader overload that
		// takes the community seq.
		setRequestType(MAXFEEDID_COMMUNITY);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		addStringParamMap("COMMUNITYSEQ", strCommunitySeq);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 Feed Type의 Feed 목록을 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 */
	public void getFeedList(int type, String strEmail) {
		// The reader result object is handed unchanged to the callback as the task result.
		setRequestType(FEEDLIST);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 Feed Type의 Feed 목록을 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param type
	 * @param strEmail
	 * @param strCommunitySeq
	 */
	public void getFeedList(int type, String strEmail, String strCommunitySeq) {
		// TYPE is stored as an integer here, matching getIntegerParamMap in executeTask; storing
		// it as a string would not match that lookup.
		setRequestType(FEEDLIST_COMMUNITY);
		addIntegerParamMap("TYPE", type);
		addStringParamMap("EMAIL", strEmail);
		addStringParamMap("COMMUNITYSEQ", strCommunitySeq);	
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * feed_id에 해당하는 feed를 취득한다.
	 * 
	 * @param iFeedID
	 * @param strEmail
	 */
	public void getFeedItem(String iFeedID, String strEmail) {
		setRequestType(FEEDITEM);
		// The feed id is kept as a string end to end and reaches LocalDataReader.getFeedItem
		// unconverted.
		addStringParamMap("FEEDID", iFeedID);
		addStringParamMap("EMAIL", strEmail);		
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 알람 목록을 취득한다. onSqliteTaskComplete 참조.
	 * 
	 * @param strAlarmtTime
	 */
	public void getAlarmList(String strAlarmtTime) {
		setRequestType(ALARMLIST);
		// The time string is passed unchanged to LocalDataReader.getAlarmList.
		addStringParamMap("ALARMTIME", strAlarmtTime);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * alarm을 저장한다.
	 * 
	 * @param data
	 */
	public void setAlarmList(AlarmHistoryDataSet data) {
		setRequestType(INSERT_ALARMLIST);
		// Stored as an object and cast back to AlarmHistoryDataSet in executeTask, so the "ALARM"
		// key must match on both sides.
		addObjectParamMap("ALARM", data);		
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * 해당 flag의 alarm을 확인 처리한다.
	 * 
	 * @param type
	 */
	public void setAlarmConfirm(String type) {
		// The flag only variant uses CONFIRM_ALARMLIST, which calls the one argument
		// setConfirmAlarm in the writer.
		setRequestType(CONFIRM_ALARMLIST);
		addStringParamMap("ALARM_FLAG", type);	
		SqliteTaskMgt.getInstance().push(this);
	}
	
	/**
	 * 해당 flag와 message seq의 alarm을 확인 처리한다.
	 * 
	 * @param type
	 * @param strMessageSeq
	 */
	public void setAlarmConfirm(String type, String strMessageSeq) {
		// The separate CONFIRM_ALARM code routes to the two argument setConfirmAlarm, which also
		// receives the message seq.
		setRequestType(CONFIRM_ALARM);
		addStringParamMap("ALARM_FLAG", type);
		addStringParamMap("MESSAGE_SEQ", strMessageSeq);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	/**
	 * strUserSeq에 해당하는 사람의 이름을 취득한다.
	 * 
	 * @param strUserSeq
	 */
	public void getMemberSeqToName(String strUserSeq) {
		// The user seq goes as a string to getMemberSeqToName, and the reader result is returned
		// through the callback.
		setRequestType(MEMBERNAME);	
		addStringParamMap("USERSEQ", strUserSeq);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * CommunityList를 취득한다.
	 */
	public void getCommunityList() {
		// No parameters are stored; executeTask calls getCommunityList with the literal
		// "community" to pick the rows.
		setRequestType(COMMUNITYLIST);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	/**
	 * CommunityList를 저장한다.
	 * 
	 * @param communityList
	 */
	public void insertCommunityList(ArrayList<CommunityEntity> communityList) {
		// The list is cast back to ArrayList of CommunityEntity in executeTask and synced under
		// the "community" label.
		setRequestType(INSERT_COMMUNITYLIST);
		addObjectParamMap("COMMUNITY", communityList);	
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * DepartMentList를 취득한다.
	 */
	public void getDepartMentList() {
		// Shares LocalDataReader.getCommunityList with the community request, differing only in
		// the "department" label passed in executeTask.
		setRequestType(DEPARTMENTLIST);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * departMentList를 저장한다.
	 * 
	 * @param departmentList
	 */
	public void insertDepartmentList(ArrayList<CommunityEntity> departmentList) {
		setRequestType(INSERT_DEPARTMENTLIST);
		// Departments use the same CommunityEntity type but their own key, "DEPARTMENT", and their
		// own "department" label in syncCommunityList.
		addObjectParamMap("DEPARTMENT", departmentList);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * Feed를 추가한다.
	 * 
	 * @param feed
	 * @param position
	 * @param strEmail
	 */
	public void setFeedInfo(FeedEntity feed, String position, String strEmail) {
		setRequestType(INSERT_FEEDLIST);	
		addObjectParamMap("FEED",  feed);
		// Unlike the read requests, TYPE is stored here as a string, taken from position, because
		// the INSERT_FEEDLIST case reads it with getStringParamMap.
		addStringParamMap("TYPE",  position);
		addStringParamMap("EMAIL",  strEmail);		
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * Feed를 삭제한다.
	 * 
	 * @param type
	 * @param strEmail
	 */
	public void deleteFeedsAll(String type, String strEmail) {
		// TYPE is stored as a string here as well, and the writer receives it with the email to
		// choose which feeds to delete.
		setRequestType(DELETE_FEEDLIST_ALL);
		addStringParamMap("TYPE",  type);
		addStringParamMap("EMAIL",  strEmail);	
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * Feed를 삭제한다.
	 */
	public void deleteFeedsAll() {
		// Uses DELETE_USERDATA, which calls the writer's no argument deleteFeedsAll, so no type or
		// email filter is applied.
		setRequestType(DELETE_USERDATA);
		SqliteTaskMgt.getInstance().push(this);
	}

	/**
	 * Alarm을 모두 삭제한다.
	 */
	public void deleteAlarmsAll() {
		// No parameters; executeTask calls LocalDataWriter.deleteAlarmsAll directly.
		setRequestType(DELETE_ALARMLIST_ALL);
		SqliteTaskMgt.getInstance().push(this);
	}
	
	@Override
	protected void executeTask() {
		// Remains null for every write, delete and unknown request code, so in those cases the
		// callback receives a null result.
		Object obj = null;
		// Each case builds its own reader or writer from getContext, and every parameter is read
		// under the key its request method stored.
		switch (getRequestType()) {

		case FEEDCOUNT: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			// Converts the integer TYPE to a string, because this reader method is called with a
			// string argument.
			obj = localDataReader.getFeedCount(Integer.toString( getIntegerParamMap("TYPE")));			
			break;
		}
			
		case MINFEEDID: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());		
			obj = localDataReader.getFeedMinID(getIntegerParamMap("TYPE"), getStringParamMap("EMAIL"));
			break;
		}
			
		case MINFEEDID_COMMUNITY: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());		
			obj = localDataReader.getFeedMinID(getIntegerParamMap("TYPE"), getStringParamMap("EMAIL"), getStringParamMap("COMMUNITYSEQ"));
			break;
		}
		case MAXFEEDID: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());		
			obj = localDataReader.getFeedMaxID(getIntegerParamMap("TYPE"), getStringParamMap("EMAIL"));
			break;
		}
			
		case MAXFEEDID_COMMUNITY: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());		
			obj = localDataReader.getFeedMaxID(getIntegerParamMap("TYPE"), getStringParamMap("EMAIL"), getStringParamMap("COMMUNITYSEQ"));
			break;
		}

		case FEEDLIST: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			obj = localDataReader.getFeedList(getIntegerParamMap("TYPE"), getStringParamMap("EMAIL"));			
			break;
		}

		case FEEDLIST_COMMUNITY: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			obj = localDataReader.getFeedList(getIntegerParamMap("TYPE"), getStringParamMap("EMAIL"),getStringParamMap("COMMUNITYSEQ")) ;			
			break;
		}

		case FEEDITEM: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			obj = localDataReader.getFeedItem(getStringParamMap("FEEDID"), getStringParamMap("EMAIL"));			
			break;
		}

		case ALARMLIST: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			obj = localDataReader.getAlarmList(getStringParamMap("ALARMTIME"));			
			break;
		}

		case MEMBERNAME: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			obj = localDataReader.getMemberSeqToName(getStringParamMap("USERSEQ"));
			break;
		}

		case COMMUNITYLIST: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			// The literal "community" is the only difference from the DEPARTMENTLIST case below.
			obj = localDataReader.getCommunityList("community");
			break;
		}

		case DEPARTMENTLIST: {
			LocalDataReader localDataReader = new LocalDataReader(getContext());
			obj = localDataReader.getCommunityList("department");
			break;
		}

		case INSERT_FEEDLIST: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			// The cast works only if a FeedEntity was stored under "FEED", as setFeedInfo does.
			localDataWriter.setFeedInfo((FeedEntity)getObjectParamMap("FEED"), getStringParamMap("TYPE"), getStringParamMap("EMAIL"));			
			break;
		}

		case DELETE_FEEDLIST_ALL: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			localDataWriter.deleteFeedsAll(getStringParamMap("TYPE"), getStringParamMap("EMAIL"));			
			break;
		}

		case DELETE_ALARMLIST_ALL: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			localDataWriter.deleteAlarmsAll();
			break;
		}

		case DELETE_USERDATA: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			localDataWriter.deleteFeedsAll();
			break;
		}

		case INSERT_COMMUNITYLIST: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			// Unchecked cast of the stored object back to the list given to insertCommunityList.
			localDataWriter.syncCommunityList((ArrayList<CommunityEntity>) getObjectParamMap("COMMUNITY"), "community");
			break;
		}

		case INSERT_DEPARTMENTLIST: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			// Same writer call as INSERT_COMMUNITYLIST, with the department key and label.
			localDataWriter.syncCommunityList((ArrayList<CommunityEntity>) getObjectParamMap("DEPARTMENT"), "department");
			break;
		}
			
		case INSERT_ALARMLIST: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			// Casts the stored object back to the AlarmHistoryDataSet given to setAlarmList.
			localDataWriter.setAlarmInfo((AlarmHistoryDataSet)getObjectParamMap("ALARM"));
			break;
		}
		case CONFIRM_ALARMLIST: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			localDataWriter.setConfirmAlarm(getStringParamMap("ALARM_FLAG"));
			break;
		}
		case CONFIRM_ALARM: {
			LocalDataWriter localDataWriter = new LocalDataWriter(getContext());
			localDataWriter.setConfirmAlarm(getStringParamMap("ALARM_FLAG"), getStringParamMap("MESSAGE_SEQ"));
			break;
		}
		// An unknown code does no database work but still reaches the completion callback with a
		// null result.
		default:
			break;
		}

		// Runs after every case, so each pushed request, reads and writes alike, produces exactly
		// one callback tagged with its request type.
		callbackTaskComplete(getRequestType(), obj, 0, 0);

	}

}
