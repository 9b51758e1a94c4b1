/*
 * Defines the local SQLite schema and manages its lifecycle through Android's SQLiteOpenHelper:
 * onCreate builds eight tables in a new database, and onUpgrade drops all of them, clears
 * member-sync preferences and rebuilds them. A version change therefore discards every cached row
 * rather than migrating it. onFeedTableDelete drops a table by name on demand. The context kept by
 * the constructor is used only during upgrade to reach the preferences.
 */
package com.evladex.officetalk.datamanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evladex.officetalk.util.DisposablePreference;

public class LocalComponent extends SQLiteOpenHelper {

	/**
	 * The helper compares the version passed here with the one stored in the database file, and
	 * runs onCreate or onUpgrade on the first getWritableDatabase or getReadableDatabase call.
	 */
	public LocalComponent(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// Kept so onUpgrade can build a DisposablePreference.
		mContext = context;
	}

	/**
	 * Passing a higher value than the stored one makes onUpgrade wipe every table on existing
	 * installs.
	 */
	public static final int DATABASE_VERSION = 18;

	/* database & table name */
	public static final String DATABASE_NAME = "sns.db";
	
	/**
	 * Only the Alarm, ChatList and Chat statements are built from these constants; the other
	 * CREATE and DROP strings spell their table names literally, so a rename must change both
	 * places.
	 */
	public static final String DATABASE_TABLE_ACCOUNT = "Account";
	public static final String DATABASE_TABLE_FEED = "Feed";
	public static final String DATABASE_TABLE_FEEDINTYPE = "FeedInType";
	public static final String DATABASE_TABLE_MEMBER = "Member";
	public static final String DATABASE_TABLE_COMMUNITY = "Community";
	public static final String DATABASE_TABLE_ALARM = "Alarm";
	public static final String DATABASE_TABLE_CHATLIST = "ChatList";
	public static final String DATABASE_TABLE_CHAT = "Chat";

	/* table create */
	private static final String DATABASE_CREATE_ACCOUNT = "CREATE TABLE if not exists Account (email VARCHAR NOT NULL ,password VARCHAR NOT NULL ,company VARCHAR NOT NULL ,status CHAR, serverurl VARCHAR, serverport VARCHAR)";
	/**
	 * Every column marked NOT NULL without a default, from link_title through poll_total_count,
	 * must be supplied on insert, while reply_size falls back to 0; attachments are held in four
	 * fixed column groups.
	 */
	private static final String DATABASE_CREATE_FEED = "CREATE TABLE Feed (feed_id int PRIMARY KEY  NOT NULL, user_seq VARCHAR NOT NULL, user_id VARCHAR NOT NULL, user_name VARCHAR NOT NULL, content VARCHAR NOT NULL, image_url VARCHAR, isfile CHAR , attachfile1_id VARCHAR, attachfile1_name VARCHAR, attachfile1_url VARCHAR, attachfile1_size VARCHAR, attachfile1_type VARCHAR, attachfile2_id VARCHAR, attachfile2_name VARCHAR, attachfile2_url VARCHAR, attachfile2_size VARCHAR, attachfile2_type VARCHAR, attachfile3_id VARCHAR, attachfile3_name VARCHAR, attachfile3_url VARCHAR, attachfile3_size VARCHAR, attachfile3_type VARCHAR, attachfile4_id VARCHAR, attachfile4_name VARCHAR, attachfile4_url VARCHAR, attachfile4_size VARCHAR, attachfile4_type VARCHAR, liked_count CHAR, community_status CHAR, community_seq CHAR, community_name VARCHAR, reply_size VARCHAR NOT NULL  DEFAULT (0), createddatetime VARCHAR NOT NULL, link_title VARCHAR NOT NULL, link_url VARCHAR NOT NULL, link_image VARCHAR NOT NULL, device VARCHAR NOT NULL, time_display_type VARCHAR NOT NULL, ispoll VARCHAR NOT NULL, poll_title VARCHAR NOT NULL, poll_total_count VARCHAR NOT NULL )";
	/**
	 * There is no key here, so one feed_id can have several feed_type rows and duplicate pairs are
	 * not rejected.
	 */
	private static final String DATABASE_CREATE_FEEDINTYPE = "CREATE TABLE FeedInType (feed_id int NOT NULL, feed_type VARCHAR NOT NULL)";
	private static final String DATABASE_CREATE_MEMBER = "CREATE TABLE Member (seq VARCHAR NOT NULL, id VARCHAR NOT NULL, name VARCHAR NOT NULL, email VARCHAR NOT NULL, image VARCHAR NOT NULL, department VARCHAR NOT NULL, jobtitle VARCHAR NOT NULL,initialsound VARCHAR NOT NULL,self_intro VARCHAR NOT NULL)";
	private static final String DATABASE_CREATE_COMMUNITY = "CREATE TABLE Community (community_seq VARCHAR NOT NULL, community_name VARCHAR NOT NULL, community_image VARCHAR NOT NULL, community_type VARCHAR NOT NULL,desc VARCHAR,member_count VARCHAR,community_public VARCHAR )";
	/**
	 * Only alarmHistorySeq and time_display_type are required, and every value, including times
	 * and sequence numbers, is stored as VARCHAR.
	 */
	private static final String DATABASE_CREATE_ALARM = "CREATE TABLE " + DATABASE_TABLE_ALARM + " ("
            + "alarmConfirm VARCHAR, "
            + "alarmCreateTime VARCHAR, "
            + "alarmHistorySeq VARCHAR NOT NULL, "
            + "authoSeq VARCHAR, "
            + "communitySeq VARCHAR, "
            + "fromUserSeq VARCHAR, "
            + "fullPath VARCHAR, "
            + "msgText VARCHAR, "
            + "msgType VARCHAR, "
            + "toUserSeq VARCHAR, "
            + "typeValue VARCHAR, "
            + "communityName VARCHAR, "
            + "toUserName VARCHAR, "
            + "fromUserName VARCHAR, "
            + "authorUserName VARCHAR, "
            + "fromUserJobTitle VARCHAR, "
            + "time_display_type VARCHAR NOT NULL "

            + ")";

	/**
	 * cl_id is assigned by SQLite on insert; the tab before VARCHAR is ordinary whitespace to
	 * SQLite, and newmessagecount is the only integer column besides the key.
	 */
	private static final String DATABASE_CREATE_CHATLIST = "CREATE TABLE " + DATABASE_TABLE_CHATLIST + " ("
            + "cl_id integer not null primary key autoincrement, "
			+ "chattype VARCHAR NOT NULL, "
            + "chatseq VARCHAR NOT NULL, "
			+ "buddyname VARCHAR NOT NULL,"
            + "buddycombinename VARCHAR,"
            + "buddyimage\tVARCHAR,"
			+ "lastchatmessage VARCHAR,"
            + "lastchattime VARCHAR, "
            + "joinok VARCHAR, "
			+ "messageid VARCHAR, "
			+ "membercount VARCHAR, "
			+ "newmessagecount integer"
            + ")";

	/**
	 * c_id is assigned by SQLite on insert, buddyseq, buddyname and buddyimg are required, and
	 * upload progress and limits are kept as text.
	 */
	private static final String DATABASE_CREATE_CHAT = "CREATE TABLE " + DATABASE_TABLE_CHAT + " ("
            + "c_id integer not null primary key autoincrement, "
            + "buddyseq VARCHAR NOT NULL, "
			+ "buddyname VARCHAR NOT NULL,"
			+ "buddyimg VARCHAR NOT NULL,"
			+ "message VARCHAR,"
			+ "attachid\tVARCHAR,"
            + "attachname VARCHAR,"
			+ "attachthumnail VARCHAR,"
			+ "chattime VARCHAR, "
			+ "chatseq VARCHAR, "
			+ "chattype VARCHAR, "
			+ "type VARCHAR,"
			+ "transresult VARCHAR,"
			+ "messageid VARCHAR,"
			+ "cmid VARCHAR,"
            + "clientattpath VARCHAR,"
			+ "uploadmax VARCHAR,"
			+ "uploadProgress VARCHAR,"
			+ "confirm VARCHAR "
            + ")";

	/* table drop */
	private static final String DATABASE_TABLE_ACCOUNT_DROP = "DROP TABLE IF EXISTS Account";
	/**
	 * IF EXISTS lets onUpgrade run even when a table was never created or was already dropped.
	 */
	private static final String DATABASE_TABLE_FEED_DROP = "DROP TABLE IF EXISTS Feed";
	private static final String DATABASE_TABLE_FEEDINTYPE_DROP = "DROP TABLE IF EXISTS FeedInType";
	private static final String DATABASE_TABLE_MEMBER_DROP = "DROP TABLE IF EXISTS Member";
	private static final String DATABASE_TABLE_COMMUNITY_DROP = "DROP TABLE IF EXISTS Community";
	private static final String DATABASE_TABLE_ALARM_DROP = "DROP TABLE IF EXISTS Alarm";
	private static final String DATABASE_TABLE_CHATLIST_DROP = "DROP TABLE IF EXISTS ChatList";
    private static final String DATABASE_TABLE_CHAT_DROP = "DROP TABLE IF EXISTS Chat";


	/* context */
	private Context mContext;

	/**
	 * A null name is ignored; otherwise the name is concatenated straight into the SQL, so it must
	 * be a plain table name. Opening the writable database here can itself trigger onCreate or
	 * onUpgrade if the database is not yet open.
	 */
	public void onFeedTableDelete(String strFeedTableName) {
		if (strFeedTableName != null) {
			getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + strFeedTableName);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables have no foreign keys between them, so the creation order carries no
		// dependency.
		db.execSQL(DATABASE_CREATE_ACCOUNT);
		db.execSQL(DATABASE_CREATE_FEED);
		db.execSQL(DATABASE_CREATE_FEEDINTYPE);
		db.execSQL(DATABASE_CREATE_MEMBER);
		db.execSQL(DATABASE_CREATE_COMMUNITY);
		db.execSQL(DATABASE_CREATE_ALARM);
		db.execSQL(DATABASE_CREATE_CHATLIST);
        db.execSQL(DATABASE_CREATE_CHAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted, so every upgrade, whatever the step, is a
		// full reset.
		db.execSQL(DATABASE_TABLE_ACCOUNT_DROP);
		db.execSQL(DATABASE_TABLE_FEED_DROP);
		db.execSQL(DATABASE_TABLE_FEEDINTYPE_DROP);
		db.execSQL(DATABASE_TABLE_MEMBER_DROP);
		db.execSQL(DATABASE_TABLE_COMMUNITY_DROP);
		db.execSQL(DATABASE_TABLE_ALARM_DROP);
		db.execSQL(DATABASE_TABLE_CHATLIST_DROP);
        db.execSQL(DATABASE_TABLE_CHAT_DROP);
		// The stored member revision, sync flag and sync time are cleared together with the
		// dropped tables, so the saved sync state does not describe rows that no longer exist.
		DisposablePreference dp = new DisposablePreference(mContext, null);
		dp.setMemberRevision("");
		dp.setMemberSync(false);
		dp.setMemberSyncTime("");

		// Recreates all eight tables empty on the same handle, in the same state a new install
		// would have.
		onCreate(db);
	}

	@Override
	public void close() {
		super.close();
	}

}
