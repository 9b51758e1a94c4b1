/*
 * Keeps the running ChatWorker upload tasks at application level so any screen can reach them.
 * Workers are added when started and removed either by thread id or by cancelling the upload of a
 * given message cmid. changeResouceAll points every worker at a new context and handler.
 */
package com.evladex.officetalk.muc.model;

import android.app.Application;
import android.content.Context;

import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.worker.ChatWorker;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.PlaymateHandler;

import java.util.ArrayList;

public class CommonUploadTaskManager extends Application{

    private ArrayList<ChatWorker> mUploadThreadList = new ArrayList<ChatWorker>();

    public ArrayList<ChatWorker> getUploadThreadList() {
        return mUploadThreadList;
    }
    public void setUploadThreadList(ArrayList<ChatWorker> uploadThreadList) {
        this.mUploadThreadList = uploadThreadList;
    }

    public int getSize()
    {
        return mUploadThreadList.size();
    }

    public void putChatWorkThread( ChatWorker cw)
    {
        mUploadThreadList.add(cw);
    }

    /**
     * Removes the first worker whose getId equals threadId; with no match the list is left
     * unchanged.
     */
    public void removeChatWorkThread( long threadId)
    {
        int pos = -1;
        for( int i=0; i<mUploadThreadList.size(); i++ )
        {
            if( mUploadThreadList.get(i).getId()==threadId) {
                pos = i;
                break;
            }
        }

        if( pos > -1)
        {
            mUploadThreadList.remove(pos);
        }
    }

    /**
     * Matches only a worker whose item has this cmid and send state "U"; workers without an item
     * or a cmid are skipped. On a match it calls cancelProcess then cancelCommand, removes the
     * worker and returns true, otherwise returns false.
     */
    public boolean cancelChatWorkThread(String cmid)
    {
        boolean cancelFlag = false;
        int pos = -1;

        for( int i=0; i<mUploadThreadList.size(); i++ )
        {
            ChatHistoryItem chi = mUploadThreadList.get(i).getSendMessageItem();
            if( chi == null )
            {
                // 전송 중인 메시지가 없는 작업은 건너뛴다.
            }
            else
            {
                if ( chi.getCmid() != null)
                {
                    if(chi.getCmid().equals(cmid) && chi.getSendState().equals("U"))
                    {
                        pos = i;
                        break;
                    }
                }
            }
        }

        LogWrite.i("CommonUploadTaskManager", "cancelChatWorkThread cmid="+cmid+",pos="+pos);
        if( pos > -1)
        {
            mUploadThreadList.get(pos).cancelProcess();
            mUploadThreadList.get(pos).cancelCommand();
            mUploadThreadList.remove(pos);
            cancelFlag = true;
        }

        return  cancelFlag;
    }

    /**
     * Rebinds each worker to the given context and handler, so progress goes to the screen now
     * shown.
     */
    public void changeResouceAll( Context context,PlaymateHandler handler)
    {
        for( int i=0; i<mUploadThreadList.size(); i++ )
        {
            mUploadThreadList.get(i).setResource(context, handler);
        }
    }
}
