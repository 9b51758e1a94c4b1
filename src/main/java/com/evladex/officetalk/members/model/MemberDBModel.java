/*
 * Reads and writes the local Member table in the SQLite database opened through LocalComponent.
 * syncMember applies a server change set by upserting its insert list with insertMember and then
 * removing its delete list with deleteMember. Each write method opens a writable database, runs
 * its batch inside one transaction and closes the database in finally, so a failure rolls back the
 * whole batch and returns false. The readers open a readable database per call and close it before
 * returning. destroy closes the helper itself once the owner is done.
 */
package com.evladex.officetalk.members.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.evladex.officetalk.datamanager.LocalComponent;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.members.to.MemberTO;
import com.evladex.officetalk.util.HangulUtil;
import com.evladex.officetalk.util.LogWrite;

import java.util.ArrayList;

/**
 * 멤버 DB 모델
 */
public class MemberDBModel {
	/**
	 * Helper bound to the "sns.db" file at schema version 18; it is created once per instance and
	 * closed by destroy.
	 */
	private LocalComponent mLocalComponent = null;
	
	public MemberDBModel(Context _context){
		mLocalComponent = new LocalComponent(_context, "sns.db", null, 18);
	}
	
	 public void destroy(){
		 if(mLocalComponent != null)
			 mLocalComponent.close();
	 }
	
	/**
	 * 멤버 조직 변경 정보 업데이트
	 */
    public boolean syncMember(MemberTO member) {

        // Returns false only for a null argument; the results of insertMember and deleteMember are
        // not passed on. Both lists must be non-null, since size() is called on them.
        if (member == null){
            return false;
        }

        // Inserts and updates run before deletes, so a seq present in both lists ends up removed.
        if (member.getInsertMemberAL().size() > 0) {
            insertMember(member.getInsertMemberAL());
        }

        if (member.getDeleteMemberAL().size() > 0){
            deleteMember(member.getDeleteMemberAL());
        }
        
        return true;
    }
    
    /**
     * 사용자 동기화
     */
    public boolean insertMember(ArrayList<MemberListItemEntity> members) {
        
        try {
            // Declared outside the inner try so the constraint handler can log which statement was
            // in use for the last row handled.
            int iCheck = 0;
            
            SQLiteDatabase db = mLocalComponent.getWritableDatabase();
            StringBuffer sqlMemberInsert = new StringBuffer("");
            StringBuffer sqlMemberUpdate = new StringBuffer("");
            
            try {
                            
                sqlMemberInsert.append("INSERT INTO Member ( seq, id, name, email, image, department, jobtitle, initialsound, self_intro ) ");	
                sqlMemberInsert.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");

                sqlMemberUpdate.append("UPDATE Member ");	
                sqlMemberUpdate.append("SET id=?, name=?, email=?, image=?, department=?, jobtitle=?, initialsound=?, self_intro=?");	
                sqlMemberUpdate.append("WHERE seq=?");
                
                // Statements are compiled inside the transaction and reused for every row, with
                // all parameters rebound on each pass.
                db.beginTransaction();

                SQLiteStatement stmtMemberInsert = db.compileStatement(sqlMemberInsert.toString());
                SQLiteStatement stmtMemberUpdate = db.compileStatement(sqlMemberUpdate.toString());
                
                for (MemberListItemEntity member : members) {

                    StringBuffer sqlSelect = new StringBuffer("");
                    sqlSelect.append("select seq from Member where seq=?");
                    
                    // One lookup per row decides between insert and update, which makes the batch
                    // an upsert keyed on seq.
                    Cursor cursor = db.rawQuery(sqlSelect.toString(), new String[] { String.valueOf(member.getUserSeq()) });
                    
                    iCheck = cursor.getCount();

                    if (iCheck == 0) {
                    	
                        // Null fields are bound as empty strings because bindString rejects null.
                        stmtMemberInsert.bindString(1, (member.getUserSeq()==null) ? "" : member.getUserSeq());
                        stmtMemberInsert.bindString(2, (member.getUserID()==null) ? "" : member.getUserID());
                        stmtMemberInsert.bindString(3, (member.getName()==null) ? "" : member.getName());
                        stmtMemberInsert.bindString(4, (member.getEmail()==null) ? "" : member.getEmail());
                        stmtMemberInsert.bindString(5, (member.getPhoto()==null) ? "" : member.getPhoto());
                        stmtMemberInsert.bindString(6, (member.getDepartment()==null) ? "" : member.getDepartment());
                        stmtMemberInsert.bindString(7, (member.getJobTitle()==null) ? "" : member.getJobTitle());
                        // initialsound holds the family name's initial sound from HangulUtil;
                        // getMemberListAll sorts on this column, so it must be kept in step with
                        // name on both insert and update.
                        stmtMemberInsert.bindString(8, (member.getName()==null) ? "" : String.valueOf(HangulUtil.getFamilyNameInitialSound(member.getName())));
                        stmtMemberInsert.bindString(9, (member.getSelfIntro()==null) ? "" : member.getSelfIntro());
                        stmtMemberInsert.executeInsert();
                    }
                    else {
                        stmtMemberUpdate.bindString(1, (member.getUserID()==null) ? "" : member.getUserID());
                        stmtMemberUpdate.bindString(2, (member.getName()==null) ? "" : member.getName());
                        stmtMemberUpdate.bindString(3, (member.getEmail()==null) ? "" : member.getEmail());
                        stmtMemberUpdate.bindString(4, (member.getPhoto()==null) ? "" : member.getPhoto());
                        stmtMemberUpdate.bindString(5, (member.getDepartment()==null) ? "" : member.getDepartment());
                        stmtMemberUpdate.bindString(6, (member.getJobTitle()==null) ? "" : member.getJobTitle());
                        stmtMemberUpdate.bindString(7, (member.getName()==null) ? "" : String.valueOf(HangulUtil.getFamilyNameInitialSound(member.getName())));
                        stmtMemberUpdate.bindString(8, (member.getSelfIntro()==null) ? "" : member.getSelfIntro());
                        stmtMemberUpdate.bindString(9, (member.getUserSeq()==null) ? "" : member.getUserSeq());
                        stmtMemberUpdate.executeInsert();
                    }

                    cursor.close();
                }
                
                // Reached only if every row succeeded; without it, endTransaction in finally rolls
                // back all rows of this batch.
                db.setTransactionSuccessful();
                
            } catch (SQLiteConstraintException se) {
                LogWrite.e("MemberDBModel", "insertMember SQLiteConstraintException=" + se.getMessage() + ",iChecked=" + iCheck);
                // iCheck still holds the count for the row that failed, and it chooses which SQL
                // text to log.
                if (iCheck == 0){
                    LogWrite.e("MemberDBModel", "Query=" + sqlMemberInsert.toString());
                }
                else{
                    LogWrite.e("MemberDBModel", "Query=" + sqlMemberUpdate.toString());
                }
                
                // The finally block still runs before this return, ending the transaction without
                // a commit and closing the database.
                return false;
            } catch (SQLiteException se) {
                LogWrite.e("MemberDBModel", "insertMember SQLiteException=" + se.getMessage());
                return false;
            } catch (SQLException e) {
                LogWrite.e("MemberDBModel", "insertMember SQLException=" + e.getMessage());
                return false;
            } finally {
                try{
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                  LogWrite.e("MemberDBModel", "insertMember IllegalStateException=" + ie.getMessage());
                }
                db.close();
            }
        } catch (SQLiteException se) {
            LogWrite.e("MemberDBModel", "insertMember SQLiteException=" + se.getMessage());
            return false;
        }
        
        return true;
    }
    

    /**
     * 사용자 삭제
     */
    public boolean deleteMember(ArrayList<MemberListItemEntity> members) {
        
        try{
            SQLiteDatabase db = mLocalComponent.getWritableDatabase();
            StringBuffer sqlMemberDelete = new StringBuffer("");
            
            try {
                            
                sqlMemberDelete.append("DELETE FROM Member ");	
                sqlMemberDelete.append("WHERE seq=?");
                
                db.beginTransaction();

                SQLiteStatement stmtMemberDelete = db.compileStatement(sqlMemberDelete.toString());
                
                for (MemberListItemEntity member : members) {
                    // Every row is deleted by seq with the same compiled statement; a seq with no
                    // matching row deletes nothing and is not an error.
                    stmtMemberDelete.bindString(1,(member.getUserSeq()==null) ? "":member.getUserSeq());
                    stmtMemberDelete.execute();
                }

                // Commits the deletes only when all of them ran; otherwise the rollback in finally
                // discards them all.
                db.setTransactionSuccessful();
            
            } catch (SQLiteConstraintException se) {
                LogWrite.e("MemberDBModel", "deletetMember SQLiteConstraintException=" + se.getMessage());
                LogWrite.e("MemberDBModel", "Query=" + sqlMemberDelete.toString());
                return false;
            } catch (SQLiteException se) {
                LogWrite.e("MemberDBModel", "deleteMember SQLiteException=" + se.getMessage());
                return false;
            } catch (SQLException e) {
                LogWrite.e("MemberDBModel", "deleteMember SQLException=" + e.getMessage());
                return false;
            } finally {
                try{
                    db.endTransaction();
                } catch (IllegalStateException ie) {
                    LogWrite.e("MemberDBModel", "deleteMember IllegalStateException=" + ie.getMessage());
                }
                db.close();
            }
        } catch (SQLiteException se) {
            LogWrite.e("MemberDBModel", "deleteMember SQLiteException=" + se.getMessage());
            return false;
        }
        
        return true;
    }
    
    /**
     * 멤버 리스트 전체
     */
    public MemberTO getMemberListAll(){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		MemberTO mto = new MemberTO();
		
		try{
			db	= mLocalComponent.getReadableDatabase();
			// Sorts by group first: an initialsound between 'ㄱ' and 'ㅎ' is group 1, 'A' to 'Z' is
			// group 2, 'a' to 'z' is group 3 and anything else is group 4, then by name within a
			// group. For example, initial sounds 'ㄱ', 'B', 'c' and '7' give groups 1, 2, 3 and 4,
			// in that order.
			String strSql = 
			        "SELECT seq,id, name, image, department, jobtitle, self_intro " +
			        "FROM Member " +
			        "ORDER BY( " +
			        "CASE WHEN initialsound BETWEEN 'ㄱ' AND 'ㅎ' THEN 1" +
			        "        WHEN initialsound BETWEEN 'A' AND 'Z' THEN 2" +
			        "       WHEN initialsound BETWEEN 'a' AND 'z' THEN 3" +
			        "       ELSE 4" +
			        "       END " +
			        "), name";

			cursor = db.rawQuery(strSql, null);		
			while(cursor.moveToNext()){
			    MemberListItemEntity mie = new MemberListItemEntity();
			    mie.setUserSeq(cursor.getString(0));
			    mie.setUserID(cursor.getString(1));
			    String userName = cursor.getString(2);
			    mie.setName(userName);
			    mie.setPhoto(cursor.getString(3));
			    mie.setDepartment(cursor.getString(4));
			    mie.setJobTitle(cursor.getString(5));
			    // The group is recomputed from the name rather than read from initialsound, and it
			    // gives the list its section key.
			    mie.setGroup(String.valueOf(HangulUtil.getFamilyNameInitialSound(userName)));
			    mie.setSelfIntro(cursor.getString(6));
			    // Rows are carried back in the MemberTO insert list, in query order.
			    mto.addInsertMember(mie);
			}			
			
		} catch (SQLiteConstraintException se) {
            // On a database error, the members read so far (possibly none) are returned rather
            // than an exception.
            LogWrite.e("LocalDataReader", "getMemberListAll SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataReader", "getMemberListAll SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataReader", "getMemberListAll SQLException=" + e.getMessage());
        } finally{
            if(cursor != null) 
                cursor.close();
            if(db != null) 
                db.close();
        }
	
		return mto;
	}
    
    /**
     * 사용자 번호로 멤버의 상태메세지 찾기
     * @param userSeq
     * @return selfIntro
     */
    public String getMemberSelfIntro(String userSeq) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String selfIntro = null;
        
        try {
            db	= mLocalComponent.getReadableDatabase();
            String strSql = "SELECT self_intro " +
                            "FROM Member " +
                            "WHERE seq = ?";
            // String.valueOf turns a null userSeq into the text "null", which is then matched as a
            // seq value.
            cursor = db.rawQuery(strSql, new String[] { String.valueOf(userSeq) });
            // If several rows match, the last one read wins; with no row or on error, the result
            // stays null.
            while (cursor.moveToNext()) {
                selfIntro = cursor.getString(0);
            }
            
        } catch (SQLiteConstraintException se) {
            LogWrite.e("LocalDataReader", 
                    "getMemberSelfIntro SQLiteConstraintException=" + se.getMessage());
        } catch (SQLiteException se) {
            LogWrite.e("LocalDataReader", 
                    "getMemberSelfIntro SQLiteException=" + se.getMessage());
        } catch (SQLException e) {
            LogWrite.e("LocalDataReader", 
                    "getMemberSelfIntro SQLException=" + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }
        
        return selfIntro;
    }
}
