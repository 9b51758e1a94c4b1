/*
 * Removes a feed entry from the local SQLite database "sns.db" by deleting its rows from the Feed
 * and FeedInType tables. A LocalComponent built in the constructor supplies the writable database,
 * and each delete opens that database and closes it again; destroy closes the component itself.
 */
package com.evladex.officetalk.feeds.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evladex.officetalk.datamanager.LocalComponent;
import com.evladex.officetalk.util.LogWrite;

public class FeedDBModel {

    private LocalComponent mLocalComponent;

    public FeedDBModel(Context _context) {
        mLocalComponent = new LocalComponent(_context, "sns.db",
                null, 18);
    }

    public void destroy() {
        if (mLocalComponent != null) {
            mLocalComponent.close();
        }
    }

    /**
     * Returns false when any SQLException subtype is thrown and true otherwise, including when no
     * row matches messageSeq. The catches run from the narrowest type to the widest because
     * SQLiteConstraintException extends SQLiteException, which extends SQLException; in the
     * reverse order this would not compile.
     */
    public boolean deleteFeedMessage(String messageSeq) {
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            String deleteFeedQuery = "DELETE FROM Feed   WHERE feed_id=?";
            String deleteFeedInTypeQuery = "DELETE FROM FeedInType   WHERE feed_id=?";
            db = mLocalComponent.getWritableDatabase();

            db.execSQL(deleteFeedQuery, new Object[] { messageSeq });
            db.execSQL(deleteFeedInTypeQuery, new Object[] { messageSeq });

        }catch(SQLiteConstraintException se) {
            result = false;
            LogWrite.e("FeedDBModel", "deleteFeedMessage SQLiteConstraintException="+se.getMessage());
        }catch(SQLiteException se) {
            result = false;
            LogWrite.e("FeedDBModel", "deleteFeedMessage SQLiteException="+se.getMessage());
        }catch(SQLException e) {
            result = false;
            LogWrite.e("FeedDBModel", "deleteFeedMessage SQLException="+e.getMessage());
        }finally {
            // db is still null when getWritableDatabase itself threw, so only a handle that was
            // actually opened gets closed.
            if(db != null) {
                db.close();
            }
        }
        return result;
    }

}
