/*
 * Writes the app's local state to two kinds of storage: SharedStorage maps hold the signed-in
 * member and the server and notification settings, and a SQLite database holds alarms, feeds and
 * communities. The static methods need only a Context, while the instance methods use the
 * LocalComponent built by a context constructor. Settings go through setConfigure into storage.
 * setServerConfiguretoDisposable then reads them back and copies the server fields into
 * DisposablePreference, so it must run after the save. Each database method opens the writable
 * database, does its work (the multi-row writes inside one transaction), logs SQL exceptions
 * instead of throwing them, and closes the database before returning.
 */
package com.evladex.officetalk.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.to.AlarmHistoryDataSet;
import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.SharedStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalDataWriter {
    /**
     * Supplies the writable database to every instance method. It stays null when the no-argument
     * constructor is used, so an instance built that way can only call destroy and the static
     * methods.
     */
    private LocalComponent m_clsLocalComponent;

    public LocalDataWriter() {
    }

    public LocalDataWriter(Context _context) {
        // Every context constructor opens the same "sns.db" store, so separate LocalDataWriter
        // instances write to one shared database file.
        m_clsLocalComponent = new LocalComponent(_context, "sns.db", null, 18);
    }

    public LocalDataWriter(Context _context, String strEmail) {
        // Opens the same store as the one-argument constructor; the email argument does not change
        // which database is used.
        m_clsLocalComponent = new LocalComponent(_context, "sns.db", null, 18);
    }

    /**
     * @return void
     * @description 해당 객체를 소멸한다.
     */
    public void destroy() {
        // The null check lets destroy run safely on an instance that was built without a context.
        if (m_clsLocalComponent != null)
            m_clsLocalComponent.close();
    }

    /**
     * 현재 사용자의 정보를 저장한다.
     * @param member 현재 사용자 Class
     * @return 로그인키
     */

    public static String setMember(Context context, CurrentMemberEntity member) {
        // Member data has its own named store, separate from the "setting" store that setConfigure
        // writes.
        SharedStorage storage = new SharedStorage(context, "com.evladex.officetalk.currentmember");

        Map<String, String> paramMap = null;
        // The whole "member" entry is replaced, so a field that is not put below is gone
        // afterwards, not kept from the previous save. It is replaced in one write: a reader on
        // another thread (the chat service saves its resource here) never finds it missing.
        paramMap = new HashMap<String, String>();
        paramMap.put("key", member.getKey());
        paramMap.put("pwd", member.getPassword());
        paramMap.put("email", member.getEmail());
        paramMap.put("userseq", member.getUserSeq());
        paramMap.put("autologin", member.getAutoLogin());
        paramMap.put("buddycount", member.getBuddyCount());
        paramMap.put("resource", member.getResource());
        paramMap.put("appversion", member.getAppVersion());
        paramMap.put("appupgrade", member.getAppUpgrade());
        paramMap.put("appupgrademessage", member.getAppUpgradeMessage());
        paramMap.put("authtype", member.getAuthType());
        // isfistrun is written as "NO" on every save, so a stored member entry always reads as
        // not-first-run after this call.
        paramMap.put("isfistrun", "NO");
        storage.put("member", paramMap);
        // This static MainActivity flag is reset on every save, whatever member was stored.
        MainActivity.misSettingBuddyCount = false;
        // Returns the key exactly as the entity held it, so it is null when the entity carries no
        // key.
        return member.getKey();
    }

    /**
     * 현재 사용자의 SNS에 대한 환경 설정정보를 저장한다.
     * @param setting 설정정보
     */

    public static void setConfigure(Context context, SettingEntity setting) {
        SharedStorage storage = new SharedStorage(context, "com.evladex.officetalk.setting");

        Map<String, String> paramMap = null;
        // The old entry is removed before the null check, so passing a null setting clears the
        // stored settings and stores nothing in their place.
        storage.remove("setting");
        paramMap = new HashMap<String, String>();
        if (setting != null) {
            // The five booleans are stored as "Y" or "N" text; for example getSyncPc() returning
            // true is stored as "Y".
            paramMap.put("syncpc", setting.getSyncPc() ? "Y" : "N");
            paramMap.put("reply", setting.getReply() ? "Y" : "N");
            paramMap.put("like", setting.getLike() ? "Y" : "N");
            paramMap.put("buddy", setting.getBuddy() ? "Y" : "N");
            paramMap.put("talk", setting.getTalk() ? "Y" : "N");
            // The server fields are put exactly as the entity returns them, which lets
            // setConfigureFlags save them back unchanged after reading them.
            paramMap.put("washost", setting.getWASHost());
            paramMap.put("wasport", setting.getWASPort());
            paramMap.put("chathost", setting.getChatHost());
            paramMap.put("chatport", setting.getChatPort());
            paramMap.put("chatservice", setting.getChatService());
            storage.put("setting", paramMap);
        }
    }

    /**
     * Stores the notification and PC-sync flags that the server reports (alarmRead), keeping the
     * stored server fields.
     */
    public static void setConfigureFlags(Context context, SettingEntity flags) {
        // The stored settings are read first, and only their five server fields are copied into
        // the caller's object, which is changed in place. That object is then saved whole, so its
        // Y/N flags replace the stored ones while the host and port values stay the same.
        SettingEntity se = LocalDataReader.getConfigure(context);
        flags.setWASHost(se.getWASHost());
        flags.setWASPort(se.getWASPort());
        flags.setChatHost(se.getChatHost());
        flags.setChatPort(se.getChatPort());
        flags.setChatService(se.getChatService());
        setConfigure(context, flags);
    }

    /**
     * 지정한 디렉토리의 파일을 log_config.cfg를 제외하고 모두 삭제한다.
     */

    public static void deleteAllSDCardFile(String deleteDirectory) {
        try {
            // listFiles returns null when the path is not a directory or cannot be read. The for
            // loop then throws NullPointerException, which the catch below turns into a log line.
            File path = new File(deleteDirectory);

            if (path.exists()) {
                File[] fileArray = path.listFiles();
                for (File file : fileArray) {
                    // The test uses contains, so any name with log_config.cfg inside it, such as
                    // "old_log_config.cfg.bak", is kept as well.
                    if(file.getName().contains("log_config.cfg")) {
                        // do nothing
                    } else {
                        // Only direct children are handled. File.delete returns false without
                        // throwing for a non-empty subdirectory, and the result is not checked, so
                        // such entries remain.
                        file.delete();
                    }
                }
            }
        } catch (NullPointerException ne) {
            LogWrite.e("LocalDataWrite", "deleteAllSDCardFile Dir=" + deleteDirectory + ",NullPointerException=" + ne.getMessage());
        }
    }

    /**
     * 서버설정정보를 초기화 합니다.
     */
    public static void initializeServerConfigure(Context context) {
        // getConfigure can return null when nothing has been saved yet. That case and an
        // incomplete stored entry both fall back to the resource defaults.
        SettingEntity se = LocalDataReader.getConfigure(context);

        if (se == null) {
            se = new SettingEntity();
            // All five server values come from string resources, so a fresh install gets the
            // packaged defaults.
            se.setChatHost(context.getString(R.string.xmpp_url_default));
            se.setChatPort(context.getString(R.string.xmpp_port_default));
            se.setChatService(context.getString(R.string.xmpp_service_default));
            se.setWASHost(context.getString(R.string.was_url_default));
            se.setWASPort(context.getString(R.string.was_port_default));
            setConfigure(context, se);
            // Must follow setConfigure, because it copies the values back out of storage rather
            // than taking them as arguments.
            setServerConfiguretoDisposable(context);
        } else {
            // Only chat host, WAS host and WAS port are checked, so a missing chat port or chat
            // service alone does not trigger defaults. When defaults are applied here, the stored
            // Y/N flags survive because se was read from storage. When all three are present,
            // nothing is written and DisposablePreference is not refreshed.
            if (se.getChatHost() == null || se.getWASHost() == null || se.getWASPort() == null) {
                se.setChatHost(context.getString(R.string.xmpp_url_default));
                se.setChatPort(context.getString(R.string.xmpp_port_default));
                se.setChatService(context.getString(R.string.xmpp_service_default));
                se.setWASHost(context.getString(R.string.was_url_default));
                se.setWASPort(context.getString(R.string.was_port_default));
                setConfigure(context, se);
                setServerConfiguretoDisposable(context);
            }
        }
    }

    public static void setServerConfiguretoDisposable(Context context) {
        // Copies from what is stored, not from a parameter, so callers save with setConfigure
        // first, as every caller in this class does.
        SettingEntity se = LocalDataReader.getConfigure(context);
        // Only the five server fields are copied; the notification flags stay in the settings
        // store alone.
        DisposablePreference dp = new DisposablePreference(context, null);
        dp.setCurrentWasHost(se.getWASHost());
        dp.setCurrentWasPort(se.getWASPort());
        dp.setCurrentChatHost(se.getChatHost());
        dp.setCurrentChatPort(se.getChatPort());
        dp.setCurrentChatService(se.getChatService());
    }

    /**
     * 입력한 도메인을 사용하여 Chathost, WAShost를 만들어준다.
     * 설정을 로컬에 저장한다.
     */
    public static void initializeHostConfigureUseEmail(Context context, String value) {
        SettingEntity se = LocalDataReader.getConfigure(context);
        se = new SettingEntity();
        // A single value fills chat host, chat service and WAS host. For example, value "d" makes
        // all three "d", and both ports come from the resource defaults.
        se.setChatHost(value);
        se.setChatPort(context.getString(R.string.xmpp_port_default));
        se.setChatService(value);
        se.setWASHost(value);
        se.setWASPort(context.getString(R.string.was_port_default));
        // The entity is created fresh, so the stored Y/N flags are replaced by whatever a new
        // SettingEntity returns for them.
        setConfigure(context, se);
        setServerConfiguretoDisposable(context);
    }

    /**
     * port에 대한 기본 정보 세팅.
     */
    public static void initializePortConfigure(Context context) {
        // Only the two ports are filled here. The hosts and chat service keep their stored values,
        // or stay unset when the entity is new.
        SettingEntity se = LocalDataReader.getConfigure(context);
        if (se == null) {
            se = new SettingEntity();
            se.setChatPort(context.getString(R.string.xmpp_port_default));
            se.setWASPort(context.getString(R.string.was_port_default));
            setConfigure(context, se);
            setServerConfiguretoDisposable(context);
        } else {
            // Uses the same trigger as initializeServerConfigure (a missing chat host, WAS host or
            // WAS port), but rewrites only the ports.
            if (se.getChatHost() == null || se.getWASHost() == null || se.getWASPort() == null) {
                se.setChatPort(context.getString(R.string.xmpp_port_default));
                se.setWASPort(context.getString(R.string.was_port_default));
                setConfigure(context, se);
                setServerConfiguretoDisposable(context);
            }
        }
    }

    /**
     * Feed정보를 입력한다.
     */
    public void setFeedInfo(FeedEntity entity, String strType, String strEmail) {
        // Only the insert list is applied, so a null list writes nothing. strType becomes the
        // FeedInType label of every feed in the list.
        if (entity.getInsert() != null) {
            insertFeeds(entity.getInsert(), strType);
        }
    }

    /**
     * 알람정보를 입력한다.
     */
    public void setAlarmInfo(AlarmHistoryDataSet entity) {
        // Only the insert list is used; a null list leaves the Alarm table untouched.
        if (entity.getInsert() != null) {
            inserAlarms(entity.getInsert());
        }
    }

    /**
     * 알람정보를 변경한다.
     */
    public void setConfirmAlarm(String alarmFlag, String strMessageSeq) {
        try {
            // Each call reopens the writable database, and the finally block below closes it
            // again.
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            try {
                StringBuffer sqlAlarmConfirm = new StringBuffer("");

                // Matches rows whose typeValue equals the given seq and whose msgType begins with
                // "msg". SQLite's LIKE ignores ASCII case, so a msgType such as "MSG1" matches
                // too.
                sqlAlarmConfirm.append("UPDATE Alarm SET alarmConfirm = ? WHERE typeValue=? AND (msgType LIKE 'msg%')");

                // The transaction wraps a single UPDATE. If execute throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the change back.
                db.beginTransaction();

                SQLiteStatement stmtAlarmConfirm = db.compileStatement(sqlAlarmConfirm.toString());
                // String.valueOf turns a null argument into the text "null", so bindString never
                // receives null here.
                stmtAlarmConfirm.bindString(1, String.valueOf(alarmFlag));
                stmtAlarmConfirm.bindString(2, String.valueOf(strMessageSeq));
                stmtAlarmConfirm.execute();

                // Marks the update for commit; the actual commit happens in endTransaction in the
                // finally block.
                db.setTransactionSuccessful();
            } catch (SQLiteConstraintException se) {
                LogWrite.e("LocalDataWrite", "confirmAlarms SQLiteConstraintException=" + se.getMessage());
            } catch (SQLiteException se) {
                LogWrite.e("LocalDataWrite", "confirmAlarms SQLiteException=" + se.getMessage());
            }  catch (SQLException e) {
                LogWrite.e("LocalDataWrite", "confirmAlarms SQLException=" + e.getMessage());
            } finally {
                try {
                    // endTransaction has its own try so that an IllegalStateException from it is
                    // logged and db.close below still runs.
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                    LogWrite.e("LocalDataWrite", "confirmAlarms IllegalStateException=" + ie.getMessage());
                }
                db.close();
            }
        } catch (SQLiteException se) {
            // Catches a failure of getWritableDatabase itself, which happens before any
            // transaction exists.
            LogWrite.e("LocalDataWrite", "confirmAlarms SQLiteException=" + se.getMessage());
        }
    }

    /**
     * 삭제되지 않은 알람의 확인정보를 변경한다.
     */
    public void setConfirmAlarm(String alarmFlag) {
        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            try {
                StringBuffer sqlAlarmConfirm = new StringBuffer("");

                // Every row not marked 'D' gets the new flag. Rows whose alarmConfirm is SQL NULL
                // do not match !=, but inserAlarms binds "" instead of NULL, so the rows it writes
                // qualify unless they hold 'D'.
                sqlAlarmConfirm.append("UPDATE Alarm SET alarmConfirm = ? WHERE alarmConfirm != 'D'");

                db.beginTransaction();

                SQLiteStatement stmtAlarmConfirm = db.compileStatement(sqlAlarmConfirm.toString());
                stmtAlarmConfirm.bindString(1, String.valueOf(alarmFlag));
                stmtAlarmConfirm.execute();

                // With one statement, the commit covers all matching rows at once, or none of them
                // if execute throws.
                db.setTransactionSuccessful();
            } catch (SQLiteConstraintException se) {
                LogWrite.e("LocalDataWrite", "confirmAlarms SQLiteConstraintException=" + se.getMessage());
            } catch (SQLiteException se) {
                LogWrite.e("LocalDataWrite", "confirmAlarms SQLiteException=" + se.getMessage());
            }  catch (SQLException e) {
                LogWrite.e("LocalDataWrite", "confirmAlarms SQLException=" + e.getMessage());
            } finally {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                    LogWrite.e("LocalDataWrite", "confirmAlarms IllegalStateException=" + ie.getMessage());
                }
                db.close();
            }
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "confirmAlarms SQLiteException=" + se.getMessage());
        }
    }


    /**
     * 알람목록을 SQLite에 추가한다
     *
     * @param alarmList        추가할 알람목록
     * @return void
     * @description 알람목록을 SQLite에 추가한다
     */
    public void inserAlarms(ArrayList<AlarmHistoryEntity> alarmList) {

        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();
            String sqlSelect;
            // Declared outside the inner try so the finally block can close a cursor that an
            // exception left open part-way through the loop.
            Cursor cursor = null;
            int iCheck;

            try {

                StringBuffer sqlAlarmInsert = new StringBuffer("");
                StringBuffer sqlAlarmUpdate = new StringBuffer("");
                // The insert binds alarmHistorySeq at position 3. The update moves it to the last
                // placeholder, 17, where it fills the WHERE clause, and the other fields shift
                // down to 1 through 16.
                sqlAlarmInsert.append("INSERT INTO Alarm ( alarmConfirm, alarmCreateTime, alarmHistorySeq, authoSeq, communitySeq, fromUserSeq, fullPath, msgText, msgType, toUserSeq, typeValue, communityName, toUserName, fromUserName, authorUserName, fromUserJobTitle, time_display_type) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                sqlAlarmUpdate.append("UPDATE Alarm SET alarmConfirm=?, alarmCreateTime=?, authoSeq=?, communitySeq=?, fromUserSeq=?, fullPath=?, msgText=?, msgType=?, toUserSeq=?, typeValue=?, communityName=?, toUserName=?, fromUserName=?, authorUserName=?, fromUserJobTitle=?, time_display_type=?" + "WHERE alarmHistorySeq=?");
                // One transaction covers the whole list, so any SQL exception rolls back every
                // alarm already written in this call.
                db.beginTransaction();

                // Both statements are compiled once and rebound for each item. Every placeholder
                // is bound again each time, so no value carries over from the previous alarm.
                SQLiteStatement stmtAlarmInsert = db.compileStatement(sqlAlarmInsert.toString());
                SQLiteStatement stmtAlarmUpdate = db.compileStatement(sqlAlarmUpdate.toString());

                for (AlarmHistoryEntity alarmItemEntity : alarmList) {
                    sqlSelect = "";

                    StringBuffer sqlSelectSb = new StringBuffer("");
                    sqlSelectSb.append("select alarmHistorySeq from Alarm where alarmHistorySeq=?");
                    sqlSelect = sqlSelectSb.toString();

                    // Alarms without a history seq are skipped entirely: no lookup, insert or
                    // update.
                    if (alarmItemEntity.getAlarmHistorySeq() != null) {
                        cursor = db.rawQuery(sqlSelect, new String[] { alarmItemEntity.getAlarmHistorySeq() });
                        // Any existing row with the same seq sends this item down the update
                        // branch.
                        iCheck = cursor.getCount();

                        // Seq "0" always takes the insert branch, even when a "0" row already
                        // exists. For example, two alarms with seq "0" in one list produce two
                        // rows.
                        if (alarmItemEntity.getAlarmHistorySeq().equals("0")) {
                            iCheck = 0;
                        }

                        if (iCheck == 0) {

                            // Null fields are bound as "" because bindString does not accept null.
                            stmtAlarmInsert.bindString(1, alarmItemEntity.getAlarmConfirm() == null ? "" : alarmItemEntity.getAlarmConfirm());
                            stmtAlarmInsert.bindString(2, alarmItemEntity.getAlarmCreateTime() == null ? "" : alarmItemEntity.getAlarmCreateTime());
                            stmtAlarmInsert.bindString(3, alarmItemEntity.getAlarmHistorySeq() == null ? "" : alarmItemEntity.getAlarmHistorySeq());
                            stmtAlarmInsert.bindString(4, alarmItemEntity.getAuthorSeq() == null ? "" : alarmItemEntity.getAuthorSeq());
                            stmtAlarmInsert.bindString(5, alarmItemEntity.getCommunitySeq() == null ? "" : alarmItemEntity.getCommunitySeq());
                            stmtAlarmInsert.bindString(6, alarmItemEntity.getFromUserSeq() == null ? "" : alarmItemEntity.getFromUserSeq());
                            stmtAlarmInsert.bindString(7, alarmItemEntity.getFromUserFullPath() == null ? "" : alarmItemEntity.getFromUserFullPath());
                            stmtAlarmInsert.bindString(8, alarmItemEntity.getMsgText() == null ? "" : alarmItemEntity.getMsgText());
                            stmtAlarmInsert.bindString(9, alarmItemEntity.getMsgType() == null ? "" : alarmItemEntity.getMsgType());
                            stmtAlarmInsert.bindString(10, alarmItemEntity.getToUserSeq() == null ? "" : alarmItemEntity.getToUserSeq());
                            stmtAlarmInsert.bindString(11, alarmItemEntity.getTypeValue() == null ? "" : alarmItemEntity.getTypeValue());
                            stmtAlarmInsert.bindString(12, alarmItemEntity.getCommunityName() == null ? "" : alarmItemEntity.getCommunityName());
                            stmtAlarmInsert.bindString(13, alarmItemEntity.getToUserName() == null ? "" : alarmItemEntity.getToUserName());
                            stmtAlarmInsert.bindString(14, alarmItemEntity.getFromUserName() == null ? "" : alarmItemEntity.getFromUserName());
                            stmtAlarmInsert.bindString(15, alarmItemEntity.getAuthorUserName() == null ? "" : alarmItemEntity.getAuthorUserName());
                            stmtAlarmInsert.bindString(16, alarmItemEntity.getFromUserJobTitle() == null ? "" : alarmItemEntity.getFromUserJobTitle());
                            stmtAlarmInsert.bindString(17, alarmItemEntity.getTimeDisplayType() == null ? "" : alarmItemEntity.getTimeDisplayType());
                            stmtAlarmInsert.executeInsert();
                        } else {
                            // The update rewrites every column except the seq, so an alarm that is
                            // sent again fully replaces the stored one, including fields that
                            // arrive as null (stored as "").
                            stmtAlarmUpdate.bindString(1, alarmItemEntity.getAlarmConfirm() == null ? "" : alarmItemEntity.getAlarmConfirm());
                            stmtAlarmUpdate.bindString(2, alarmItemEntity.getAlarmCreateTime() == null ? "" : alarmItemEntity.getAlarmCreateTime());
                            stmtAlarmUpdate.bindString(3, alarmItemEntity.getAuthorSeq() == null ? "" : alarmItemEntity.getAuthorSeq());
                            stmtAlarmUpdate.bindString(4, alarmItemEntity.getCommunitySeq() == null ? "" : alarmItemEntity.getCommunitySeq());
                            stmtAlarmUpdate.bindString(5, alarmItemEntity.getFromUserSeq() == null ? "" : alarmItemEntity.getFromUserSeq());
                            stmtAlarmUpdate.bindString(6, alarmItemEntity.getFromUserFullPath() == null ? "" : alarmItemEntity.getFromUserFullPath());
                            stmtAlarmUpdate.bindString(7, alarmItemEntity.getMsgText() == null ? "" : alarmItemEntity.getMsgText());
                            stmtAlarmUpdate.bindString(8, alarmItemEntity.getMsgType() == null ? "" : alarmItemEntity.getMsgType());
                            stmtAlarmUpdate.bindString(9, alarmItemEntity.getToUserSeq() == null ? "" : alarmItemEntity.getToUserSeq());
                            stmtAlarmUpdate.bindString(10, alarmItemEntity.getTypeValue() == null ? "" : alarmItemEntity.getTypeValue());
                            stmtAlarmUpdate.bindString(11, alarmItemEntity.getCommunityName() == null ? "" : alarmItemEntity.getCommunityName());
                            stmtAlarmUpdate.bindString(12, alarmItemEntity.getToUserName() == null ? "" : alarmItemEntity.getToUserName());
                            stmtAlarmUpdate.bindString(13, alarmItemEntity.getFromUserName() == null ? "" : alarmItemEntity.getFromUserName());
                            stmtAlarmUpdate.bindString(14, alarmItemEntity.getAuthorUserName() == null ? "" : alarmItemEntity.getAuthorUserName());
                            stmtAlarmUpdate.bindString(15, alarmItemEntity.getFromUserJobTitle() == null ? "" : alarmItemEntity.getFromUserJobTitle());
                            stmtAlarmUpdate.bindString(16, alarmItemEntity.getTimeDisplayType() == null ? "" : alarmItemEntity.getTimeDisplayType());
                            stmtAlarmUpdate.bindString(17, alarmItemEntity.getAlarmHistorySeq() == null ? "" : alarmItemEntity.getAlarmHistorySeq());
                            stmtAlarmUpdate.executeInsert();
                        }
                        // Closes this item's cursor before the next rawQuery replaces the
                        // reference.
                        cursor.close();
                    }
                }

                // Reached only when the whole list went through without an SQL exception.
                db.setTransactionSuccessful();
            } catch (SQLiteConstraintException se) {
                LogWrite.e("LocalDataWrite", "insertAlarm SQLiteConstraintException=" + se.getMessage());
            } catch (SQLiteException se) {
                LogWrite.e("LocalDataWrite", "insertAlarm SQLiteException=" + se.getMessage());
            } catch (SQLException e) {
                LogWrite.e("LocalDataWrite", "insertAlarm SQLException=" + e.getMessage());
            } finally {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                    LogWrite.e("LocalDataWrite", "insertAlarm IllegalStateException=" + ie.getMessage());
                }
                // Closes the cursor still referenced when the loop ended or was interrupted.
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "insertAlarm SQLiteException=" + se.getMessage());
        }
    }

    /**
     * Feeds를 SQLite에 추가한다
     *
     * @param feedList         추가할 피드목록
     * @return void
     * @description Feeds를 SQLite에 추가한다
     */
    public void insertFeeds(ArrayList<FeedItemEntity> feedList, String strType) {

        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();
            String sqlSelect;
            Cursor cursor;
            int iCheck;

            try {

                StringBuffer sqlFeedInsert = new StringBuffer("");
                StringBuffer sqlFeedUpdate = new StringBuffer("");
                StringBuffer sqlFeedInTypeInsert = new StringBuffer("");

                // The insert has 41 columns: 19 scalar fields, then four attachment slots of five
                // columns each, then the poll title and total count.
                sqlFeedInsert.append("INSERT INTO Feed ( feed_id, user_seq, user_id, user_name, content, image_url, liked_count, community_status, community_seq, community_name, reply_size, createddatetime , isfile, link_title, link_url, link_image, device, time_display_type, ispoll , attachfile1_url, attachfile1_id, attachfile1_name, attachfile1_size, attachfile1_type, attachfile2_url, attachfile2_id, attachfile2_name, attachfile2_size, attachfile2_type, attachfile3_url, attachfile3_id, attachfile3_name, attachfile3_size, attachfile3_type, attachfile4_url, attachfile4_id, attachfile4_name, attachfile4_size, attachfile4_type, poll_title, poll_total_count ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // The update leaves feed_id out of the SET list and binds it at 41 for the WHERE
                // clause, so each SET index is the insert's index minus one.
                sqlFeedUpdate.append("UPDATE Feed SET user_seq=?, user_id=?, user_name=?, content=?, image_url=?, liked_count=?, community_status=?, community_seq=?, community_name=?, reply_size=?, createddatetime=?, isfile=?, link_title=?, link_url=?, link_image=?, device=?, time_display_type=?, ispoll=? , attachfile1_url=?, attachfile1_id=?, attachfile1_name=?, attachfile1_size=?, attachfile1_type=?, attachfile2_url=?, attachfile2_id=?, attachfile2_name=?, attachfile2_size=?, attachfile2_type=?, attachfile3_url=?, attachfile3_id=?, attachfile3_name=?, attachfile3_size=?, attachfile3_type=?, attachfile4_url=?, attachfile4_id=?, attachfile4_name=?, attachfile4_size=?, attachfile4_type=?, poll_title=?, poll_total_count=?" + "WHERE feed_id=?");
                sqlFeedInTypeInsert.append("INSERT INTO FeedInType ( feed_id, feed_type) VALUES(?, ?)");

                // One transaction covers both the Feed rows and their FeedInType links for the
                // whole list.
                db.beginTransaction();

                SQLiteStatement stmtFeedInsert = db.compileStatement(sqlFeedInsert.toString());
                SQLiteStatement stmtFeedUpdate = db.compileStatement(sqlFeedUpdate.toString());
                SQLiteStatement stmtFeedTypeInsert = null;
                // The buffer was filled just above, so this check always passes and the link
                // statement is compiled before the loop needs it.
                if (!sqlFeedInTypeInsert.toString().equalsIgnoreCase("")) {
                    stmtFeedTypeInsert = db.compileStatement(sqlFeedInTypeInsert.toString());
                }

                // An empty list commits an empty transaction and changes nothing.
                for (FeedItemEntity feedItemEntity : feedList) {
                    sqlSelect = "";
                    StringBuffer sb = new StringBuffer();
                    sb.append("select feed_id from Feed where feed_id=?");
                    sqlSelect = sb.toString();

                    // Feeds without a message seq are skipped, along with their FeedInType link.
                    if (feedItemEntity.getMessageSeq() != null) {
                        cursor = db.rawQuery(sqlSelect, new String[] { feedItemEntity.getMessageSeq() });
                        // iCheck counts Feed rows with this id: zero means insert, anything else
                        // means the stored row is overwritten.
                        iCheck = cursor.getCount();

                        // The community status is stored as "0" for every feed, on both the insert
                        // and the update path.
                        String strCommunityStatus = "0";
                        String strCommunityName = "";

                        // 커뮤니티 글인 경우에만 커뮤니티 이름을 저장한다
                        if (feedItemEntity.getCommunitySeq() != null && !feedItemEntity.getCommunitySeq().equalsIgnoreCase("0")) {
                            if (feedItemEntity.getCommunityName() != null)
                                strCommunityName = feedItemEntity.getCommunityName();
                        }

                        if (iCheck == 0) {

                            stmtFeedInsert.bindString(1, feedItemEntity.getMessageSeq());
                            stmtFeedInsert.bindString(2, feedItemEntity.getUserSeq() == null ? "" : feedItemEntity.getUserSeq());
                            stmtFeedInsert.bindString(3, feedItemEntity.getUserID() == null ? "" : feedItemEntity.getUserID());
                            stmtFeedInsert.bindString(4, feedItemEntity.getName() == null ? "" : feedItemEntity.getName());
                            stmtFeedInsert.bindString(5, feedItemEntity.getMessage() == null ? "" : feedItemEntity.getMessage());
                            stmtFeedInsert.bindString(6, feedItemEntity.getImageURL() == null ? "" : feedItemEntity.getImageURL());
                            stmtFeedInsert.bindString(7, feedItemEntity.getLikeCnt() == null ? "" : feedItemEntity.getLikeCnt());
                            stmtFeedInsert.bindString(8, strCommunityStatus);
                            // A null community seq is stored as the two-character text '' here and
                            // in the update, unlike the other fields, which fall back to "".
                            stmtFeedInsert.bindString(9, feedItemEntity.getCommunitySeq() == null ? "''" : feedItemEntity.getCommunitySeq());
                            stmtFeedInsert.bindString(10, strCommunityName);
                            // getReplyCnt() and getTime() fall back to "" like the other fields,
                            // because bindString rejects null.
                            stmtFeedInsert.bindString(11, feedItemEntity.getReplyCnt() == null ? "" : feedItemEntity.getReplyCnt());
                            stmtFeedInsert.bindString(12, feedItemEntity.getTime() == null ? "" : feedItemEntity.getTime());
                            // The isFiles flag is stored as "1" or "0".
                            stmtFeedInsert.bindString(13, (feedItemEntity.isFiles() ? "1" : "0"));
                            stmtFeedInsert.bindString(14, feedItemEntity.getLinkTitle() == null ? "" : feedItemEntity.getLinkTitle());
                            stmtFeedInsert.bindString(15, feedItemEntity.getLinkUrl() == null ? "" : feedItemEntity.getLinkUrl());
                            stmtFeedInsert.bindString(16, feedItemEntity.getLinkImage() == null ? "" : feedItemEntity.getLinkImage());
                            stmtFeedInsert.bindString(17, feedItemEntity.getDeviceType() == null ? "" : feedItemEntity.getDeviceType());
                            stmtFeedInsert.bindString(18, feedItemEntity.getTimeDisplayType() == null ? "" : feedItemEntity.getTimeDisplayType());
                            stmtFeedInsert.bindString(19, feedItemEntity.isPollsStr() == null ? "" : feedItemEntity.isPollsStr());

                            // Each of the four attachment slots fills five columns: thumbnail, id,
                            // name, size and type, starting at 20 + 5 × slot. For example, slot 3
                            // fills 35 to 39. A missing slot gets five "" values, so an earlier
                            // feed's attachment is never left bound.
                            if (feedItemEntity.getAttachFiles(0) != null) {
                                stmtFeedInsert.bindString(20, feedItemEntity.getAttachFiles(0).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(0).getThumbnail());
                                stmtFeedInsert.bindString(21, feedItemEntity.getAttachFiles(0).getID() == null ? "" : feedItemEntity.getAttachFiles(0).getID());
                                stmtFeedInsert.bindString(22, feedItemEntity.getAttachFiles(0).getName() == null ? "" : feedItemEntity.getAttachFiles(0).getName());
                                stmtFeedInsert.bindString(23, feedItemEntity.getAttachFiles(0).getSize() == null ? "" : feedItemEntity.getAttachFiles(0).getSize());
                                stmtFeedInsert.bindString(24, feedItemEntity.getAttachFiles(0).getType() == null ? "" : feedItemEntity.getAttachFiles(0).getType());
                            } else {
                                stmtFeedInsert.bindString(20, "");
                                stmtFeedInsert.bindString(21, "");
                                stmtFeedInsert.bindString(22, "");
                                stmtFeedInsert.bindString(23, "");
                                stmtFeedInsert.bindString(24, "");
                            }

                            if (feedItemEntity.getAttachFiles(1) != null) {
                                stmtFeedInsert.bindString(25, feedItemEntity.getAttachFiles(1).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(1).getThumbnail());
                                stmtFeedInsert.bindString(26, feedItemEntity.getAttachFiles(1).getID() == null ? "" : feedItemEntity.getAttachFiles(1).getID());
                                stmtFeedInsert.bindString(27, feedItemEntity.getAttachFiles(1).getName() == null ? "" : feedItemEntity.getAttachFiles(1).getName());
                                stmtFeedInsert.bindString(28, feedItemEntity.getAttachFiles(1).getSize() == null ? "" : feedItemEntity.getAttachFiles(1).getSize());
                                stmtFeedInsert.bindString(29, feedItemEntity.getAttachFiles(1).getType() == null ? "" : feedItemEntity.getAttachFiles(1).getType());
                            } else {
                                stmtFeedInsert.bindString(25, "");
                                stmtFeedInsert.bindString(26, "");
                                stmtFeedInsert.bindString(27, "");
                                stmtFeedInsert.bindString(28, "");
                                stmtFeedInsert.bindString(29, "");
                            }

                            if (feedItemEntity.getAttachFiles(2) != null) {
                                stmtFeedInsert.bindString(30, feedItemEntity.getAttachFiles(2).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(2).getThumbnail());
                                stmtFeedInsert.bindString(31, feedItemEntity.getAttachFiles(2).getID() == null ? "" : feedItemEntity.getAttachFiles(2).getID());
                                stmtFeedInsert.bindString(32, feedItemEntity.getAttachFiles(2).getName() == null ? "" : feedItemEntity.getAttachFiles(2).getName());
                                stmtFeedInsert.bindString(33, feedItemEntity.getAttachFiles(2).getSize() == null ? "" : feedItemEntity.getAttachFiles(2).getSize());
                                stmtFeedInsert.bindString(34, feedItemEntity.getAttachFiles(2).getType() == null ? "" : feedItemEntity.getAttachFiles(2).getType());
                            } else {
                                stmtFeedInsert.bindString(30, "");
                                stmtFeedInsert.bindString(31, "");
                                stmtFeedInsert.bindString(32, "");
                                stmtFeedInsert.bindString(33, "");
                                stmtFeedInsert.bindString(34, "");
                            }

                            if (feedItemEntity.getAttachFiles(3) != null) {
                                stmtFeedInsert.bindString(35, feedItemEntity.getAttachFiles(3).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(3).getThumbnail());
                                stmtFeedInsert.bindString(36, feedItemEntity.getAttachFiles(3).getID() == null ? "" : feedItemEntity.getAttachFiles(3).getID());
                                stmtFeedInsert.bindString(37, feedItemEntity.getAttachFiles(3).getName() == null ? "" : feedItemEntity.getAttachFiles(3).getName());
                                stmtFeedInsert.bindString(38, feedItemEntity.getAttachFiles(3).getSize() == null ? "" : feedItemEntity.getAttachFiles(3).getSize());
                                stmtFeedInsert.bindString(39, feedItemEntity.getAttachFiles(3).getType() == null ? "" : feedItemEntity.getAttachFiles(3).getType());
                            } else {
                                stmtFeedInsert.bindString(35, "");
                                stmtFeedInsert.bindString(36, "");
                                stmtFeedInsert.bindString(37, "");
                                stmtFeedInsert.bindString(38, "");
                                stmtFeedInsert.bindString(39, "");
                            }

                            // The poll fields take the last two insert positions, after the twenty
                            // attachment columns.
                            stmtFeedInsert.bindString(40, feedItemEntity.getPollTitle() == null ? "" : feedItemEntity.getPollTitle());
                            stmtFeedInsert.bindString(41, feedItemEntity.getPollTotalCount() == null ? "" : feedItemEntity.getPollTotalCount());
                            stmtFeedInsert.executeInsert();
                        } else {
                            stmtFeedUpdate.bindString(1, feedItemEntity.getUserSeq() == null ? "" : feedItemEntity.getUserSeq());
                            stmtFeedUpdate.bindString(2, feedItemEntity.getUserID() == null ? "" : feedItemEntity.getUserID());
                            stmtFeedUpdate.bindString(3, feedItemEntity.getName() == null ? "" : feedItemEntity.getName());
                            stmtFeedUpdate.bindString(4, feedItemEntity.getMessage() == null ? "" : feedItemEntity.getMessage());
                            stmtFeedUpdate.bindString(5, feedItemEntity.getImageURL() == null ? "" : feedItemEntity.getImageURL());
                            stmtFeedUpdate.bindString(6, feedItemEntity.getLikeCnt() == null ? "" : feedItemEntity.getLikeCnt());
                            stmtFeedUpdate.bindString(7, strCommunityStatus);
                            stmtFeedUpdate.bindString(8, feedItemEntity.getCommunitySeq() == null ? "''" : feedItemEntity.getCommunitySeq());
                            stmtFeedUpdate.bindString(9, strCommunityName);
                            stmtFeedUpdate.bindString(10, feedItemEntity.getReplyCnt() == null ? "" : feedItemEntity.getReplyCnt());
                            stmtFeedUpdate.bindString(11, feedItemEntity.getTime() == null ? "" : feedItemEntity.getTime());
                            stmtFeedUpdate.bindString(12, (feedItemEntity.isFiles() ? "1" : "0"));
                            // On update, missing link, device, time-display and poll fields are
                            // stored as "", as on the insert path.
                            stmtFeedUpdate.bindString(13, feedItemEntity.getLinkTitle() == null ? "" : feedItemEntity.getLinkTitle());
                            stmtFeedUpdate.bindString(14, feedItemEntity.getLinkUrl() == null ? "" : feedItemEntity.getLinkUrl());
                            stmtFeedUpdate.bindString(15, feedItemEntity.getLinkImage() == null ? "" : feedItemEntity.getLinkImage());
                            stmtFeedUpdate.bindString(16, feedItemEntity.getDeviceType() == null ? "" : feedItemEntity.getDeviceType());
                            stmtFeedUpdate.bindString(17, feedItemEntity.getTimeDisplayType() == null ? "" : feedItemEntity.getTimeDisplayType());
                            stmtFeedUpdate.bindString(18, feedItemEntity.isPollsStr() == null ? "" : feedItemEntity.isPollsStr());

                            // On the update, slots start at 19 + 5 × slot, so slot 0 fills 19 to
                            // 23 and slot 3 fills 34 to 38.
                            if (feedItemEntity.getAttachFiles(0) != null) {
                                stmtFeedUpdate.bindString(19, feedItemEntity.getAttachFiles(0).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(0).getThumbnail());
                                stmtFeedUpdate.bindString(20, feedItemEntity.getAttachFiles(0).getID() == null ? "" : feedItemEntity.getAttachFiles(0).getID());
                                stmtFeedUpdate.bindString(21, feedItemEntity.getAttachFiles(0).getName() == null ? "" : feedItemEntity.getAttachFiles(0).getName());
                                stmtFeedUpdate.bindString(22, feedItemEntity.getAttachFiles(0).getSize() == null ? "" : feedItemEntity.getAttachFiles(0).getSize());
                                stmtFeedUpdate.bindString(23, feedItemEntity.getAttachFiles(0).getType() == null ? "" : feedItemEntity.getAttachFiles(0).getType());
                            } else {
                                stmtFeedUpdate.bindString(19, "");
                                stmtFeedUpdate.bindString(20, "");
                                stmtFeedUpdate.bindString(21, "");
                                stmtFeedUpdate.bindString(22, "");
                                stmtFeedUpdate.bindString(23, "");
                            }

                            if (feedItemEntity.getAttachFiles(1) != null) {
                                stmtFeedUpdate.bindString(24, feedItemEntity.getAttachFiles(1).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(1).getThumbnail());
                                stmtFeedUpdate.bindString(25, feedItemEntity.getAttachFiles(1).getID() == null ? "" : feedItemEntity.getAttachFiles(1).getID());
                                stmtFeedUpdate.bindString(26, feedItemEntity.getAttachFiles(1).getName() == null ? "" : feedItemEntity.getAttachFiles(1).getName());
                                stmtFeedUpdate.bindString(27, feedItemEntity.getAttachFiles(1).getSize() == null ? "" : feedItemEntity.getAttachFiles(1).getSize());
                                stmtFeedUpdate.bindString(28, feedItemEntity.getAttachFiles(1).getType() == null ? "" : feedItemEntity.getAttachFiles(1).getType());
                            } else {
                                stmtFeedUpdate.bindString(24, "");
                                stmtFeedUpdate.bindString(25, "");
                                stmtFeedUpdate.bindString(26, "");
                                stmtFeedUpdate.bindString(27, "");
                                stmtFeedUpdate.bindString(28, "");
                            }

                            if (feedItemEntity.getAttachFiles(2) != null) {
                                stmtFeedUpdate.bindString(29, feedItemEntity.getAttachFiles(2).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(2).getThumbnail());
                                stmtFeedUpdate.bindString(30, feedItemEntity.getAttachFiles(2).getID() == null ? "" : feedItemEntity.getAttachFiles(2).getID());
                                stmtFeedUpdate.bindString(31, feedItemEntity.getAttachFiles(2).getName() == null ? "" : feedItemEntity.getAttachFiles(2).getName());
                                stmtFeedUpdate.bindString(32, feedItemEntity.getAttachFiles(2).getSize() == null ? "" : feedItemEntity.getAttachFiles(2).getSize());
                                stmtFeedUpdate.bindString(33, feedItemEntity.getAttachFiles(2).getType() == null ? "" : feedItemEntity.getAttachFiles(2).getType());
                            } else {
                                stmtFeedUpdate.bindString(29, "");
                                stmtFeedUpdate.bindString(30, "");
                                stmtFeedUpdate.bindString(31, "");
                                stmtFeedUpdate.bindString(32, "");
                                stmtFeedUpdate.bindString(33, "");
                            }

                            if (feedItemEntity.getAttachFiles(3) != null) {
                                stmtFeedUpdate.bindString(34, feedItemEntity.getAttachFiles(3).getThumbnail() == null ? "" : feedItemEntity.getAttachFiles(3).getThumbnail());
                                stmtFeedUpdate.bindString(35, feedItemEntity.getAttachFiles(3).getID() == null ? "" : feedItemEntity.getAttachFiles(3).getID());
                                stmtFeedUpdate.bindString(36, feedItemEntity.getAttachFiles(3).getName() == null ? "" : feedItemEntity.getAttachFiles(3).getName());
                                stmtFeedUpdate.bindString(37, feedItemEntity.getAttachFiles(3).getSize() == null ? "" : feedItemEntity.getAttachFiles(3).getSize());
                                stmtFeedUpdate.bindString(38, feedItemEntity.getAttachFiles(3).getType() == null ? "" : feedItemEntity.getAttachFiles(3).getType());
                            } else {
                                stmtFeedUpdate.bindString(34, "");
                                stmtFeedUpdate.bindString(35, "");
                                stmtFeedUpdate.bindString(36, "");
                                stmtFeedUpdate.bindString(37, "");
                                stmtFeedUpdate.bindString(38, "");
                            }

                            stmtFeedUpdate.bindString(39, feedItemEntity.getPollTitle() == null ? "" : feedItemEntity.getPollTitle());
                            stmtFeedUpdate.bindString(40, feedItemEntity.getPollTotalCount() == null ? "" : feedItemEntity.getPollTotalCount());

                            // Binds the WHERE key. The message seq is non-null here because of the
                            // check above.
                            stmtFeedUpdate.bindString(41, feedItemEntity.getMessageSeq());

                            stmtFeedUpdate.executeInsert();
                        }
                        // Closed here because the same variable is reused for the FeedInType
                        // lookup just below.
                        cursor.close();

                        // FeedInType TABLE CHECK
                        sqlSelect = "SELECT feed_id FROM FeedInType WHERE feed_id=? AND feed_type=?";

                        // A feed gets at most one link per type but may hold links for several
                        // types; deleteFeedsAll(type, ...) counts these links.
                        cursor = db.rawQuery(sqlSelect, new String[] { feedItemEntity.getMessageSeq(), String.valueOf(strType) });
                        if (cursor.getCount() == 0) {
                            // The message seq is known to be non-null here, so its "" fallback
                            // never applies.
                            stmtFeedTypeInsert.bindString(1, feedItemEntity.getMessageSeq() == null ? "" : feedItemEntity.getMessageSeq());
                            stmtFeedTypeInsert.bindString(2, strType == null ? "" : strType);
                            stmtFeedTypeInsert.executeInsert();
                        }
                        cursor.close();
                    }
                }
                // Committing after the loop keeps each feed row and its type link together: either
                // both are saved or, after any exception, neither is.
                db.setTransactionSuccessful();
            } catch (SQLiteConstraintException se) {
                LogWrite.e("LocalDataWrite", "insertFeeds SQLiteConstraintException=" + se.getMessage());
            } catch (SQLiteException se) {
                LogWrite.e("LocalDataWrite", "insertFeeds SQLiteException=" + se.getMessage());
            } catch (SQLException e) {
                LogWrite.e("LocalDataWrite", "insertFeeds SQLException=" + e.getMessage());
            } finally {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                    LogWrite.e("LocalDataWrite", "insertFeeds IllegalStateException=" + ie.getMessage());
                }
                db.close();
            }
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "insertFeeds SQLiteException=" + se.getMessage());
        }
    }

    /**
     * 해당 type의 Feed를 삭제한다.
     */
    public void deleteFeedsAll(String type, String strEmail) {
        try {
            // The two statements run without a surrounding transaction, so each one commits on its
            // own.
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            // Removes only feeds whose single FeedInType link is this type. For example, a feed
            // linked to types A and B survives deleting A, while a feed linked only to A is
            // removed. This statement must run first, because it finds feeds through the links
            // that the next statement deletes.
            db.execSQL("DELETE FROM Feed WHERE feed_id IN " + "(  SELECT A.feed_id FROM FeedInType A JOIN Feed B  ON A.feed_id = B.feed_id  WHERE A.feed_type=? AND ( SELECT COUNT(*) FROM FeedInType WHERE feed_id=A.feed_id) == 1 )", new Object[] { String.valueOf(type) });
            // Drops every link for this type, including the links of feeds kept by the statement
            // above.
            db.execSQL("DELETE FROM FeedInType WHERE feed_type=?", new Object[] { String.valueOf(type) });

            db.close();

        } catch (SQLiteConstraintException se) {
            LogWrite.e("LocalDataWrite", "deleteFeedsAll SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "deleteFeedsAll SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataWrite", "deleteFeedsAll SQLException=" + e.getMessage());
        }
    }

    /**
     * 알람 TABLE 초기화
     */
    public void deleteAlarmsAll() {
        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            // Clears every alarm, whatever its confirm state.
            db.execSQL("DELETE FROM Alarm");

            db.close();

        } catch (SQLiteConstraintException se) {
            LogWrite.e("LocalDataWrite", "deleteAlarmsAll SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "deleteAlarmsAll SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataWrite", "deleteAlarmsAll SQLException=" + e.getMessage());
        }
    }

    /**
     * 지정한 시간 이전의 알람을 삭제한다.
     */
    public void deletePastAlarms(String alarmTime) {
        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            // The comparison is strict, so a row whose time equals alarmTime is kept.
            db.execSQL("DELETE FROM Alarm WHERE alarmCreateTime<?", new Object[] { alarmTime });

            db.close();

        } catch (SQLiteConstraintException se) {
            LogWrite.e("LocalDataWrite", "deletePastAlarms SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "deletePastAlarms SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataWrite", "deletePastAlarms SQLException=" + e.getMessage());
        }
    }

    /**
     * Feed, FeedInType, Member, Community TABLE 초기화
     */
    public void deleteFeedsAll() {
        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            // Clears four tables (Member and Community as well as the feed data) with separate
            // statements and no transaction. A failure part-way leaves the tables already cleared
            // empty and the rest unchanged.
            db.execSQL("DELETE FROM Feed");
            db.execSQL("DELETE FROM FeedInType");
            db.execSQL("DELETE FROM Member");
            db.execSQL("DELETE FROM Community");

            db.close();

        } catch (SQLiteConstraintException se) {
            LogWrite.e("LocalDataWrite", "deleteFeedsAll SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "deleteFeedsAll SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataWrite", "deleteFeedsAll SQLException=" + e.getMessage());
        }
    }

    /**
     * Community를 SQLite에 추가한다
     *
     * @param communityList    추가할 커뮤니티목록
     * @return void
     * @description Community 목록을 SQLite에 추가한다
     */
    public void insertCommunity(ArrayList<CommunityEntity> communityList, String type) {

        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();
            String sqlSelect;
            Cursor cursor;
            int iCheck;

            try {

                StringBuffer sqlDirectInsert = new StringBuffer("");
                StringBuffer sqlDirectUpdate = new StringBuffer("");

                // Rows are keyed by community_seq together with community_type, so one community
                // can have one row for each type.
                sqlDirectInsert.append("INSERT INTO Community ( community_seq, community_name, community_image, community_type, desc, member_count, community_public ) VALUES( ?, ?, ?, ?, ?, ?, ? )");
                // The update leaves community_seq and community_type unchanged, because they form
                // the lookup key bound at positions 6 and 7.
                sqlDirectUpdate.append("UPDATE Community SET community_name=?, community_image=?, desc=?, member_count=?, community_public=? WHERE community_seq=? AND community_type=?");

                // One transaction covers the whole list, so an SQL exception on any entry rolls
                // back every entry written in this call.
                db.beginTransaction();

                SQLiteStatement stmtDirectInsert = db.compileStatement(sqlDirectInsert.toString());
                SQLiteStatement stmtDirectUpdate = db.compileStatement(sqlDirectUpdate.toString());

                for (int i = 0; i < communityList.size(); i++) {
                    sqlSelect = "";
                    StringBuffer sqlSelectSb = new StringBuffer("");
                    sqlSelectSb.append("select community_seq from Community where community_seq=? AND community_type=?");

                    sqlSelect = sqlSelectSb.toString();

                    // Entries without a community seq are skipped.
                    if (communityList.get(i).getCommunitySeq() != null) {
                        cursor = db.rawQuery(sqlSelect, new String[] { communityList.get(i).getCommunitySeq(), String.valueOf(type) });
                        iCheck = cursor.getCount();

                        if (iCheck == 0) {

                            stmtDirectInsert.bindString(1, communityList.get(i).getCommunitySeq());
                            stmtDirectInsert.bindString(2, communityList.get(i).getName() == null ? "" : communityList.get(i).getName());
                            stmtDirectInsert.bindString(3, communityList.get(i).getImageURL() == null ? "" : communityList.get(i).getImageURL());
                            stmtDirectInsert.bindString(4, type == null ? "" : type);
                            stmtDirectInsert.bindString(5, communityList.get(i).getCommunityDesc() == null ? "" : communityList.get(i).getCommunityDesc());
                            stmtDirectInsert.bindString(6, communityList.get(i).getMemberCount() == null ? "" : communityList.get(i).getMemberCount());
                            stmtDirectInsert.bindString(7, communityList.get(i).getPublicFlag() == null ? "" : communityList.get(i).getPublicFlag());
                            stmtDirectInsert.executeInsert();

                        } else {
                            stmtDirectUpdate.bindString(1, communityList.get(i).getName() == null ? "" : communityList.get(i).getName());
                            stmtDirectUpdate.bindString(2, communityList.get(i).getImageURL() == null ? "" : communityList.get(i).getImageURL());
                            stmtDirectUpdate.bindString(3, communityList.get(i).getCommunityDesc() == null ? "" : communityList.get(i).getCommunityDesc());
                            stmtDirectUpdate.bindString(4, communityList.get(i).getMemberCount() == null ? "" : communityList.get(i).getMemberCount());
                            stmtDirectUpdate.bindString(5, communityList.get(i).getPublicFlag() == null ? "" : communityList.get(i).getPublicFlag());
                            // The seq is non-null here because of the check above, so the ""
                            // fallback never applies.
                            stmtDirectUpdate.bindString(6, communityList.get(i).getCommunitySeq() == null ? "" : communityList.get(i).getCommunitySeq());
                            stmtDirectUpdate.bindString(7, type == null ? "" : type);
                            stmtDirectUpdate.executeInsert();
                        }
                        cursor.close();
                    }
                }

                // Reached only when every entry went through; otherwise endTransaction rolls back
                // the whole list.
                db.setTransactionSuccessful();
            } catch (SQLiteConstraintException se) {
                LogWrite.e("LocalDataWrite", "insertCommunity SQLiteConstraintException=" + se.getMessage());
            } catch (SQLiteException se) {
                LogWrite.e("LocalDataWrite", "insertCommunity SQLiteException=" + se.getMessage());
            } catch (SQLException e) {
                LogWrite.e("LocalDataWrite", "insertCommunity SQLException=" + e.getMessage());
            } finally {
                try {
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                    LogWrite.e("LocalDataWrite", "insertCommunity IllegalStateException=" + ie.getMessage());
                }
                db.close();
            }
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "insertCommunity SQLiteException=" + se.getMessage());
        }
    }

    /**
     * 해당 type의 Community를 삭제한다.
     */
    public void deleteCommunityList(String type) {
        try {
            SQLiteDatabase db = m_clsLocalComponent.getWritableDatabase();

            // Only rows of this type are removed; rows with the same seq under other types remain.
            db.execSQL("DELETE FROM Community WHERE community_type=?", new Object[] { String.valueOf(type) });

            db.close();

        } catch (SQLiteConstraintException se) {
            LogWrite.e("LocalDataWrite", "deleteCommunityList SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataWrite", "deleteCommunityList SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataWrite", "deleteCommunityList SQLException=" + e.getMessage());
        }
    }

    /**
     * 해당 type의 Community 목록을 새 목록으로 교체한다.
     */
    public void syncCommunityList(ArrayList<CommunityEntity> communityList, String type) {
        // The delete commits before insertCommunity opens its own transaction, so a failed insert
        // leaves this type with no rows.
        deleteCommunityList(type);
        // After the delete, every entry takes the insert path. The exception is a seq repeated in
        // the list, whose later copy updates the row the earlier copy just inserted.
        insertCommunity(communityList, type);
    }
}
