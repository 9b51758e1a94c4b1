/*
 * Reads the app's locally stored data: the signed-in member record and the settings from
 * SharedStorage, plus feeds, alarms, members and communities from the SQLite database behind
 * LocalComponent. The static methods need only a Context, while each instance query opens a
 * readable database from the shared helper, reads a cursor into entity objects, and closes both
 * the cursor and the database in a finally block before returning. SQL errors are logged and
 * turned into a neutral result (0, null, an empty list, or a result code) rather than thrown.
 * Several query builders and row readers depend on fixed column positions, so the SELECT lists and
 * the cursor index reads must stay in step.
 */
package com.evladex.officetalk.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.FeedType;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.SharedStorage;

import java.util.ArrayList;
import java.util.Map;

public class LocalDataReader {

	/**
	 * Helper that hands out the readable database for every instance query; it is null when the
	 * no-argument constructor was used.
	 */
	private LocalComponent m_clsLocalComponent;
	
	/**
	 * Leaves the helper null, so on such an instance only destroy and the static methods can be
	 * used; any instance query would dereference the null helper.
	 */
	public LocalDataReader(){
	}
	
	/**
	 * Opens the helper on the database file "sns.db"; the instance query methods need an object
	 * built through this constructor.
	 */
	public LocalDataReader(Context context){
		m_clsLocalComponent = new LocalComponent(context, "sns.db", null, 18);
	}
	
	/**
	 * Closes the helper. Every query already closes its own database handle, so this releases
	 * whatever the helper still holds; the null check lets objects from the empty constructor call
	 * it too.
	 */
	public void destroy() {
		if (m_clsLocalComponent != null) {
			m_clsLocalComponent.close();
		}
	}
	
	/**
	 * Returns an empty CurrentMemberEntity when nothing is stored under "member", a filled one
	 * when the map exists, and null only if reading or mapping throws. Keys absent from a
	 * non-empty map leave their fields set to whatever Map.get returns for them.
	 */
	public static CurrentMemberEntity getMemberLocal(Context context) {
		Map<String, String> dataMap;
		CurrentMemberEntity clsResultMember = null;
		try{
			SharedStorage storage = new SharedStorage(context, "com.evladex.officetalk.currentmember");
			dataMap = storage.get("member");
			clsResultMember = new CurrentMemberEntity();
			
			if(dataMap == null || dataMap.size() == 0){
				
			}else{
				clsResultMember.setKey(dataMap.get("key"));
				clsResultMember.setPassword(dataMap.get("pwd"));
				clsResultMember.setEmail(dataMap.get("email"));
				clsResultMember.setUserSeq(dataMap.get("userseq"));
				clsResultMember.setAutoLogin(dataMap.get("autologin"));
				clsResultMember.setBuddyCount(dataMap.get("buddycount"));
				clsResultMember.setResource(dataMap.get("resource"));
				clsResultMember.setAppVersion(dataMap.get("appversion"));
				clsResultMember.setAppUpgrade(dataMap.get("appupgrade"));
				clsResultMember.setAppUpgradeMessage(dataMap.get("appupgrademessage"));
				clsResultMember.setAuthType(dataMap.get("authtype"));
			}
		}catch(Exception ex){
			clsResultMember = null;
			if (ex != null && ex.getMessage() != null) {
				LogWrite.e ("LocalDataReader", "getMemberLocal Exception=" + ex.getMessage().toString());
			} else {
				LogWrite.e ("LocalDataReader", "getMemberLocal Exception=" + ex + ", context=" + context);
			}
		}
		return clsResultMember;
	}

	// 최초 실행 인지 판단한다
	public static boolean isFistRun(Context context) {
		Map<String, String> dataMap;
		boolean bReturn = true;
		try{
			SharedStorage storage = new SharedStorage(context, "com.evladex.officetalk.currentmember");
			dataMap = storage.get("member");

			if (dataMap == null || dataMap.size() == 0) {
			} else {
				if (dataMap.get("isfistrun").equalsIgnoreCase("NO")) {
					bReturn = false;
				} else {
					bReturn = true;
				}
			}
		}catch(Exception ex){
			if (ex != null && ex.getMessage() != null) {
				LogWrite.e ("LocalDataReader", "getMemberLocal Exception=" + ex.getMessage().toString());
			} else {
				LogWrite.e ("LocalDataReader", "getMemberLocal Exception=" + ex + ", context=" + context);
			}
		}

		return bReturn;
	}

	
	/**
	 * Unlike getMemberLocal, this returns null when no settings are stored. Each on/off flag is
	 * turned from "Y" into "1" and from anything else into "0", so "N" becomes "0". A flag key
	 * missing from a non-empty map throws inside equals, and the catch makes the whole result
	 * null.
	 */
	public static SettingEntity getConfigure (Context context) {
		Map<String, String> dataMap;
		SettingEntity clsResultConfigure = null;
		try{
			SharedStorage storage = new SharedStorage(context, "com.evladex.officetalk.setting");
			dataMap = storage.get("setting");
			
			if(dataMap == null || dataMap.size() == 0){
				
			}else{
				clsResultConfigure = new SettingEntity();
				
				clsResultConfigure.setSyncPc(dataMap.get("syncpc").equals("Y") ? "1" : "0");
				clsResultConfigure.setReply(dataMap.get("reply").equals("Y") ? "1" : "0");
				clsResultConfigure.setLike(dataMap.get("like").equals("Y") ? "1" : "0");
				clsResultConfigure.setBuddy(dataMap.get("buddy").equals("Y") ? "1" : "0");
				clsResultConfigure.setTalk(dataMap.get("talk").equals("Y") ? "1" : "0");
				clsResultConfigure.setWASHost(dataMap.get("washost"));
				clsResultConfigure.setWASPort(dataMap.get("wasport"));
				clsResultConfigure.setChatHost(dataMap.get("chathost"));
				clsResultConfigure.setChatPort(dataMap.get("chatport"));
				clsResultConfigure.setChatService(dataMap.get("chatservice"));
			}
		}catch(Exception ex){
			clsResultConfigure = null;
			LogWrite.e ( "LocalDataReader" , "getConfigure Exception=" + ex.getMessage());
		}
		return clsResultConfigure;
	}
	
	/**
	 * Builds the inline form, where the feed type text is embedded in the SQL and no selection
	 * arguments are needed.
	 */
	private String getSelectQuery(int iType, String strSelectFrontString) {
		return getSelectQuery(iType, strSelectFrontString, null);
	}
	
	/**
	 * strWhere is only tested for null and its text never enters the SQL. When it is non-null, the
	 * query carries a single "?" for feed_type that the caller must bind, and iType is ignored.
	 * The caller appends the column list and "FROM " in strSelectFrontString, which is why the
	 * table name follows it directly. Rows come newest feed_id first.
	 */
	private String getSelectQuery(int iType, String strSelectFrontString, String strWhere) {
		StringBuffer sql = new StringBuffer("");
		if (strWhere == null) {
			sql.append(strSelectFrontString + "Feed" + " a JOIN " + "FeedInType" + " b ON a.feed_id = b.feed_id WHERE"
					+ " b.feed_type='" + FeedType.toString(iType) + "' ORDER BY a.feed_id DESC");
		} else {
			sql.append(strSelectFrontString + "Feed" + " a JOIN " + "FeedInType" + " b ON a.feed_id = b.feed_id"
					+ " WHERE b.feed_type=? ORDER BY a.feed_id DESC");
		}
		
		return sql.toString();
	}
	
	/**
	 * Returns -1 for a null type, the row count on success, and 0 if a SQL error occurs. COUNT
	 * always yields exactly one row, so reading column 0 after moveToNext is valid even when
	 * nothing matches.
	 */
	public int getFeedCount(String type) {
		int iResult = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		if (type == null) {
			iResult = -1;
		} else {
			try {
				String sql = "SELECT count(feed_id) FROM FeedInType where feed_type=?";
				db = m_clsLocalComponent.getReadableDatabase();
				cursor =  db.rawQuery(sql, new String[] { type });
				cursor.moveToNext();
				
				if (cursor != null) {
					iResult = cursor.getInt(0);	
				}
			} catch (SQLiteConstraintException se) {
				LogWrite.e("LocalDataReader", "getFeedCount SQLiteConstraintException=" + se.getMessage());
			}catch (SQLiteException e){
				LogWrite.e ( "LocalDataReader" , "getFeedCount SQLiteException=" + e.getMessage());
			}catch (SQLException e){
				LogWrite.e ( "LocalDataReader" , "getFeedCount SQLException=" + e.getMessage());
			}finally{
				if (cursor != null) {
					cursor.close();
				}
				
				if (db != null) {
					db.close();
				}
			}
		}
		
		return iResult;
	}
	
	/**
	 * Counts every Alarm row with no filter. Like getFeedCount, it relies on COUNT returning one
	 * row and gives 0 on a SQL error.
	 */
	public int getAlarmCount() {
		int iResult = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			String sql = "SELECT count(alarmHistorySeq) FROM Alarm";
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(sql, null);
			cursor.moveToNext();
			
			if (cursor != null) {
				iResult = cursor.getInt(0);	
			}
		} catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getAlarmCount SQLiteConstraintException=" + se.getMessage());
		}catch (SQLiteException e){
			LogWrite.e ( "LocalDataReader" , "getAlarmCount SQLiteException=" + e.getMessage());
		}catch (SQLException e){
			LogWrite.e ( "LocalDataReader" , "getAlarmCount SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return iResult;
	}
	
	/**
	 * Public entry that runs caller-supplied SQL without bind arguments, so the SQL must contain
	 * no "?" placeholders.
	 */
	public String getFeedMinID(String strSql) {
		return getFeedMinID(strSql, null);
	}
	
	/**
	 * Reads column 0 of the first row. MIN over no matching rows still returns one row holding
	 * NULL, so the result is null both for an empty match and when a SQL error is caught.
	 */
	private String getFeedMinID(String strSql, String[] selectionArgs) {
		String strResult = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(strSql, selectionArgs);
			cursor.moveToNext();
			
			if (cursor != null) {
				strResult = cursor.getString(0);	
			}
		} catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getFeedMinID SQLiteConstraintException=" + se.getMessage());
		}catch (SQLiteException e){
			LogWrite.e ( "LocalDataReader" , "getFeedMinID SQLiteException=" + e.getMessage());
		}catch (SQLException e){
			LogWrite.e ( "LocalDataReader" , "getFeedMinID SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return strResult;
	}
	
	/**
	 * Embeds FeedType.toString(iType) as a quoted literal and runs the query without bind
	 * arguments.
	 */
	public String getFeedMinID(int iType, String strEmail) {
		String sql = "SELECT MIN(feed_id) FROM FeedInType WHERE feed_type='"	+ FeedType.toString(iType) + "'";
		return getFeedMinID(sql);
	}
	
	/**
	 * iType plays no part here. The community sequence is bound as the feed_type value, and
	 * String.valueOf turns a null sequence into the text "null", so that case matches only rows
	 * typed "null".
	 */
	public String getFeedMinID(int iType, String strEmail, String strCommunitySeq) {
		String sql = "SELECT MIN(feed_id) FROM FeedInType WHERE feed_type=?";
		return getFeedMinID(sql, new String[] { String.valueOf(strCommunitySeq) });
	}
	
	private String getFeedMaxID(String strSql) {
		return getFeedMaxID(strSql, null);
	}
	
	/**
	 * Reads column 0 only if a row exists. For MAX over no rows, SQLite returns a single NULL row,
	 * so the result is null for both an empty table and a caught SQLiteException.
	 */
	private String getFeedMaxID(String strSql, String[] selectionArgs) {
		String strResult = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(strSql.toString(), selectionArgs);
			
			if (cursor.moveToNext()) {
				strResult = cursor.getString(0);
			}
		} catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getFeedMaxID SQLiteConstraintException=" + se.getMessage());
		}catch (SQLiteException e){
			LogWrite.e ( "LocalDataReader" , "getFeedMaxID SQLiteException=" + e.getMessage());
			strResult = null;
		}catch (SQLException e){
			LogWrite.e ( "LocalDataReader" , "getFeedMaxID SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return strResult;
	}

	/**
	 * Same read pattern as getFeedMaxID, but always runs with no bind arguments.
	 */
	private String getAlarmMaxID(String strSql) {
		String strResult = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(strSql.toString(), null);
			
			if (cursor.moveToNext()) {
				strResult = cursor.getString(0);
			}
		} catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getAlarmMaxID SQLiteConstraintException=" + se.getMessage());
		}catch (SQLiteException e){
			LogWrite.e ( "LocalDataReader" , "getAlarmMaxID SQLiteException=" + e.getMessage());
			strResult = null;
		}catch (SQLException e){
			LogWrite.e ( "LocalDataReader" , "getAlarmMaxID SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return strResult;
	}
	
	/**
	 * Newest feed id for the type, with the type text inlined the same way as in getFeedMinID(int,
	 * String).
	 */
	public String getFeedMaxID(int iType, String strEmail) {
		String sql = "SELECT MAX(feed_id) FROM FeedInType WHERE feed_type='" + FeedType.toString(iType) + "'";
		
		return getFeedMaxID(sql);
	}

	
	/**
	 * Newest alarm sequence across all alarms, or null when the table is empty.
	 */
	public String getAlarmMaxID() {
		String sql = "SELECT MAX(alarmHistorySeq) FROM Alarm";
		
		return getAlarmMaxID(sql);
	}

	/**
	 * Binds strCommunitySeq as feed_type and ignores iType, mirroring getFeedMinID(int, String,
	 * String).
	 */
	public String getFeedMaxID(int iType, String strEmail, String strCommunitySeq) {
		String sql = "SELECT MAX(feed_id) FROM FeedInType WHERE feed_type=?";
		
		return getFeedMaxID(sql, new String[] { String.valueOf(strCommunitySeq) });
	}
	
	private FeedEntity getFeedList(String sql) {
		return getFeedList(sql, null);
	}
	
	/**
	 * Maps each row to a FeedItemEntity. On success it sets result "100" with the list, which is
	 * empty when nothing matches. A SQL error sets "0004" and leaves the list unset. Named columns
	 * are looked up with getColumnIndexOrThrow, so a column missing from the SELECT throws
	 * IllegalArgumentException; that exception is not caught here, although the finally block
	 * still closes the cursor and the database.
	 */
	private FeedEntity getFeedList(String sql, String[] selectionArgs) {
		FeedEntity fe = new FeedEntity();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(sql, selectionArgs);
			
			FeedItemEntity itemEntity = null;
			ArrayList<FeedItemEntity> list = new ArrayList<FeedItemEntity>();
			int i = 0;
			while (cursor.moveToNext()) {
				itemEntity = new FeedItemEntity();
				itemEntity.setMessageSeq(cursor.getString(cursor.getColumnIndexOrThrow("feed_id")));
				itemEntity.setUserSeq(cursor.getString(cursor.getColumnIndexOrThrow("user_seq")));
				itemEntity.setUserID(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
				itemEntity.setName(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
				itemEntity.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("content")));
				itemEntity.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
				itemEntity.setLikeCnt(cursor.getString(cursor.getColumnIndexOrThrow("liked_count")));
				itemEntity.setReplyCnt(cursor.getString(cursor.getColumnIndexOrThrow("reply_size")));
				itemEntity.setTime(cursor.getString(cursor.getColumnIndexOrThrow("createddatetime")));
				itemEntity.setCommunityName(cursor.getString(cursor.getColumnIndexOrThrow("community_name")));
				
				itemEntity.setLinkTitle(cursor.getString(cursor.getColumnIndexOrThrow("link_title")));
				itemEntity.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("link_url")));
				itemEntity.setLinkImage(cursor.getString(cursor.getColumnIndexOrThrow("link_image")));
				itemEntity.setDeviceType(cursor.getString(cursor.getColumnIndexOrThrow("device")));
				itemEntity.setTimeDisplayType(cursor.getString(cursor.getColumnIndexOrThrow("time_display_type")));
				itemEntity.setIsPollsStr(cursor.getString(cursor.getColumnIndexOrThrow("ispoll")));
				// 첨부파일 4개: 컬럼 17부터 url, id, name, size, type 순서
				String strFileSize1, strFileSeq1, strFileName1, strThumbnailURL1, strType1;
				// Attachment columns are read by position, not by name. i takes the values 0, 5,
				// 10 and 15, so slot 1 reads columns 17 to 21 and slot 4 reads columns 32 to 36.
				// This only works while the 17 named columns (a.feed_id through ispoll) come
				// before the attachment columns in the SELECT. addAttachFiles runs four times per
				// row, including for empty slots.
				for (i = 0; i < 20; i += 5) {
					strThumbnailURL1 = cursor.getString(i + 17);
					strFileSeq1 = cursor.getString(i + 17 + 1);
					strFileName1 = cursor.getString(i + 17 + 2);
					strFileSize1 = cursor.getString(i + 17 + 3);
					strType1 = cursor.getString(i + 17 + 4);
					itemEntity.addAttachFiles(strFileSeq1, strFileName1, strFileSize1, strThumbnailURL1, strType1);
				}
				
				itemEntity.setPollTitle(cursor.getString(cursor.getColumnIndexOrThrow("poll_title")));
				itemEntity.setPollTotalCount(cursor.getString(cursor.getColumnIndexOrThrow("poll_total_count")));
				
				list.add(itemEntity);
			}

			fe.setInsert(list);
			fe.setResult("100");

		} catch (SQLiteConstraintException se) {
			fe.setResult("0004");
			LogWrite.e("LocalDataReader", "getFeedList SQLiteConstraintException=" + se.getMessage());
		}catch(SQLiteException e){
			fe.setResult("0004");
			LogWrite.e ( "LocalDataReader" , "getFeedList SQLiteException=" + e.getMessage());
		}catch(SQLException e){
			fe.setResult("0004");
			LogWrite.e ( "LocalDataReader" , "getFeedList SQLException=" + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}

		return fe;
	}
	
	/*
	 * FeedType에 대해서 FeedList를 반환
	 * param iType 가져오고자하는 Type
	 * param strEmail 
	 * return FeedEntity
	 */
	public FeedEntity getFeedList(int iType, String strEmail) {
		// The position of each column in this list matters to the reader: ispoll must stay at
		// index 16 so that attachment slot 1 starts at 17. IFNULL turns a missing attachment field
		// into a single space, so empty slots reach addAttachFiles as " " rather than null.
		String sql = getSelectQuery(iType, "SELECT a.feed_id, user_seq, user_id, user_name, content, image_url, " +
				"liked_count, reply_size, createddatetime, community_name, " +
				"isfile, link_title, link_url, link_image, device, time_display_type, ispoll, " +
				"IFNULL(attachfile1_url,' '), IFNULL(attachfile1_id,' '), IFNULL(attachfile1_name,' '), IFNULL(attachfile1_size,' '), IFNULL(attachfile1_type,' ')," +
				"IFNULL(attachfile2_url,' '), IFNULL(attachfile2_id,' '), IFNULL(attachfile2_name,' '), IFNULL(attachfile2_size,' '), IFNULL(attachfile2_type,' ')," +
				"IFNULL(attachfile3_url,' '), IFNULL(attachfile3_id,' '), IFNULL(attachfile3_name,' '), IFNULL(attachfile3_size,' '), IFNULL(attachfile3_type,' ')," +
				"IFNULL(attachfile4_url,' '), IFNULL(attachfile4_id,' '), IFNULL(attachfile4_name,' '), IFNULL(attachfile4_size,' '), IFNULL(attachfile4_type,' ')," +
				"poll_title, poll_total_count  FROM ");
		
		return getFeedList(sql);
	}
	
	/*
	 * 주어진 sql로 DB의 Alarm테이블에서 데이터를 가져온다.
	 * return ArrayList<AlarmHistoryEntity>
	 */
	private ArrayList<AlarmHistoryEntity> getAlarmListToDB(String sql){
		return getAlarmListToDB(sql, null);
	}
	
	/**
	 * Reads the 17 columns strictly by position 0 to 16, so the column order in getAlarmList's
	 * SELECT defines the mapping. A SQL error is logged, and the rows read so far (possibly none)
	 * are returned, never null.
	 */
	private ArrayList<AlarmHistoryEntity> getAlarmListToDB(String sql, String[] selectionArgs){
		ArrayList<AlarmHistoryEntity> list = new ArrayList<AlarmHistoryEntity>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		AlarmHistoryEntity itemEntity = null;
		
		try {
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(sql, selectionArgs);
			
			while (cursor.moveToNext()) {
				itemEntity = new AlarmHistoryEntity();
				
				itemEntity.setAlarmConfirm(cursor.getString(0));
				itemEntity.setAlarmCreateTime(cursor.getString(1));
				itemEntity.setAlarmHistorySeq(cursor.getString(2));
				itemEntity.setAuthorSeq(cursor.getString(3));
				itemEntity.setCommunitySeq(cursor.getString(4));
				itemEntity.setFromUserSeq(cursor.getString(5));
				itemEntity.setFromUserFullPath(cursor.getString(6));
				itemEntity.setMsgText(cursor.getString(7));
				itemEntity.setMsgType(cursor.getString(8));
				itemEntity.setToUserSeq(cursor.getString(9));
				itemEntity.setTypeValue(cursor.getString(10));
				itemEntity.setCommunityName(cursor.getString(11));
				itemEntity.setToUserName(cursor.getString(12));
				itemEntity.setFromUserName(cursor.getString(13));
				itemEntity.setAuthorUserName(cursor.getString(14));
				itemEntity.setFromUserJobTitle(cursor.getString(15));
				itemEntity.setTimeDisplayType(cursor.getString(16));
				
				list.add(itemEntity);
			}
		}catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getAlarmList SQLiteConstraintException=" + se.getMessage());
		}catch (SQLiteException e){
			LogWrite.e ( "LocalDataReader" , "getAlarmList SQLiteException=" + e.getMessage());
		}catch (SQLException e){
			LogWrite.e ( "LocalDataReader" , "getAlarmList SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return list;
	}
	
	/*
	 * DB의 Alarm테이블의 모든 데이터를 가져온다.
	 * alarmTime이상의 데이터를 조건으로 가져오게 된다.
	 * 
	 * @param Integer형 String alarmTime
	 * @return ArrayList<AlarmHistoryEntity>
	 */
	public ArrayList<AlarmHistoryEntity> getAlarmList(String alarmTime) {
		// This initial empty list is always replaced by the list that getAlarmListToDB returns.
		ArrayList<AlarmHistoryEntity> list = new ArrayList<AlarmHistoryEntity>();
		
		// Every column is wrapped in IFNULL, so missing values come back as " " rather than null.
		// Alarms at or after alarmTime are returned newest first, and the column order must match
		// the index reads in getAlarmListToDB.
		String sql = "SELECT  IFNULL(alarmConfirm, ' '), IFNULL(alarmCreateTime, ' '), IFNULL(alarmHistorySeq, ' '), "
			+ "IFNULL(authoSeq, ' '), IFNULL(communitySeq, ' '), IFNULL(fromUserSeq, ' '), IFNULL(fullPath, ' '), "
			+ "IFNULL(msgText, ' '), IFNULL(msgType, ' '), IFNULL(toUserSeq, ' '), IFNULL(typeValue, ' '), "
			+ "IFNULL(communityName, ' '), IFNULL(toUserName, ' '), IFNULL(fromUserName, ' '), "
			+ "IFNULL(authorUserName, ' '), IFNULL(fromUserJobTitle, ' '), IFNULL(time_display_type, ' ') FROM Alarm WHERE "
			+ " alarmCreateTime >=? order by alarmCreateTime desc";
		
		// alarmTime is bound as text, and a null alarmTime becomes the string "null" through
		// String.valueOf.
		list = getAlarmListToDB(sql, new String[] { String.valueOf(alarmTime) });
		return list;
	} 
	
	/**
	 * 커뮤니티에 대해서 FeedList를 반환한다.
	 * @param iType
	 * @param strEmail
	 * @param strCommunitySeq
	 * @return
	 */
	public FeedEntity getFeedList(int iType, String strEmail, String strCommunitySeq) {
		// Passing strCommunitySeq as strWhere switches getSelectQuery to its placeholder form. The
		// same value is then bound to feed_type, so iType does not affect the result, and a null
		// sequence becomes the text "null".
		String sql = getSelectQuery(iType, "SELECT a.feed_id, user_seq, user_id, user_name, content, image_url, " +
				"liked_count, reply_size, createddatetime, community_name, " +
				"isfile, link_title, link_url, link_image, device, time_display_type, ispoll," +
				"IFNULL(attachfile1_url,' '), IFNULL(attachfile1_id,' '), IFNULL(attachfile1_name,' '), IFNULL(attachfile1_size,' '), IFNULL(attachfile1_type,' ')," +
				"IFNULL(attachfile2_url,' '), IFNULL(attachfile2_id,' '), IFNULL(attachfile2_name,' '), IFNULL(attachfile2_size,' '), IFNULL(attachfile2_type,' ')," +
				"IFNULL(attachfile3_url,' '), IFNULL(attachfile3_id,' '), IFNULL(attachfile3_name,' '), IFNULL(attachfile3_size,' '), IFNULL(attachfile3_type,' ')," +
				"IFNULL(attachfile4_url,' '), IFNULL(attachfile4_id,' '), IFNULL(attachfile4_name,' '), IFNULL(attachfile4_size,' '), IFNULL(attachfile4_type,' ')," +
				"poll_title, poll_total_count FROM ", strCommunitySeq);
		
		return getFeedList(sql, new String[] { String.valueOf(strCommunitySeq) });
	}
	
	/**
	 * Returns null when no Feed row has this id, or when the query throws before the entity is
	 * created. Fields are read by position from the ten-column SELECT, and column 9, feed_kind,
	 * goes into setFeedType. The id is bound as text through String.valueOf.
	 */
	public FeedItemEntity getFeedItem(String iFeedID, String strEmail){
		FeedItemEntity itemEntity = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try{
			StringBuffer sql = new StringBuffer("");
			sql.append("SELECT feed_id, user_seq, user_id, user_name, content, image_url, liked_count, reply_size, createddatetime, feed_kind " +
					" FROM Feed where feed_id=?");
			
			db = m_clsLocalComponent.getReadableDatabase();
			cursor =  db.rawQuery(sql.toString(), new String[] { String.valueOf(iFeedID) });

			itemEntity = new FeedItemEntity();

			if (cursor.moveToNext()) {
				itemEntity.setMessageSeq(cursor.getString(0));
				itemEntity.setUserSeq(cursor.getString(1));
				itemEntity.setUserID(cursor.getString(2));
				itemEntity.setName(cursor.getString(3));
				itemEntity.setMessage(cursor.getString(4));
				itemEntity.setImageURL(cursor.getString(5));
				itemEntity.setLikeCnt(cursor.getString(6));
				itemEntity.setReplyCnt(cursor.getString(7));
				itemEntity.setTime(cursor.getString(8));
				itemEntity.setFeedType(cursor.getString(9));
			} else {
				itemEntity = null;
			}
		} catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getFeedItem SQLiteConstraintException=" + se.getMessage());
		}catch(SQLiteException e){
			LogWrite.e ("LocalDataReader", "getFeedItem SQLiteException=" + e.getMessage());
		}catch(SQLException e){
			LogWrite.e ("LocalDataReader", "getFeedItem SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		return itemEntity;
	}
	
	/**
	 * member seq가 주어지면 member name을 반환한다.
	 * @param strUserSeq
	 * @return
	 */
	public String getMemberSeqToName(String strUserSeq) {
		// Returns the name from the first matching Member row. It returns null when there is no
		// match or when a SQL error is caught.
		String strResult = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = m_clsLocalComponent.getReadableDatabase();
			String strSql = "SELECT name FROM Member WHERE seq=?";
			cursor = db.rawQuery(strSql, new String[] { String.valueOf(strUserSeq) });

			// Checking getCount first avoids reading column 0 from an empty cursor. With duplicate
			// seq values, whichever row SQLite returns first wins.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				strResult = cursor.getString(0);
			}
		} catch (SQLiteConstraintException se) {
			LogWrite.e("LocalDataReader", "getMemberSeqToName SQLiteConstraintException=" + se.getMessage());
		}catch (SQLiteException e) {
			LogWrite.e ("LocalDataReader", "getMemberSeqToName SQLiteException=" + e.getMessage());
		} catch (SQLException e) {
			LogWrite.e("LocalDataReader", "getMemberSeqToName SQLException=" + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}

		return strResult;
	}
	
	/**
	 * Returns every community of the given type in the order SQLite yields them, since the query
	 * has no ORDER BY. The list is empty when nothing matches, and on a SQL error it keeps
	 * whatever rows were already added. Columns are read by position, so the SELECT order must
	 * match the setters below.
	 */
	public ArrayList<CommunityEntity> getCommunityList(String type) {
		ArrayList<CommunityEntity> cle = new ArrayList<CommunityEntity>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try{
			db = m_clsLocalComponent.getReadableDatabase();
			String strSql = "SELECT community_seq, community_name, " +
					"community_image, desc, member_count, community_public " +
					"FROM Community " +
					"WHERE community_type=?";
			cursor = db.rawQuery(strSql, new String[] { String.valueOf(type) });
			
			while (cursor.moveToNext()) {
				CommunityEntity ce = new CommunityEntity();
				
				ce.setCommunitySeq(cursor.getString(0));
				ce.setName(cursor.getString(1));
				ce.setImageURL(cursor.getString(2));
				ce.setCommunityDesc(cursor.getString(3));
				ce.setMemberCount(cursor.getString(4));
				ce.setPublicFlag(cursor.getString(5));
				
				cle.add(ce);
			}
		}catch(SQLiteConstraintException se){
			LogWrite.e("LocalDataReader", "getCommunityList SQLiteConstraintException=" + se.getMessage());
		}catch(SQLiteException e){
			LogWrite.e ("LocalDataReader", "getCommunityList SQLiteException=" + e.getMessage());
		}catch(SQLException e){
			LogWrite.e("LocalDataReader", "getCommunityList SQLException=" + e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		return cle;
	}
}
