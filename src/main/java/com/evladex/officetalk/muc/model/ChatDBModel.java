/*
 * Keeps a local SQLite copy of the chat room list (table ChatList) and of each room's messages
 * (table Chat), and serves reads and writes over them for the chat screens. Rooms are keyed by the
 * pair chatseq and chattype, where "S" is a one-to-one chat keyed by the buddy's sequence and "M"
 * is a group room keyed by the room sequence. Server messages are matched by messageid, and
 * locally created ones by cmid. Each data method gets a fresh handle from the shared
 * LocalComponent, runs its SQL and closes that handle before returning. Multi-row writes run a
 * select-then-insert-or-update per item inside one transaction, and SQLite errors are logged and
 * turned into a false, null or zero result. A full server sync marks every room with joinok 'C',
 * upserts the server's rooms, then deletes the rooms still marked 'C' together with their
 * messages.
 */
package com.evladex.officetalk.muc.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.evladex.officetalk.datamanager.LocalComponent;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatListCItem;
import com.evladex.officetalk.muc.to.ChatListCTO;
import com.evladex.officetalk.muc.to.ChatListSItem;
import com.evladex.officetalk.muc.to.DirectServiceRecvTO;
import com.evladex.officetalk.util.LogWrite;

import java.util.ArrayList;

public class ChatDBModel {
    private static final String LOG_TAG = "ChatDBModel";

    /**
     * The one helper that every method asks for readable or writable handles. It is created in the
     * constructor and released only by destroy.
     */
    private LocalComponent mLocalComponent;

    public ChatDBModel(Context _context) {
        // Every query in this class goes to the database file named "sns.db" through this helper.
        // The null and the number are passed to LocalComponent as they are.
        mLocalComponent = new LocalComponent(_context, "sns.db", null, 18);
    }

    /**
     * Releases the helper created in the constructor. Per-call handles are already closed by the
     * method that opened them, so this is the only cleanup left.
     */
    public void destroy() {
        if(mLocalComponent != null) {
            mLocalComponent.close();
        }
    }

    /**
     * Returns every room, most recent first, as one ChatListCItem per ChatList row with all
     * columns read as strings. An empty table gives an empty ChatListCTO, and any SQLite error
     * gives null, so callers must check for null before iterating.
     */
    public ChatListCTO getChatList() {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        ChatListCTO clt = new ChatListCTO();
        try {
            StringBuffer sql = new StringBuffer("");
            // The column order here fixes the cursor indexes 0 to 10 used below. Inserting a
            // column in the middle of this list shifts every later getString index.
            sql.append("SELECT chattype, chatseq, buddyname, buddycombinename, buddyimage, lastchatmessage,  lastchattime, joinok, messageid, membercount, newmessagecount");
            sql.append(" FROM ChatList ORDER BY lastchattime DESC");

            db = mLocalComponent.getReadableDatabase();
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                ChatListCItem cli = new ChatListCItem();
                cli.setChatType(cursor.getString(0));
                cli.setChatSeq(cursor.getString(1));
                cli.setBuddyName(cursor.getString(2));
                cli.setBuddyCombineName(cursor.getString(3));
                cli.setBuddyImage(cursor.getString(4));
                cli.setLastChatMessage(cursor.getString(5));
                cli.setLastChatTime(cursor.getString(6));
                cli.setJoinOk(cursor.getString(7));
                cli.setMessageId(cursor.getString(8));
                cli.setMemberCount(cursor.getString(9));
                cli.setNewMessageCount(cursor.getString(10));
                clt.addChatItem(cli);
            }
            // Returning inside try still runs the finally block, so the cursor and handle are
            // closed before the list reaches the caller.
            return clt;
        } catch (SQLiteConstraintException se) {
            LogWrite.e(LOG_TAG, "getChatList SQLiteConstraintException=" + se.getMessage());
            return null;
        } catch (SQLiteException se) {
            LogWrite.e(LOG_TAG, "getChatList SQLiteException=" + se.getMessage());
            return null;
        } catch (SQLException e) {
            // This branch does not return inside the catch. It falls through to the null return
            // after the finally block, which gives the same result as the other branches.
            LogWrite.e(LOG_TAG, "getChatList SQLException="+e.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Wraps one item into a one-element list for the list overload. Because && binds tighter than
     * ||, the item is rejected only when it is null or when both roomSeq and buddySeq are null or
     * empty. For example, roomSeq "" with buddySeq "7" passes on to the list overload.
     */
    public boolean syncChatList(ChatListSItem item) {
        ArrayList<ChatListSItem> clil;
        boolean success = false;

        if(item == null || (null == item.getRoomSeq() || item.getRoomSeq().equals("")) && (null == item.getBuddySeq() || item.getBuddySeq().equals(""))) {
            success = false;
        } else {
            clil = new ArrayList<ChatListSItem>();
            clil.add(item);
            success = this.syncChatList(clil);
        }
        return success;
    }

    /**
     * Upserts each given room into ChatList inside a single transaction and returns false on a
     * null list or any SQLite error. An empty list commits nothing and returns true. Items whose
     * buddySeq and roomSeq are both null are skipped without affecting the result. Neither
     * statement touches newmessagecount, so syncing never changes unread counts.
     */
    public boolean syncChatList(ArrayList<ChatListSItem> chatListItemList) {
        boolean success = true;
        if(chatListItemList == null) {
            success = false;
        } else {
            SQLiteDatabase db = null;
            try {
                ChatListSItem chatListItem;
                // These are declared outside the loop but both branches below assign all four each
                // pass, so no value carries over from one item to the next.
                String chatSeq = "";
                String chatType = "";
                String memberName = "";
                String tmpMsg = "";
                db = mLocalComponent.getWritableDatabase();
                StringBuffer sqlSelect;
                StringBuffer sqlChatListInsert;
                StringBuffer sqlChatListUpdate;
                Cursor cursor;

                try {
                    sqlChatListInsert = new StringBuffer("");
                    sqlChatListUpdate = new StringBuffer("");

                    sqlChatListInsert.append("INSERT INTO ChatList ( chattype, chatseq, buddyname, buddycombinename, buddyimage, lastchatmessage, lastchattime, joinok, messageid, membercount)");
                    sqlChatListInsert.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                    sqlChatListUpdate.append("UPDATE ChatList SET buddyname=?, buddycombinename=?, buddyimage=?, lastchatmessage=?,  lastchattime=?, joinok=?, membercount=?, messageid=? ");
                    sqlChatListUpdate.append("WHERE chatseq=? and chattype=? ");

                    // One transaction covers the whole list. setTransactionSuccessful is reached
                    // only after the last item, so a failure on any item rolls back every item of
                    // this call.
                    db.beginTransaction();

                    // Each statement is compiled once and rebound per item. Every placeholder is
                    // bound on every pass, so no value from a previous item survives into the next
                    // execution.
                    SQLiteStatement stmtChatListInsert = db.compileStatement(sqlChatListInsert.toString());
                    SQLiteStatement stmtChatListUpdate = db.compileStatement(sqlChatListUpdate.toString());

                    for (ChatListSItem chatListSItem : chatListItemList) {
                        chatListItem = chatListSItem;
                        sqlSelect = new StringBuffer("");

                        //친구 구분
                        if (null != chatListItem.getBuddySeq() || null != chatListItem.getRoomSeq()) {
                            // A non-empty buddySeq other than "0" makes this a one-to-one room
                            // named after the buddy. Otherwise the room sequence and member names
                            // are used. Example: buddySeq "0", roomSeq "42" gives chatSeq "42"
                            // with type "M".
                            if (null != chatListItem.getBuddySeq() && !chatListItem.getBuddySeq().equals("") && !chatListItem.getBuddySeq().equals("0")) {
                                chatSeq = chatListItem.getBuddySeq();
                                chatType = "S";
                                memberName = chatListItem.getBuddyName();
                            } else {
                                chatSeq = chatListItem.getRoomSeq();
                                chatType = "M";
                                memberName = chatListItem.getMemberNames();
                            }

                            // The list preview falls back to the attachment name when the message
                            // text is null or empty. For example, message "" with attName
                            // "photo.jpg" stores "photo.jpg" as lastchatmessage.
                            if (null != chatListItem.getMessage() && !chatListItem.getMessage().equals("")) {
                                tmpMsg = chatListItem.getMessage();
                            } else {
                                tmpMsg = chatListItem.getAttName();
                            }

                            sqlSelect.append("SELECT chatseq FROM ChatList WHERE chatseq=? ");
                            sqlSelect.append(" and chattype=?");
                            // The row count decides insert versus update. Zero rows means the room
                            // is new, and any other count updates every row matching the pair.
                            cursor = db.rawQuery(sqlSelect.toString(), new String[]{chatSeq, chatType});
                            int iCheck = cursor.getCount();
                            cursor.close();

                            //아이템이 없으면 데이터를 추가한다.
                            if (0 == iCheck) {
                                stmtChatListInsert.bindString(1, chatType);
                                stmtChatListInsert.bindString(2, chatSeq);
                                // Nullable values are mapped to "" because
                                // SQLiteStatement.bindString rejects a null argument.
                                stmtChatListInsert.bindString(3, (memberName == null) ? "" : memberName);
                                stmtChatListInsert.bindString(4, (chatListItem.getCombineName() == null) ? "" : chatListItem.getCombineName());
                                stmtChatListInsert.bindString(5, (chatListItem.getUserImage() == null) ? "" : chatListItem.getUserImage());
                                stmtChatListInsert.bindString(6, (tmpMsg == null) ? "" : tmpMsg);
                                stmtChatListInsert.bindString(7, (chatListItem.getCreateTime() == null) ? "" : chatListItem.getCreateTime());
                                stmtChatListInsert.bindString(8, (chatListItem.getJoinOK() == null) ? "" : chatListItem.getJoinOK());
                                stmtChatListInsert.bindString(9, (chatListItem.getMessageId() == null) ? "" : chatListItem.getMessageId());
                                stmtChatListInsert.bindString(10, (chatListItem.getMemberCount() == null) ? "" : chatListItem.getMemberCount());
                                stmtChatListInsert.executeInsert();
                            } else {

                                stmtChatListUpdate.bindString(1, (memberName == null) ? "" : memberName);
                                stmtChatListUpdate.bindString(2, (chatListItem.getCombineName() == null) ? "" : chatListItem.getCombineName());
                                stmtChatListUpdate.bindString(3, (chatListItem.getUserImage() == null) ? "" : chatListItem.getUserImage());
                                stmtChatListUpdate.bindString(4, (tmpMsg == null) ? "" : tmpMsg);
                                stmtChatListUpdate.bindString(5, (chatListItem.getCreateTime() == null) ? "" : chatListItem.getCreateTime());
                                stmtChatListUpdate.bindString(6, (chatListItem.getJoinOK() == null) ? "" : chatListItem.getJoinOK());
                                stmtChatListUpdate.bindString(7, (chatListItem.getMemberCount() == null) ? "" : chatListItem.getMemberCount());
                                stmtChatListUpdate.bindString(8, (chatListItem.getMessageId() == null) ? "" : chatListItem.getMessageId());

                                // The WHERE placeholders come last, after the eight SET values,
                                // matching their order in the UPDATE text.
                                stmtChatListUpdate.bindString(9, chatSeq);
                                stmtChatListUpdate.bindString(10, chatType);
                                stmtChatListUpdate.executeInsert();
                            }
                        }
                    }

                    // Marks the transaction for commit and ends it here, so the finally block
                    // finds no open transaction on the success path.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (SQLiteConstraintException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatList SQLiteConstraintException=" + se.getMessage());
                } catch (SQLiteException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatList SQLiteException=" + se.getMessage());
                } catch (SQLException e) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatList SQLException="+e.getMessage());
                }
            } catch (SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "syncChatList SQLiteException=" + se.getMessage());
            } finally {
                if (db != null) {
                    // On the error path the transaction is still open. Ending it without the
                    // success mark rolls back every row written in this call before the handle is
                    // closed.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
        return success;
    }

    /**
     * Makes ChatList match the server's full room list. Every row is first marked with joinok 'C'.
     * Each server room is then inserted or updated with its own joinok, and after commit
     * deletedChatHistory drops the rows still marked 'C' along with their messages. Example: local
     * rooms A and B with server list A and C leaves A updated, C inserted, and B with its messages
     * deleted. An empty list therefore removes every room and its messages and still returns true.
     */
    public boolean syncChatListToServerData(ArrayList<ChatListSItem> chatListItemList) {
        boolean success = true;
        if(chatListItemList == null) {
            success = false;
        } else {
            SQLiteDatabase db = null;
            String chatSeq = "";
            String chatType = "";
            String memberName = "";
            String tmpMsg = "";

            try {
                db = mLocalComponent.getWritableDatabase();
                StringBuffer sqlSelect;
                StringBuffer sqlChatListInsert;
                StringBuffer sqlChatListUpdate;
                Cursor cursor;
                try {
                    sqlChatListInsert = new StringBuffer("");
                    sqlChatListUpdate = new StringBuffer("");

                    sqlChatListInsert.append("INSERT INTO ChatList ( chattype, chatseq, buddyname, buddycombinename, buddyimage, lastchatmessage, lastchattime, joinok, messageid, membercount)");
                    sqlChatListInsert.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                    sqlChatListUpdate.append("UPDATE ChatList SET buddyname=?, buddycombinename=?, buddyimage=?, lastchatmessage=?,  lastchattime=?, joinok=?, membercount=?, messageid=? ");
                    sqlChatListUpdate.append("WHERE chatseq=? and chattype=? ");

                    // The 'C' marking and all upserts share this transaction. A failure rolls back
                    // the marking too, so no room is lost when the sync itself fails.
                    db.beginTransaction();

                    SQLiteStatement stmtChatListInsert = db.compileStatement(sqlChatListInsert.toString());
                    SQLiteStatement stmtChatListUpdate = db.compileStatement(sqlChatListUpdate.toString());

                    // 서버 목록에 없는 채팅방은 'C'로 남아 이후 삭제된다
                    db.execSQL("UPDATE ChatList SET joinok='C' ");

                    for (ChatListSItem chatListSItem : chatListItemList) {
                        sqlSelect = new StringBuffer("");

                        //친구 구분
                        if (null != chatListSItem.getBuddySeq() || null != chatListSItem.getRoomSeq()) {
                            // Uses the same room classification as syncChatList: a usable buddySeq
                            // gives type "S", otherwise the room sequence gives type "M".
                            if (null != chatListSItem.getBuddySeq() && !chatListSItem.getBuddySeq().equals("") && !chatListSItem.getBuddySeq().equals("0")) {
                                chatSeq = chatListSItem.getBuddySeq();
                                chatType = "S";
                                memberName = chatListSItem.getBuddyName();
                            } else {
                                chatSeq = chatListSItem.getRoomSeq();
                                chatType = "M";
                                memberName = chatListSItem.getMemberNames();
                            }

                            if (null != chatListSItem.getMessage() && !chatListSItem.getMessage().equals("")) {
                                tmpMsg = chatListSItem.getMessage();
                            } else {
                                tmpMsg = chatListSItem.getAttName();
                            }

                            sqlSelect.append("SELECT chatseq FROM ChatList WHERE chatseq=?");
                            sqlSelect.append(" and chattype=?");
                            cursor = db.rawQuery(sqlSelect.toString(), new String[]{chatSeq, chatType});
                            int iCheck = cursor.getCount();
                            cursor.close();

                            if (0 == iCheck) {
                                stmtChatListInsert.bindString(1, chatType);
                                stmtChatListInsert.bindString(2, chatSeq);
                                stmtChatListInsert.bindString(3, (memberName == null) ? "" : memberName);
                                stmtChatListInsert.bindString(4, (chatListSItem.getCombineName() == null) ? "" : chatListSItem.getCombineName());
                                stmtChatListInsert.bindString(5, (chatListSItem.getUserImage() == null) ? "" : chatListSItem.getUserImage());
                                stmtChatListInsert.bindString(6, (tmpMsg == null) ? "" : tmpMsg);
                                stmtChatListInsert.bindString(7, (chatListSItem.getCreateTime() == null) ? "" : chatListSItem.getCreateTime());
                                // The server's joinok replaces the 'C' mark set above. A null
                                // joinok is bound as "", which also clears the mark, so that room
                                // survives the cleanup.
                                stmtChatListInsert.bindString(8, (chatListSItem.getJoinOK() == null) ? "" : chatListSItem.getJoinOK());
                                stmtChatListInsert.bindString(9, (chatListSItem.getMessageId() == null) ? "" : chatListSItem.getMessageId());
                                stmtChatListInsert.bindString(10, (chatListSItem.getMemberCount() == null) ? "" : chatListSItem.getMemberCount());
                                stmtChatListInsert.executeInsert();
                            } else {
                                stmtChatListUpdate.bindString(1, (memberName == null) ? "" : memberName);
                                stmtChatListUpdate.bindString(2, (chatListSItem.getCombineName() == null) ? "" : chatListSItem.getCombineName());
                                stmtChatListUpdate.bindString(3, (chatListSItem.getUserImage() == null) ? "" : chatListSItem.getUserImage());
                                stmtChatListUpdate.bindString(4, (tmpMsg == null) ? "" : tmpMsg);
                                stmtChatListUpdate.bindString(5, (chatListSItem.getCreateTime() == null) ? "" : chatListSItem.getCreateTime());
                                stmtChatListUpdate.bindString(6, (chatListSItem.getJoinOK() == null) ? "" : chatListSItem.getJoinOK());
                                stmtChatListUpdate.bindString(7, (chatListSItem.getMemberCount() == null) ? "" : chatListSItem.getMemberCount());
                                stmtChatListUpdate.bindString(8, (chatListSItem.getMessageId() == null) ? "" : chatListSItem.getMessageId());
                                stmtChatListUpdate.bindString(9, chatSeq);
                                stmtChatListUpdate.bindString(10, chatType);
                                stmtChatListUpdate.executeInsert();
                            }
                        }
                    }

                    // The upserts are committed before the cleanup runs, so rows written here
                    // persist even if deleting the stale rooms fails. deletedChatHistory catches
                    // its own errors and never changes the returned value.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    deletedChatHistory(db);

                } catch (SQLiteConstraintException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatListToServerData SQLiteConstraintException=" + se.getMessage());
                } catch (SQLiteException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatListToServerData SQLiteException=" + se.getMessage());
                } catch (SQLException e) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatListToServerData SQLException="+e.getMessage());
                }
            } catch (SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "syncChatListToServerData SQLiteException=" + se.getMessage());
            } finally {
                if (db != null) {
                    // isOpen is tested before inTransaction because deletedChatHistory closes a
                    // handle in its own finally block, which can leave this one already closed by
                    // the time this block runs.
                    if (db.isOpen() && db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
        return success;
    }

    /**
     * Removes rooms still marked joinok 'C' and their messages. The passed handle is replaced by a
     * new writable one, which this method closes itself. The Chat rows are deleted first, while
     * the ChatList rows are still there to supply the keys. Each delete runs on its own without a
     * transaction. All exceptions are caught and only logged, so callers never see a failure.
     */
    public void deletedChatHistory(SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            db = mLocalComponent.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM ChatList WHERE joinok='C' ", null);
            while (cursor.moveToNext()) {
                // Reads by position from SELECT *, so this relies on ChatList's column order
                // having chattype at index 1 and chatseq at index 2.
                String chatType = cursor.getString(1);
                String chatSeq = cursor.getString(2);
                String sql = "DELETE FROM Chat WHERE chatseq=? AND chattype=?";
                db.execSQL(sql, new Object[]{chatSeq, chatType});
            }
            db.execSQL("DELETE FROM ChatList WHERE joinok='C' ");
        } catch (Exception e) {
            LogWrite.e(LOG_TAG, "deletedChatHistory SQLiteException="+e.getMessage());
        } finally {
            if(db != null) {
                db.close();
            }
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Records the latest message for a room and marks it joined (joinok "1"). An existing row gets
     * a new message, time and message id. A missing row is inserted with placeholder names and
     * newMessageCount 0, and without a message id. A null chi raises NullPointerException inside
     * the try, which is caught, so the call returns false.
     */
    public boolean updateChatListRecentMessage(ChatHistoryItem chi, String chatSeq, String chatType) {
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            StringBuffer sqlSelect;
            Cursor cursor;
            db = mLocalComponent.getWritableDatabase();
            sqlSelect = new StringBuffer("");
            sqlSelect.append("SELECT chatseq FROM ChatList WHERE chatseq=? and chattype=?");
            cursor = db.rawQuery(sqlSelect.toString(), new String[]{String.valueOf(chatSeq), String.valueOf(chatType)});
            int iCheck = cursor.getCount();
            cursor.close();
            // The transaction starts after the existence check, so only the insert or update runs
            // inside it.
            db.beginTransaction();

            SQLiteStatement stmtInsert;
            if (0 < iCheck) {
                SQLiteStatement stmtUpdate = db.compileStatement("UPDATE ChatList SET  lastchatmessage=?, lastchattime=?, messageid=?, joinok=? WHERE chatseq=? and chattype=?");
                stmtUpdate.bindString(1, (chi.getMessage() == null) ? "" : chi.getMessage());
                stmtUpdate.bindString(2, (chi.getCreatedTime() == null) ? "" : chi.getCreatedTime());
                stmtUpdate.bindString(3, (chi.getMessageId() == null) ? "" : chi.getMessageId());
                stmtUpdate.bindString(4, "1");
                stmtUpdate.bindString(5, chatSeq);
                stmtUpdate.bindString(6, chatType);
                stmtUpdate.executeInsert();
            } else {
                stmtInsert = db.compileStatement("INSERT INTO ChatList (chattype, chatseq, buddyname, buddycombinename, buddyimage, lastchatmessage, lastchattime,joinok, newMessageCount)  values ( ?, ?, ?, ?, ?, ?, ?, ?, ? )");
                stmtInsert.bindString(1, chatType);
                stmtInsert.bindString(2, chatSeq);
                // Single-space placeholders stand in for the names and image. A later syncChatList
                // update overwrites these columns with the server values.
                stmtInsert.bindString(3, " ");
                stmtInsert.bindString(4, " ");
                stmtInsert.bindString(5, " ");
                stmtInsert.bindString(6, (chi.getMessage() == null) ? "" : chi.getMessage());
                stmtInsert.bindString(7, (chi.getCreatedTime() == null) ? "" : chi.getCreatedTime());
                stmtInsert.bindString(8, "1");
                // The unread count starts at zero here. Counting unread messages is done by
                // updateChatListNewMessage, not by this method.
                stmtInsert.bindLong(9, 0);
                stmtInsert.executeInsert();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteConstraintException se) {
            result = false;
            LogWrite.e(LOG_TAG, "updateChatListRecentMessage SQLiteConstraintException="+se.getMessage());
        } catch (SQLiteException se) {
            result = false;
            LogWrite.e(LOG_TAG, "updateChatListRecentMessage SQLiteException="+se.getMessage());
        } catch (SQLException e) {
            result = false;
            LogWrite.e(LOG_TAG, "updateChatListRecentMessage SQLException="+e.getMessage());
        } catch (NullPointerException ne) {
            result = false;
            LogWrite.e(LOG_TAG, "updateChatListRecentMessage NullPointerException="+ne.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return result;
    }

    /**
     * Marks a room as left by setting joinok to '0' while keeping the row and its messages.
     * updateChatListRecentMessage sets it back to "1". The result is true even when no row
     * matches. SQLite column names are case-insensitive, so joinOk here is the same column as
     * joinok elsewhere.
     */
    public boolean leaveChatList(String chatSeq, String chatType){
        boolean result = true;
        SQLiteDatabase db = null;

        if(null == chatSeq || null == chatType){
            result = false;
        }else{
            try {
                String sql = "UPDATE ChatList " + " SET joinOk='0' WHERE chatseq=? and chattype=?";
                db = mLocalComponent.getWritableDatabase();
                db.execSQL(sql, new Object[]{chatSeq, chatType});

            } catch(SQLiteConstraintException se){
                result = false;
                LogWrite.e(LOG_TAG, "leaveChatList SQLiteConstraintException="+se.getMessage());
            } catch (SQLiteException se) {
                result = false;
                LogWrite.e(LOG_TAG, "leaveChatList SQLiteException="+se.getMessage());
            } catch (SQLException e) {
                result = false;
                LogWrite.e(LOG_TAG, "leaveChatList SQLException="+e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * Deletes only the room row. Its messages in Chat stay until deleteChatHistory is called for
     * the same pair. A null argument is bound as SQL NULL, which equals no row, so the call
     * deletes nothing and still returns true.
     */
    public boolean deleteChatList(String chatSeq, String chatType) {
        boolean result = true;
        SQLiteDatabase db = null;

        try {
            String sql = "DELETE FROM ChatList " + " WHERE chatseq=? and chattype=?";
            db = mLocalComponent.getWritableDatabase();
            db.execSQL(sql, new Object[]{chatSeq, chatType});

        } catch(SQLiteConstraintException se){
            result = false;
            LogWrite.e(LOG_TAG, "deleteChatList SQLiteConstraintException="+se.getMessage());
        } catch (SQLiteException se) {
            result = false;
            LogWrite.e(LOG_TAG, "deleteChatList SQLiteException="+se.getMessage());
        } catch (SQLException e) {
            result = false;
            LogWrite.e(LOG_TAG, "deleteChatList SQLException="+e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }
    /**
     * Loads up to 1000 of a room's messages, newest first, and returns null on a SQLite error or
     * an empty ChatHistoryTO when there are none. Upload sizes are stored as text and converted
     * back to int here.
     */
    public ChatHistoryTO getChatHistory(String chatSeq, String chatType) {
        SQLiteDatabase db = null;
        ChatHistoryTO cht = new ChatHistoryTO();
        try {
            String sql = "SELECT buddyseq, buddyname, buddyimg, message, attachid, attachname, chattime, type, transresult, messageid, cmid, clientattpath, uploadmax, uploadprogress, attachthumnail, confirm FROM Chat" +
                    " WHERE chatseq = ?" + " and chattype = ? ORDER BY chattime DESC LIMIT 1000";
            db = mLocalComponent.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(chatSeq), String.valueOf(chatType)});
            while (cursor.moveToNext()) {
                ChatHistoryItem chi = new ChatHistoryItem();
                chi.setSendUserSeq(cursor.getString(0));
                chi.setSendUserName(cursor.getString(1));
                chi.setUserImage(cursor.getString(2));
                chi.setMessage(cursor.getString(3));
                chi.setAttId(cursor.getString(4));
                chi.setAttName(cursor.getString(5));
                chi.setCreatedTime(cursor.getString(6));
                chi.setMessageType(cursor.getString(7));
                chi.setSendState(cursor.getString(8));
                chi.setMessageId(cursor.getString(9));
                chi.setCmid(cursor.getString(10));
                chi.setClientAttPath(cursor.getString(11));

                // uploadmax and uploadprogress are written as decimal strings by updateChatHistory
                // and updateChatHistoryUploadStatus. Null or "" reads as 0, and for example "512"
                // becomes 512.
                if (cursor.getString(12) != null && !cursor.getString(12).equals("")) {
                    chi.setUploadMax(Integer.valueOf(cursor.getString(12)));
                } else {
                    chi.setUploadMax(0);
                }

                if (cursor.getString(13) != null && !cursor.getString(13).equals("")) {
                    chi.setUploadProgress(Integer.valueOf(cursor.getString(13)));
                } else {
                    chi.setUploadProgress(0);
                }

                chi.setThumnailPath(cursor.getString(14));
                chi.setReaded(cursor.getString(15));
                cht.addChatHistoryItem(chi);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteConstraintException se) {
            LogWrite.e(LOG_TAG, "getChatHistory SQLiteConstraintException="+se.getMessage());
            return null;
        }
        catch (SQLiteException se) {
            LogWrite.e(LOG_TAG, "getChatHistory SQLiteException="+se.getMessage());
            return null;
        }
        catch (SQLException e) {
            LogWrite.e(LOG_TAG, "getChatHistory SQLException="+e.getMessage());
            return null;
        }
        finally {
            if(db != null) {
                db.close();
            }
        }

        return cht;
    }

    public boolean syncChatHistory(ChatHistoryTO cht, String chatSeq, String chatType) {
        // A null transfer object gives false without opening the database. Otherwise its item list
        // goes to the list overload.
        return (cht == null) ? false : syncChatHistory(cht.getChatHistoryItem(), chatSeq, chatType);
    }

    /**
     * Wraps a single message into a one-element list. A null item returns false without touching
     * the database.
     */
    public boolean syncChatHistory(ChatHistoryItem item, String chatSeq, String chatType) {
        ArrayList<ChatHistoryItem> chil;
        boolean success = false;

        if(item == null) {
            success = false;
        } else {
            chil = new ArrayList<ChatHistoryItem>();
            chil.add(item);
            success = this.syncChatHistory(chil, chatSeq, chatType);
        }
        return success;
    }



    /**
     * Upserts server-side messages for one room, matching on messageid, inside one transaction. A
     * null list, or a null or empty chatSeq, returns false before any database work, while
     * chatType is not checked. Items without a messageid are skipped because they cannot be
     * matched.
     */
    public boolean syncChatHistory(ArrayList<ChatHistoryItem> chatHistoryItemList, String chatSeq, String chatType) {
        boolean success = true;
        if(chatHistoryItemList == null || chatSeq == null) {
            success = false;
        } else if(chatSeq.equals("")) {
            success = false;
        } else {
            SQLiteDatabase db = null;
            try {
                db = mLocalComponent.getWritableDatabase();
                StringBuffer sqlSelect;
                StringBuffer sqlChatHistoryInsert;
                StringBuffer sqlChatHistoryUpdate;
                Cursor cursor;


                try {
                    sqlChatHistoryInsert = new StringBuffer("");
                    sqlChatHistoryUpdate = new StringBuffer("");

                    sqlChatHistoryInsert.append("INSERT INTO Chat ( buddyseq, buddyname, buddyimg, message,");
                    sqlChatHistoryInsert.append(" attachid, attachname, chattime, chatseq, type, transresult,");
                    sqlChatHistoryInsert.append(" messageid, chattype, attachthumnail, confirm)");
                    sqlChatHistoryInsert.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                    // The update rewrites sender, content, time, room, type, state and confirm but
                    // leaves cmid, clientattpath, uploadmax, uploadprogress and chattype alone.
                    // Locally tracked upload data survives a server resync this way.
                    sqlChatHistoryUpdate.append("UPDATE Chat SET buddyseq=?, buddyname=?, buddyimg=?, message=?,");
                    sqlChatHistoryUpdate.append(" attachid=?, attachname=?, chattime=?, chatseq=?, type=?, transresult=?, attachthumnail=?, confirm=?");
                    // Matching uses messageid alone, not the room. A messageid found under another
                    // chatseq is moved to this room by the chatseq=? assignment.
                    sqlChatHistoryUpdate.append(" where messageid=? ");

                    db.beginTransaction();

                    SQLiteStatement stmtChatHistoryInsert = db.compileStatement(sqlChatHistoryInsert.toString());
                    SQLiteStatement stmtChatHistoryUpdate = db.compileStatement(sqlChatHistoryUpdate.toString());

                    for (ChatHistoryItem chatHistoryItem : chatHistoryItemList) {

                        sqlSelect = new StringBuffer("");

                        if (chatHistoryItem.getMessageId() != null) {
                            sqlSelect.append("SELECT messageid FROM Chat WHERE messageid=?");
                            // Any matching row sends the item to the update. Zero rows inserts a
                            // new one without a cmid, which is the key deleteChatHistoryItem and
                            // updateChatHistory use.
                            cursor = db.rawQuery(sqlSelect.toString(), new String[]{chatHistoryItem.getMessageId()});
                            int iCheck = cursor.getCount();

                            cursor.close();
                            if (0 == iCheck) {
                                stmtChatHistoryInsert.bindString(1, (chatHistoryItem.getSendUserSeq() == null) ? "" : chatHistoryItem.getSendUserSeq());
                                stmtChatHistoryInsert.bindString(2, (chatHistoryItem.getSendUserName() == null) ? "" : chatHistoryItem.getSendUserName());
                                stmtChatHistoryInsert.bindString(3, (chatHistoryItem.getUserImage() == null) ? "" : chatHistoryItem.getUserImage());
                                stmtChatHistoryInsert.bindString(4, (chatHistoryItem.getMessage() == null) ? "" : chatHistoryItem.getMessage());
                                stmtChatHistoryInsert.bindString(5, (chatHistoryItem.getAttId() == null) ? "" : chatHistoryItem.getAttId());
                                stmtChatHistoryInsert.bindString(6, (chatHistoryItem.getAttName() == null) ? "" : chatHistoryItem.getAttName());
                                stmtChatHistoryInsert.bindString(7, (chatHistoryItem.getCreatedTime() == null) ? "" : chatHistoryItem.getCreatedTime());
                                stmtChatHistoryInsert.bindString(8, chatSeq);
                                stmtChatHistoryInsert.bindString(9, (chatHistoryItem.getMessageType() == null) ? "" : chatHistoryItem.getMessageType());
                                // Messages written by this sync always get transresult "S",
                                // whatever state the item carries.
                                stmtChatHistoryInsert.bindString(10, "S");
                                stmtChatHistoryInsert.bindString(11, (chatHistoryItem.getMessageId() == null) ? "" : chatHistoryItem.getMessageId());
                                stmtChatHistoryInsert.bindString(12, chatType);
                                stmtChatHistoryInsert.bindString(13, (chatHistoryItem.getThumnailPath() == null) ? "" : chatHistoryItem.getThumnailPath());
                                //안읽은 메시지
                                stmtChatHistoryInsert.bindString(14, (chatHistoryItem.getReaded() == null) ? "0" : chatHistoryItem.getReaded());
                                stmtChatHistoryInsert.executeInsert();
                            } else {
                                stmtChatHistoryUpdate.bindString(1, (chatHistoryItem.getSendUserSeq() == null) ? "" : chatHistoryItem.getSendUserSeq());
                                stmtChatHistoryUpdate.bindString(2, (chatHistoryItem.getSendUserName() == null) ? "" : chatHistoryItem.getSendUserName());
                                stmtChatHistoryUpdate.bindString(3, (chatHistoryItem.getUserImage() == null) ? "" : chatHistoryItem.getUserImage());
                                stmtChatHistoryUpdate.bindString(4, (chatHistoryItem.getMessage() == null) ? "" : chatHistoryItem.getMessage());
                                stmtChatHistoryUpdate.bindString(5, (chatHistoryItem.getAttId() == null) ? "" : chatHistoryItem.getAttId());
                                stmtChatHistoryUpdate.bindString(6, (chatHistoryItem.getAttName() == null) ? "" : chatHistoryItem.getAttName());
                                stmtChatHistoryUpdate.bindString(7, (chatHistoryItem.getCreatedTime() == null) ? "" : chatHistoryItem.getCreatedTime());
                                stmtChatHistoryUpdate.bindString(8, chatSeq);
                                stmtChatHistoryUpdate.bindString(9, (chatHistoryItem.getMessageType() == null) ? "" : chatHistoryItem.getMessageType());
                                stmtChatHistoryUpdate.bindString(10, "S");
                                stmtChatHistoryUpdate.bindString(11, (chatHistoryItem.getThumnailPath() == null) ? "" : chatHistoryItem.getThumnailPath());
                                //안읽은 메시지
                                stmtChatHistoryUpdate.bindString(12, (chatHistoryItem.getReaded() == null) ? "0" : chatHistoryItem.getReaded());
                                stmtChatHistoryUpdate.bindString(13, (chatHistoryItem.getMessageId() == null) ? "" : chatHistoryItem.getMessageId());
                                stmtChatHistoryUpdate.executeInsert();
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (SQLiteConstraintException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatHistory SQLiteConstraintException="+se.getMessage());
                } catch (SQLiteException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatHistory SQLiteException="+se.getMessage());
                } catch (SQLException e) {
                    success = false;
                    LogWrite.e(LOG_TAG, "syncChatHistory SQLException="+e.getMessage());
                }
            } catch (SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "syncChatHistory SQLiteException="+se.getMessage());
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }
        return success;
    }

    /**
     * Saves one locally tracked message, keyed by cmid. It updates the row with that cmid if one
     * exists and inserts it otherwise, and returns false for a null argument, a null or empty
     * chatSeq, or a SQLite error.
     */
    public boolean updateChatHistory(ChatHistoryItem chi, String chatSeq, String chatType) {
        boolean result = true;

        if(chi == null || chatSeq == null || chatType == null) {
            result = false;
        } else if(chatSeq.equals("")) {
            result = false;
        } else {
            SQLiteDatabase db = null;
            try {
                db = mLocalComponent.getWritableDatabase();
                String sqlSelect;
                StringBuffer sqlChatHistoryUpdate;
                Cursor cursor;

                try {
                    // When a message is reported in state "S" with a server id, any row already
                    // holding that messageid is removed first. This covers a copy inserted by
                    // syncChatHistory, which has no cmid. Example: a synced row with messageid
                    // "m9" and a local row with cmid "c3" now confirmed as "m9" leaves one row,
                    // "c3" carrying "m9". This delete runs before the transaction, so it stays
                    // even if the later write fails.
                    if(null != chi.getSendState()){
                        if (chi.getSendState().equals("S") && chi.getMessageId() != null) {
                            String sql = "DELETE FROM Chat WHERE messageid=?";
                            db.execSQL(sql, new Object[]{chi.getMessageId()});
                        }
                    }
                    sqlSelect = "SELECT cmid FROM Chat WHERE cmid=?";
                    cursor = db.rawQuery(sqlSelect, new String[]{String.valueOf(chi.getCmid())});
                    int iCheck = cursor.getCount();
                    cursor.close();

                    // The transaction wraps only the single update or insert chosen by the cmid
                    // count above.
                    db.beginTransaction();

                    if (iCheck > 0) {
                        sqlChatHistoryUpdate = new StringBuffer("");

                        // This update, unlike the one in syncChatHistory, also writes messageid
                        // and the upload sizes. It leaves cmid, clientattpath and chattype
                        // unchanged.
                        sqlChatHistoryUpdate.append("UPDATE Chat SET buddyseq=?, buddyname=?, buddyimg=?, message=?,");
                        sqlChatHistoryUpdate.append("  attachid=?, attachname=?, chattime=?, chatseq=?, type=?, transresult=?, messageid=?,");
                        sqlChatHistoryUpdate.append("uploadmax=?, uploadprogress=?, attachthumnail=?, confirm=?");
                        sqlChatHistoryUpdate.append(" where cmid=? ");

                        SQLiteStatement stmtChatHistoryUpdate = db.compileStatement(sqlChatHistoryUpdate.toString());
                        stmtChatHistoryUpdate.bindString(1, (chi.getSendUserSeq() == null) ? "" : chi.getSendUserSeq());
                        stmtChatHistoryUpdate.bindString(2, (chi.getSendUserName() == null) ? "" : chi.getSendUserName());
                        stmtChatHistoryUpdate.bindString(3, (chi.getUserImage() == null) ? "" : chi.getUserImage());
                        stmtChatHistoryUpdate.bindString(4, (chi.getMessage() == null) ? "" : chi.getMessage());
                        stmtChatHistoryUpdate.bindString(5, (chi.getAttId() == null) ? "" : chi.getAttId());
                        stmtChatHistoryUpdate.bindString(6, (chi.getAttName() == null) ? "" : chi.getAttName());
                        stmtChatHistoryUpdate.bindString(7, (chi.getCreatedTime() == null) ? "" : chi.getCreatedTime());
                        stmtChatHistoryUpdate.bindString(8, chatSeq);
                        stmtChatHistoryUpdate.bindString(9, (chi.getMessageType() == null) ? "" : chi.getMessageType());
                        // A null send state is stored as "S", the same value syncChatHistory uses
                        // for server messages.
                        stmtChatHistoryUpdate.bindString(10, (chi.getSendState() == null) ? "S" : chi.getSendState());
                        stmtChatHistoryUpdate.bindString(11, (chi.getMessageId() == null) ? "" : chi.getMessageId());
                        // Upload sizes are bound as decimal text. getChatHistory parses them back
                        // with Integer.valueOf and treats an empty value as 0.
                        stmtChatHistoryUpdate.bindString(12, Integer.toString(chi.getUploadMax()));
                        stmtChatHistoryUpdate.bindString(13, Integer.toString(chi.getUploadProgress()));
                        stmtChatHistoryUpdate.bindString(14, (chi.getThumnailPath() == null) ? "" : chi.getThumnailPath());
                        //안읽은 메시지
                        stmtChatHistoryUpdate.bindString(15, (chi.getReaded() == null) ? "0" : chi.getReaded());
                        stmtChatHistoryUpdate.bindString(16, chi.getCmid());
                        stmtChatHistoryUpdate.executeInsert();
                    } else {
                        // The insert stores cmid, clientattpath and chattype but not the upload
                        // columns. Those stay at whatever the table gives unset columns until
                        // updateChatHistoryUploadStatus writes them.
                        StringBuffer sqlChatHistoryInsert2 = new StringBuffer("");

                        sqlChatHistoryInsert2.append("INSERT INTO Chat ( buddyseq, buddyname, buddyimg, message,");
                        sqlChatHistoryInsert2.append(" attachid, attachname, chattime, chatseq, type,");
                        sqlChatHistoryInsert2.append(" transresult, messageid, cmid, clientattpath,");
                        sqlChatHistoryInsert2.append(" chattype, attachthumnail, confirm )");
                        sqlChatHistoryInsert2.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                        SQLiteStatement stmtChatHistoryInsert2 = db.compileStatement(sqlChatHistoryInsert2.toString());
                        stmtChatHistoryInsert2.bindString(1, (chi.getSendUserSeq() == null) ? "" : chi.getSendUserSeq());
                        stmtChatHistoryInsert2.bindString(2, (chi.getSendUserName() == null) ? "" : chi.getSendUserName());
                        stmtChatHistoryInsert2.bindString(3, (chi.getUserImage() == null) ? "" : chi.getUserImage());
                        stmtChatHistoryInsert2.bindString(4, (chi.getMessage() == null) ? "" : chi.getMessage());
                        stmtChatHistoryInsert2.bindString(5, (chi.getAttId() == null) ? "" : chi.getAttId());
                        stmtChatHistoryInsert2.bindString(6, (chi.getAttName() == null) ? "" : chi.getAttName());
                        stmtChatHistoryInsert2.bindString(7, (chi.getCreatedTime() == null) ? "" : chi.getCreatedTime());
                        stmtChatHistoryInsert2.bindString(8, chatSeq);
                        stmtChatHistoryInsert2.bindString(9, (chi.getMessageType() == null) ? "" : chi.getMessageType());
                        stmtChatHistoryInsert2.bindString(10, (chi.getSendState() == null) ? "S" : chi.getSendState());
                        stmtChatHistoryInsert2.bindString(11, (chi.getMessageId() == null) ? "" : chi.getMessageId());
                        stmtChatHistoryInsert2.bindString(12, (chi.getCmid() == null) ? "" : chi.getCmid());
                        stmtChatHistoryInsert2.bindString(13, (chi.getClientAttPath() == null) ? "" : chi.getClientAttPath());
                        stmtChatHistoryInsert2.bindString(14, chatType);
                        stmtChatHistoryInsert2.bindString(15, (chi.getThumnailPath() == null) ? "" : chi.getThumnailPath());
                        //안읽은 메시지
                        stmtChatHistoryInsert2.bindString(16, (chi.getReaded() == null) ? "0" : chi.getReaded());
                        stmtChatHistoryInsert2.executeInsert();
                    }

                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch(SQLiteConstraintException se) {
                    result = false;
                    LogWrite.e(LOG_TAG, "updateChatHistory SQLiteConstraintException="+se.getMessage());
                } catch(SQLiteException se) {
                    result = false;
                    LogWrite.e(LOG_TAG, "updateChatHistory SQLiteException="+se.getMessage());
                } catch(SQLException e) {
                    result = false;
                    LogWrite.e(LOG_TAG, "updateChatHistory SQLException="+e.getMessage());
                }
            }catch(SQLiteException se) {
                result = false;
                LogWrite.e(LOG_TAG, "updateChatHistory SQLiteException="+se.getMessage());
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }

        return result;

    }

    /**
     * Removes every message of one room and leaves its ChatList row in place. A null or empty
     * chatSeq returns false without opening the database. A null chatType is bound as NULL and
     * matches nothing.
     */
    public boolean deleteChatHistory(String chatSeq, String chatType) {
        boolean success = true;

        if(chatSeq == null || chatSeq.equals("")) {
            success = false;
        } else {
            SQLiteDatabase db = null;
            try {
                String sql = "DELETE FROM Chat WHERE chatseq=? and chattype=?";
                db = mLocalComponent.getWritableDatabase();
                db.execSQL(sql, new Object[]{chatSeq, chatType});
            } catch(SQLiteConstraintException se) {
                success = false;
                LogWrite.e(LOG_TAG, "deleteChatHistory SQLiteConstraintException="+se.getMessage());
            } catch(SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "deleteChatHistory SQLiteException="+se.getMessage());
            } catch(SQLException e) {
                success = false;
                LogWrite.e(LOG_TAG, "deleteChatHistory SQLException="+e.getMessage());
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }
        return success;
    }

    /**
     * Deletes one message by its cmid. Rows inserted by syncChatHistory carry no cmid, so they are
     * not reached by this call. A null cmid binds NULL, deletes nothing and still returns true.
     */
    public boolean deleteChatHistoryItem(ChatHistoryItem chi) {
        boolean success = true;
        if(chi == null) {
            success = false;
        } else {
            SQLiteDatabase db = null;
            try {
                String sql = "DELETE FROM Chat WHERE cmid=?";
                db = mLocalComponent.getWritableDatabase();
                db.execSQL(sql, new Object[]{chi.getCmid()});
            } catch(SQLiteConstraintException se) {
                success = false;
                LogWrite.e(LOG_TAG, "deleteChatHistoryItem SQLiteConstraintException="+se.getMessage());
            } catch(SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "deleteChatHistoryItem SQLiteException="+se.getMessage());
            } catch(SQLException e) {
                success = false;
                LogWrite.e(LOG_TAG, "deleteChatHistoryItem SQLException="+e.getMessage());
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }
        return success;
    }

    /**
     * Sums the unread counters over all rooms. The aggregate always yields one row, so moveToNext
     * succeeds even on an empty table. A SQLite error also yields 0, so callers cannot tell a
     * failure from "no unread".
     */
    public int getChatListNewMessageCount() {
        int newMessageCount = 0;
        SQLiteDatabase db = null;
        try {
            db = mLocalComponent.getReadableDatabase();
            // Example: rooms with counts 3, 0 and 2 give 5 here and 2 from
            // getChatListNewMessageMemberCount.
            String strSql = "SELECT SUM(newmessagecount) FROM ChatList";
            Cursor cursor = db.rawQuery(strSql, null);
            if (cursor.moveToNext()) {
                newMessageCount = cursor.getInt(0);
            }
            if(cursor != null){
                cursor.close();
            }
        } catch (SQLiteConstraintException se) {
            LogWrite.e(LOG_TAG, "getChatListNewMessageCount SQLiteConstraintException="+se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e(LOG_TAG, "getChatListNewMessageCount SQLiteException="+se.getMessage());
        } catch (SQLException e) {
            LogWrite.e(LOG_TAG, "getChatListNewMessageCount SQLException="+e.getMessage());
        } finally {
            if(db != null) {
                db.close();
            }
        }

        return newMessageCount;

    }

    /**
     * Counts the rooms with at least one unread message, not the messages themselves. Any SQLite
     * error gives 0.
     */
    public int getChatListNewMessageMemberCount() {
        int newMessageMemberCount = 0;
        SQLiteDatabase db = null;
        try {

            db = mLocalComponent.getReadableDatabase();
            String strSql = "SELECT COUNT(chatseq) FROM ChatList WHERE newmessagecount > 0";
            Cursor cursor = db.rawQuery(strSql, null);
            if (cursor.moveToNext()) {
                newMessageMemberCount = cursor.getInt(0);
            }
            if(cursor != null){
                cursor.close();
            }
        } catch (SQLiteConstraintException se) {
            LogWrite.e(LOG_TAG, "getChatListNewMessageMemberCount SQLiteConstraintException="+se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e(LOG_TAG, "getChatListNewMessageMemberCount SQLiteException="+se.getMessage());
        } catch (SQLException e) {
            LogWrite.e(LOG_TAG, "getChatListNewMessageMemberCount SQLException="+e.getMessage());
        } finally {
            if(db != null) {
                db.close();
            }
        }

        return newMessageMemberCount;
    }

    /**
     * Applies one received message to its room row. A "single" subtype keys the room by the
     * sender's sequence with type "S", and any other subtype keys it by the message value with
     * type "M". isNew "Y" counts the message as unread, and any other value leaves the count at
     * zero. The result is true only after the commit, since no error path sets it.
     */
    public boolean updateChatListNewMessage(DirectServiceRecvTO dsrt, String isNew){
        boolean result = false;
        String chatSeq;
        String chatType;
        SQLiteDatabase db = null;
        StringBuffer sqlSelect;
        Cursor cursor;
        if(dsrt == null || dsrt.getChatInfo() == null) {
            result = false;
        } else {
            if(dsrt.getSubType().equals("single")) {
                chatSeq = dsrt.getChatInfo().getFromSeq();
                chatType = "S"; // 친구
            } else {
                chatSeq = dsrt.getValue();
                chatType = "M"; // 그룹
            }

            try {
                db = mLocalComponent.getWritableDatabase();
                try {
                    sqlSelect = new StringBuffer("");
                    sqlSelect.append("select chatseq from ChatList where chatseq=? and chattype=?");
                    cursor = db.rawQuery(sqlSelect.toString(), new String[]{chatSeq, chatType});
                    int iCheck = cursor.getCount();
                    cursor.close();
                    db.beginTransaction();
                    // A room seen for the first time is inserted as joined, with member count '0'
                    // and the sender's name. Its unread count starts at "1" for a new message and
                    // "0" otherwise.
                    if (0 == iCheck) {
                        String tempStr = "";
                        if(isNew.equals("Y")) {
                            //new message
                            tempStr = "1";
                        }else {
                            tempStr = "0";
                        }
                        SQLiteStatement stmtInsert = db.compileStatement("INSERT INTO ChatList (  chattype, chatseq, buddyname, buddycombinename,  lastchatmessage, lastchattime, joinok, messageid, membercount, newmessagecount )  values( ?, ?, ?, ?, ?, ?, '1', ?, '0', ?)");
                        stmtInsert.bindString(1, chatType);
                        stmtInsert.bindString(2, chatSeq);
                        stmtInsert.bindString(3, (dsrt.getChatInfo().getFromName() == null) ? "" : dsrt.getChatInfo().getFromName());
                        // The combined name is the sender's department and title joined by a
                        // single space.
                        stmtInsert.bindString(4, dsrt.getChatInfo().getFromDept() + " " + dsrt.getChatInfo().getFromTitle());
                        stmtInsert.bindString(5, (dsrt.getMessage() == null) ? "" : dsrt.getMessage());
                        stmtInsert.bindString(6, (dsrt.getRecvTime() == null) ? "" : dsrt.getRecvTime());
                        stmtInsert.bindString(7, (dsrt.getChatInfo().getMessageId() == null) ? "" : dsrt.getChatInfo().getMessageId());
                        stmtInsert.bindString(8, tempStr);
                        stmtInsert.executeInsert();
                    } else {
                        // An existing row keeps its names and membership. Only the last message
                        // fields change, and the counter is incremented or reset. Example: count 2
                        // becomes 3 with isNew "Y", and 0 with anything else.
                        String tmpPlus = "";
                        if(isNew.equals("Y")) {
                            //new message
                            tmpPlus = "newmessagecount+1";
                        }else {
                            tmpPlus = "0";
                        }
                        // tmpPlus can only be one of the two fixed expressions chosen above, so
                        // this concatenation never puts message data into the SQL text.
                        SQLiteStatement stmtUpdate = db.compileStatement("UPDATE ChatList SET  lastchattime=?, lastchatmessage=?, messageid=?, newmessagecount="+ tmpPlus +"  WHERE chatseq=? and chattype=? ");
                        stmtUpdate.bindString(1, dsrt.getRecvTime());
                        stmtUpdate.bindString(2, dsrt.getMessage());
                        stmtUpdate.bindString(3, dsrt.getChatInfo().getMessageId());
                        stmtUpdate.bindString(4, chatSeq);
                        stmtUpdate.bindString(5, chatType);
                        stmtUpdate.executeInsert();
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    result = true;
                } catch(SQLiteConstraintException se) {
                    LogWrite.e(LOG_TAG, "updateChatListNewMessage SQLiteConstraintException="+se.getMessage());
                } catch(SQLiteException se) {
                    LogWrite.e(LOG_TAG, "updateChatListNewMessage SQLiteException="+se.getMessage());
                } catch(SQLException e) {
                    LogWrite.e(LOG_TAG, "updateChatListNewMessage SQLException="+e.getMessage());
                }
            } catch(SQLiteException se) {
                LogWrite.e(LOG_TAG, "updateChatListNewMessage SQLiteException="+se.getMessage());
            }finally {
                if(db != null) {
                    db.close();
                }
            }
        }
        return result;
    }


    /**
     * Records upload progress for locally created attachment messages, keyed by cmid, inside one
     * transaction. Unlike the other history writers it also rejects a null or empty chatType.
     * Items without a cmid are skipped. Each written row gets transresult "I", which
     * syncChatHistory's update later replaces with "S" once the server copy arrives by messageid.
     */
    public boolean updateChatHistoryUploadStatus(ArrayList<ChatHistoryItem> chatHistoryItemList, String chatSeq, String chatType) {
        boolean success = true;
        if(chatHistoryItemList == null || chatSeq == null || chatSeq.equals("") || chatType == null || chatType.equals(""))
            success = false;
        else {
            SQLiteDatabase db = null;
            try {
                db = mLocalComponent.getWritableDatabase();
                String sqlSelect;
                StringBuffer sqlChatHistoryInsert,sqlChatHistoryUpdate;
                Cursor cursor;
                try {

                    sqlChatHistoryUpdate = new StringBuffer("");
                    sqlChatHistoryInsert = new StringBuffer("");

                    sqlChatHistoryUpdate.append("UPDATE Chat SET uploadmax=?, uploadprogress=?, transresult=?, chattime=? ");
                    sqlChatHistoryUpdate.append("where cmid=? ");

                    sqlChatHistoryInsert.append("INSERT INTO Chat ( buddyseq, buddyname, buddyimg, message, ");
                    sqlChatHistoryInsert.append(" attachname, chattime, chatseq, transresult, ");
                    sqlChatHistoryInsert.append(" cmid, clientattpath, chattype, uploadmax, uploadprogress, type, confirm ) ");
                    sqlChatHistoryInsert.append(" VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");

                    db.beginTransaction();
                    SQLiteStatement stmtChatHistoryUpdate = db.compileStatement(sqlChatHistoryUpdate.toString());
                    SQLiteStatement stmtChatHistoryInsert = db.compileStatement(sqlChatHistoryInsert.toString());

                    for (ChatHistoryItem chi : chatHistoryItemList) {
                        if (chi.getCmid() != null) {
                            sqlSelect = "SELECT cmid FROM Chat WHERE cmid=?";
                            cursor = db.rawQuery(sqlSelect, new String[]{chi.getCmid()});
                            int iCheck = cursor.getCount();
                            // Debug log of the match count and local attachment path for each item
                            // processed.
                            LogWrite.d(LOG_TAG, "updateChatHistoryUploadStatus iCheck="+iCheck+"clientAttName="+chi.getClientAttPath());
                            cursor.close();
                            // An existing row only gets its progress, state and time refreshed.
                            // Sender, message and attachment fields are left as stored.
                            if (iCheck > 0) {
                                stmtChatHistoryUpdate.bindString(1, Integer.toString(chi.getUploadMax()));
                                stmtChatHistoryUpdate.bindString(2, Integer.toString(chi.getUploadProgress()));
                                stmtChatHistoryUpdate.bindString(3, "I");
                                stmtChatHistoryUpdate.bindString(4, (chi.getCreatedTime() == null) ? "" : chi.getCreatedTime());
                                stmtChatHistoryUpdate.bindString(5, (chi.getCmid() == null) ? "" : chi.getCmid());
                                stmtChatHistoryUpdate.executeInsert();
                            } else {
                                // A first progress report creates the row. Sender name and image
                                // default to a single space here, while the other text fields
                                // default to "".
                                stmtChatHistoryInsert.bindString(1, (chi.getSendUserSeq() == null) ? "" : chi.getSendUserSeq());
                                stmtChatHistoryInsert.bindString(2, (chi.getSendUserName() == null) ? " " : chi.getSendUserName());
                                stmtChatHistoryInsert.bindString(3, (chi.getUserImage() == null) ? " " : chi.getUserImage());

                                stmtChatHistoryInsert.bindString(4, (chi.getMessage() == null) ? "" : chi.getMessage());
                                stmtChatHistoryInsert.bindString(5, (chi.getAttName() == null) ? "" : chi.getAttName());
                                stmtChatHistoryInsert.bindString(6, (chi.getCreatedTime() == null) ? "" : chi.getCreatedTime());
                                stmtChatHistoryInsert.bindString(7, chatSeq);
                                stmtChatHistoryInsert.bindString(8, "I");
                                stmtChatHistoryInsert.bindString(9, (chi.getCmid() == null) ? "" : chi.getCmid());
                                stmtChatHistoryInsert.bindString(10, (chi.getClientAttPath() == null) ? "" : chi.getClientAttPath());
                                stmtChatHistoryInsert.bindString(11, chatType);
                                stmtChatHistoryInsert.bindString(12, Integer.toString(chi.getUploadMax()));
                                stmtChatHistoryInsert.bindString(13, Integer.toString(chi.getUploadProgress()));
                                stmtChatHistoryInsert.bindString(14, (chi.getMessageType() == null) ? "" : chi.getMessageType());
                                //안읽은 메시지
                                stmtChatHistoryInsert.bindString(15, (chi.getReaded() == null) ? "0" : chi.getReaded());
                                stmtChatHistoryInsert.executeInsert();
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch(SQLiteConstraintException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "updateChatHistoryUploadStatus SQLiteConstraintException="+se.getMessage());
                } catch(SQLiteException se) {
                    success = false;
                    LogWrite.e(LOG_TAG, "updateChatHistoryUploadStatus SQLiteException="+se.getMessage());
                } catch(SQLException e) {
                    success = false;
                    LogWrite.e(LOG_TAG, "updateChatHistoryUploadStatus SQLException="+e.getMessage());
                }
            }
            catch(SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "updateChatHistoryUploadStatus SQLiteException="+se.getMessage());
            } finally {
                db.close();
            }
        }
        return success;
    }

    /**
     * 채팅방 & 채팅 삭제 - 전체 대화내용 삭제 용도
     */
    public boolean deleteAllChatData() {
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            db = mLocalComponent.getWritableDatabase();
            // Messages are deleted before rooms. The two statements run separately without a
            // transaction, so if the second fails the messages are already gone while the rooms
            // remain and the call returns false.
            db.execSQL("DELETE FROM Chat");
            db.execSQL("DELETE FROM ChatList");
        } catch (SQLiteConstraintException se) {
            result = false;
            LogWrite.e(LOG_TAG, "deleteAllChatData SQLiteConstraintException="+se.getMessage());
        } catch (SQLiteException se) {
            result = false;
            LogWrite.e(LOG_TAG, "deleteAllChatData SQLiteException="+se.getMessage());
        } catch (SQLException e) {
            result = false;
            LogWrite.e(LOG_TAG, "deleteAllChatData SQLException="+e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * 채팅방 새 메시지 수 삭제
     */
    public boolean clearChatListNewMessage(String chatSeq, String chatType) {
        boolean success = true;

        // Rejects null or empty keys before opening the database, so a blank argument cannot reset
        // any row.
        if(chatSeq == null || chatSeq.equals("") || chatType == null || chatType.equals("")) {
            success = false;
        } else {
            SQLiteDatabase db = null;
            try {
                // Resets one room's unread counter. After this the room adds nothing to
                // getChatListNewMessageCount and is not counted by
                // getChatListNewMessageMemberCount. A missing room changes nothing and still
                // returns true.
                String sql = "UPDATE ChatList SET newmessagecount=0 WHERE chatseq=? and chattype=?";
                db = mLocalComponent.getWritableDatabase();
                db.execSQL(sql, new Object[]{chatSeq, chatType});
            } catch(SQLiteConstraintException se) {
                success = false;
                LogWrite.e(LOG_TAG, "clearChatListNewMessage SQLiteConstraintException="+se.getMessage());
            } catch(SQLiteException se) {
                success = false;
                LogWrite.e(LOG_TAG, "clearChatListNewMessage SQLiteException="+se.getMessage());
            } catch(SQLException e) {
                success = false;
                LogWrite.e(LOG_TAG, "clearChatListNewMessage SQLException="+e.getMessage());
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }

        return success;
    }
}
