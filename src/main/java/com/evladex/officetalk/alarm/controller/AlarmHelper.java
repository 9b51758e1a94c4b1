/*
 * Turns a tapped alarm history entry into an action, and reports the results of community joins
 * back through a handler. onAlarmItemSelected branches on the entry's message type. Some types
 * open a feed, feed detail or profile screen. Invite types show a yes/no dialog whose confirm
 * button sends a join request to the server. Request and join types post a fixed text, and server
 * replies are also sent to the handler as a PlaymateMessage with what set to 100, so setHandler
 * must be called before those paths run. The other methods send an alarm confirm to the server or
 * write a confirm flag to the local database, and ignore the outcome of both.
 */
package com.evladex.officetalk.alarm.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataInterface;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataWriteWithInterface;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.feeds.FeedsDetailActivity;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;

public class AlarmHelper
{
    /**
     * Used to build Intents, load string resources, build the dialog and reach local and server
     * data; activities are started from it directly.
     */
    private Context mContext;
    /**
     * No-op callback shared by both setLocalAlarmConfirm overloads: it ignores completion and
     * reports a null result object and command 0, so this class never learns the outcome of local
     * confirm writes.
     */
    private ISqliteTaskCallback mSqliteTaskCallback = new ISqliteTaskCallback() {
        public void callbackSqliteTaskComplete(int command, Object result,
                                               int first, int second) 
        { }
        
        public Object getResultObject() 
        { 
            return null; 
        }
        
        public int getResultCommand() 
        { 
            return 0; 
        }
    };
    
    /**
     * Receives every notice and join-result message; it stays null until setHandler is called, and
     * the toast and popup paths use it without a check.
     */
    private PlaymateHandler mHandler;
    
    public AlarmHelper(Context context)
    {
        mContext = context;
    }
    
    /**
     * handler를 설정하는 함수로 메시지를 전달 보낼 때 사용
     */
    public void setHandler(PlaymateHandler handler)
    {
        mHandler = handler;
    }

    /**
     * alarm에서 selected 이벤트 처리 로직
     */
    public boolean onAlarmItemSelected(AlarmHistoryEntity alarmHistoryEntity)
    {
        // A null entry is the only case that returns false; every other entry returns true,
        // including a message type that matches no branch and so does nothing.
        if(alarmHistoryEntity == null) 
        {
            return false;
        }
    
        //
        // 특정 영역을 클릭하면 하단으로 시나리오 분기된다.
        //
        String alarmType = alarmHistoryEntity.getMsgType();
        if (alarmType.equals("admin_notice")) 
        {
            // 전체 공지사항.
            Intent intent = new Intent(mContext, FeedActivity.class);
            // Here FeedActivity gets feedtype 4 and no community extras, unlike the accept branch,
            // which sends 2 plus a seq and a name.
            intent.putExtra("feedtype", 4);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; every branch that opens a screen adds it except the accept
            // branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } 
        else if(alarmType.equals("msg_reply") || alarmType.equals("msg_like")) 
        {
            // msgSeq에 해당하는 상세피드페이지 이동.
            Intent intent = new Intent(mContext, FeedsDetailActivity.class);
            // For reply and like alarms the type value is the message id that is passed to the
            // detail screen under "messageid".
            intent.putExtra("messageid", alarmHistoryEntity.getTypeValue());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        else if (alarmType.equals("msg_group")) 
        {
            // msgSeq에 해당하는 상세피드페이지 이동.
            Intent intent = new Intent(mContext, FeedsDetailActivity.class);
            // msg_group opens the detail screen exactly as the reply and like branch does.
            intent.putExtra("messageid", alarmHistoryEntity.getTypeValue());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } 
        else if(alarmType.equals("buddy_request") || alarmType.equals("buddy_response")) 
        {
            // 프로피페이지 이동
            Intent intent = new Intent(mContext, ProfileActivity.class);
            // Buddy alarms open the sender's profile and use the entity's from-user seq, not the
            // type value.
            intent.putExtra("userseq", alarmHistoryEntity.getFromUserSeq());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } 
        else if (alarmType.equals("dept_invite")) 
        {
            // deptSeq를 통해서 해당부서 가입처리.
            String strSeq = alarmHistoryEntity.getTypeValue();
            // Defaulting to an empty string keeps "null" out of the dialog text, because
            // concatenating a null name would print it.
            String strName = "";
            if (alarmHistoryEntity.getCommunityName() != null) 
            {
                strName = alarmHistoryEntity.getCommunityName();
            }
            // The third argument is the label used in the dialog title and inserted into the
            // server result messages.
            makeGroupInviteAlert(strSeq, strName, mContext.getString(R.string.label_dept));
        } 
        else if (alarmType.equals("group_invite")) 
        {
            // groupSeq를 통해서 해당그룹 가입처리.
            String strSeq = alarmHistoryEntity.getTypeValue();
            String strName = "";
            if (alarmHistoryEntity.getCommunityName() != null) 
            {
                strName = alarmHistoryEntity.getCommunityName();
            }
            makeGroupInviteAlert(strSeq, strName, mContext.getString(R.string.label_group));
        } 
        else if(alarmType.equals("group_request")) 
        {
            // 안내 메시지 전달.
            String strMessage = mContext.getString(R.string.label_group) + " " + mContext.getString(R.string.alert_join_accept_confirm_msg);
            sendToastAlarmMessage(strMessage);
        } 
        else if(alarmType.equals("dept_request")) 
        {
            // 안내 메시지 전달.
            String strMessage = mContext.getString(R.string.label_dept) + " " + mContext.getString(R.string.alert_join_accept_confirm_msg);
            sendToastAlarmMessage(strMessage);
        } 
        else if (alarmType.equals("group_join") || alarmType.equals("dept_join")) 
        {
            // 웹을 통한 생성 및 초대 안내.
            String strMessage = mContext.getString(R.string.alert_join_memberlist_web_msg);
            // Both join types post the same fixed text, with no detail about the community.
            sendToastAlarmMessage(strMessage);
        } 
        else if (alarmType.equals("group_accept") || alarmType.equals("dept_accept")) 
        {
            // 상세 피드를 위한 정보 획득과 이동.
            String strSeq = alarmHistoryEntity.getTypeValue();
            String strName = "";
            if (alarmHistoryEntity.getCommunityName() != null) 
            {
                strName = alarmHistoryEntity.getCommunityName();
            }
            // Opens the community feed with the seq and name read from the entry; as in the invite
            // branches, a null name becomes "".
            Intent it = new Intent(mContext, FeedActivity.class);
            it.putExtra("feedtype", 2);
            it.putExtra("communityseq", strSeq);
            it.putExtra("communityname", strName);
            mContext.startActivity(it);
        }
    
        return true;
    }
    
    private void sendToastAlarmMessage(String messageToast)
    {
        // Builds the message and calls handleMessage directly rather than queueing it;
        // showPopupMessage builds an identical message.
        PlaymateMessage message = new PlaymateMessage();
        message.what = 100;
        message.talk = messageToast;
        mHandler.handleMessage(message);
    }

    public void makeGroupInviteAlert(final String strSeq, final String strName, final String type)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        // The title is the type label, a space and alert_invited; the message is the community
        // name followed directly by alert_join_question, with no separator added.
        alert.setTitle(type + " " + mContext.getString(R.string.alert_invited));
        String strMessage = strName;
        strMessage += mContext.getString(R.string.alert_join_question);
        alert.setMessage(strMessage);
        alert.setPositiveButton(mContext.getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            public void onClick(DialogInterface dialog, int which) 
            {
                // Only the confirm button contacts the server; the seq and type reach this
                // listener as captured final parameters.
                sendCommunityJoin(mContext, strSeq, type);
            }

        });

        // Cancel does nothing beyond the dialog's default dismissal.
        alert.setNegativeButton(mContext.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            public void onClick(DialogInterface dialog, int which) 
            {
                // 취소처리.
            }

        });
        alert.show();
    }

    /**
     * 서버가 제공하는 group에 대한 invite관련 confirm에 대한 서버로의 요청 처리 
     * 서버로 confirm을 보내고 응답에 따른 popup 생성
     * @param Context, String, String
     */
    private void sendCommunityJoin(final Context context, final String strSeq, final String type)
    {
        // Only the complete and error callbacks act; the start and progress hooks are empty.
        ServerDataWriteWithInterface sdw = new ServerDataWriteWithInterface(context, new IServerDataCallBack() {
            /*
             * 메시지를 서버에 보내고 나서 응답으로 인해 불린다.
             */
            public void callbackServerDataComplete(Object result, int nCommand, int nServerCommand)  
            {
                // 응답 상태 코드별 메시지.
                if( result.equals(100) )
                {
                    showPopupMessage(context.getString(R.string.alert_join_complete));
                }
                else if( result.equals(65) )
                {
                    showPopupMessage(String.format(context.getString(R.string.alert_notexist_community), type));    
                }
                else if( result.equals(66) )
                {
                    showPopupMessage(String.format(context.getString(R.string.alert_aleady_out), type));
                }
                else if( result.equals(67) )
                {
                    showPopupMessage(String.format(context.getString(R.string.alert_aleady_join), type));   
                }
                else if( result.equals(69) )
                {
                    showPopupMessage(String.format(context.getString(R.string.alert_lock_community), type));
                }
                else
                {
                    // 정의되지 않은 거절.
                    showPopupMessage(context.getString(R.string.alert_join_fail));
                }
            }

            // An error callback shows the same generic failure text as an unlisted result code.
            public void callbackServerDataError(Object result, int nCommand, int nServerCommand) 
            {
                // 에러 처리.
                showPopupMessage(context.getString(R.string.alert_join_fail));
            }

            public void callbackServerDataProgress(Object result, int nCommand, int nServerCommand) 
            { 
            }

            public void callbackServerDataStart(Object result, int nCommand, int nServerCommand) 
            { 
            }

            public void callbackServerDataStartProgress(Object result, int nCommand, int nServerCommand) 
            {  
            }
        });
        // The join is sent with the stored member's key and the community seq taken from the
        // alarm.
        sdw.communityJoin(LocalDataReader.getMemberLocal(context).getKey(), strSeq);
    }
    
    private void showPopupMessage(String messageToast)
    {
        // Same message shape as sendToastAlarmMessage; this is the path used for server join
        // results.
        PlaymateMessage message = new PlaymateMessage();
        message.what = 100;
        message.talk = messageToast;
        mHandler.handleMessage(message);
    }
    
    /**
     * alarm 내용에 대한 confirm을 서버에 보내는 함수 
     * @param String, String
     */
    public void sendConfirmAll(String strConfirm, String strMessageSeq)
    {
        // Every callback is empty, so neither success nor failure of the confirm request is
        // reported anywhere.
        ServerDataWriteWithInterface sdw = new ServerDataWriteWithInterface(mContext, new IServerDataCallBack() {
            /*
             * 메시지를 서버에 보내고 나서 응답으로 인해 불린다.
             */
            public void callbackServerDataComplete(Object result, int nCommand, int nServerCommand)  
            {

            }

            public void callbackServerDataError(Object result, int nCommand, int nServerCommand) 
            {

            }

            public void callbackServerDataProgress(Object result, int nCommand, int nServerCommand) 
            { 
            }
            
            public void callbackServerDataStart(Object result, int nCommand, int nServerCommand) 
            { 

            }

            public void callbackServerDataStartProgress(Object result, int nCommand, int nServerCommand) 
            { 
            }
        });
        // Sends the confirm value and the message seq with the stored member key; it does not
        // touch the local database, which setLocalAlarmConfirm handles separately.
        sdw.alarmConfirm(LocalDataReader.getMemberLocal(mContext).getKey(), strConfirm, strMessageSeq);
    }
    
    /**
     * alarm 내용에 대한 confirm의 로컬 DB 반영 함수 
     * @param String
     */
    public void setLocalAlarmConfirm(String flag)
    {
        LocalDataInterface ldi = new LocalDataInterface(mContext, mSqliteTaskCallback);
        // Passes no message seq, unlike the two-argument overload, and because the callback is a
        // no-op the caller never learns whether the write finished.
        ldi.setAlarmConfirm(flag);
    }
    
    /**
     * alarm 내용에 대한 confirm의 로컬 DB 반영 함수 
     * 지정한 메시지 seq의 alarm에 대해서 처리한다.
     * @param String, String
     */
    public void setLocalAlarmConfirm(String flag, String strMessageSeq)
    {
        LocalDataInterface ldi = new LocalDataInterface(mContext, mSqliteTaskCallback);
        // This overload passes the message seq along with the flag, so the flag is applied for
        // that one alarm.
        ldi.setAlarmConfirm(flag, strMessageSeq);
    }
}
