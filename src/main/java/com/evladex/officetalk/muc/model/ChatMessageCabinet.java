/*
 * Routes chat events received from the service to storage, the open chat screen or the status bar.
 * Presence events are written to chat history, confirm events go straight to the open chat, and
 * chat messages first read the unread totals from the database, then are stored and dispatched
 * from that query's completion callback. Dispatch depends on state set by the hosting code: the
 * event location (notification or activity), the screen and foreground flags, and the seq and type
 * of the chat shown on screen. A message for the shown chat goes to the activity through the AIDL
 * callback; otherwise the chat list entry is marked new and a status bar notification is raised,
 * plus a popup screen when the display is off. Chats are keyed by type "S" or "M" joined with a
 * seq, and that same key names the notification so it can be cancelled when the chat is opened.
 */
package com.evladex.officetalk.muc.model;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.RemoteException;
import android.os.Vibrator;

import com.evladex.officetalk.R;
import com.evladex.officetalk.aidl.IDirectMsgServiceCallback;
import com.evladex.officetalk.common.BrandToResource;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.XMLParser;
import com.evladex.officetalk.muc.MessageTalkChatActivity;
import com.evladex.officetalk.muc.PopupDirectMesaage;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatListNewCountTO;
import com.evladex.officetalk.muc.to.DirectMsgEntity;
import com.evladex.officetalk.muc.to.DirectServiceRecvTO;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.ConvertUtil;
import com.evladex.officetalk.util.LogWrite;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ChatMessageCabinet
{
    private  Context mContext = null;

    /**
     * Holds EVENT_LOCATION_NOTIFICATION or EVENT_LOCATION_ACTIVITY; it starts in notification
     * mode, so until setLocation is called every message from another user takes the notification
     * path.
     */
    private  int mEventLocation =  0;
    public   static final  int EVENT_LOCATION_NOTIFICATION = 0;
    public   static final  int EVENT_LOCATION_ACTIVITY = 1;

    private  NotiManager mNotiMng = null;
    /**
     * Only paths taken when mEventLocation is not EVENT_LOCATION_NOTIFICATION call recvMsg on it,
     * and they do not check it for null, so it must be set before switching to activity mode.
     */
    private IDirectMsgServiceCallback mActivityCallback = null;

    /**
     * Starts true, so no popup screen is launched until setScreenStatus(false) reports the display
     * off.
     */
    private boolean  mScreenOn = true;
    /**
     * Together with mCurrentChatType this identifies the chat on screen; while it is null no
     * message matches, so every message falls to the unread and notification path.
     */
    private  String mCurrentChatSeq = null;
    private String  mCurrentChatType = null;
    /**
     * Starts true; read only when a message matches the shown chat, to choose between direct
     * delivery and popup plus notification.
     */
    private boolean  mChatActivityForeground = true;

    public ChatMessageCabinet(Context context)
    {
        mContext = context;
        // Each cabinet owns its own NotiManager, released through destroy.
        mNotiMng = new NotiManager(mContext);
    }

    /**
     * 기능: 객체의 자원을 해제한다.
     * 특이사항: 객체를 더 이상 사용하지 않을때 호출해야 한다.
     */
    public void destroy( ) {
        // NotiManager.destroy ends with NotificationManager.cancelAll, so this clears every
        // notification the app has posted, not only chat ones.
        mNotiMng.destroy();
    }

    /**
     * 활동 컨넥션 객체를 설정한다.
     * @param callback : AIDL 콜백 객체
     */
    public void setChatActivityCallback(IDirectMsgServiceCallback callback)
    {
        this.mActivityCallback = callback;
    }

    public IDirectMsgServiceCallback  getChatActivityCallback()
    {
        return mActivityCallback;
    }

    /**
     * When the chat screen returns to the foreground in activity mode its notification is cleared;
     * the key is type plus seq, e.g. "S" and "1024" give "S1024", the same strId
     * popChatNotification posted under.
     */
    public void setChatActivityStatus(boolean status)
    {
        mChatActivityForeground = status;
        if( mChatActivityForeground == true && mEventLocation == EVENT_LOCATION_ACTIVITY)
        {
            mNotiMng.cancelNotification(NotiManager.NOTI_CHAT, mCurrentChatType + ""+mCurrentChatSeq);
        }
    }
    /**
     * 방 번호나 사용자 번호를 저장한다.
     * @param seq :  사용자 번호나 방번호
     */
    public void setCurrentChatSeq(String seq, String chatType)
    {
        // Call this before setLocation(EVENT_LOCATION_ACTIVITY), since setLocation builds its
        // cancel key from these two fields.
        mCurrentChatSeq = seq;
        mCurrentChatType = chatType;
    }

    /**
     * 기능: 현재 채팅하는 화면을 보고 있는 지의 상태를 설정한다.
     * 특이사항:
     *          EVENT_LOCATION_NOTIFICATION : 상태바에서 작동하고 다른 화면을 보고있는 경우, notification 발생시킴.
     *          EVENT_LOCATION_ACTIVITY : 현재 채팅 화면을 연 상태에서 정보를 서버에서 전송했을때 화면에 출력
     * @param location
     */
    public void setLocation(int location)
    {
        mEventLocation = location;
        // Entering activity mode clears the notification of the chat that is now shown.
        if( location == EVENT_LOCATION_ACTIVITY )
        {
            mNotiMng.cancelNotification(NotiManager.NOTI_CHAT, mCurrentChatType + ""+mCurrentChatSeq);
        }
    }
    /**
     * 기능: 현재 메시지 이벤트 상태 리턴
     */
    public int getLocation()
    {
        return mEventLocation;
    }

    public void setScreenStatus(boolean status)
    {
        // Only read when deciding whether to launch the popup screen.
        mScreenOn = status;
    }

    /**
     * 기능: 메시지를 처리한다
     * 특이사항: 서버에서 전달받은 메시지를 타입별로 구분하여 액티비티에게 전달하거나 혹은 디비 처리를 한다.
     */
    public void procChatMessage(final DirectServiceRecvTO dsrt)
    {
        // Dispatch by type: "presence" and "confirm" are handled at once; any other type is a chat
        // message, dropped when both sender seq and resource equal the local member's (this
        // device's own send), otherwise processed after the unread count query.
        String chatSeq = null;

        if(dsrt.getType() != null && dsrt.getType().equals("presence") == true)
        {
            chatSeq = dsrt.getValue();
            // Presence entries are always stored under type "M" with the event value as seq, then
            // forwarded to the open chat if it matches.
            insertChatHistory( convertDirectServiceRecvTOToChatHistoryTypePresence(dsrt), chatSeq, "M");
        }
        else if(dsrt.getType() != null && dsrt.getType().equals("confirm") == true)
        {
            chatSeq = dsrt.getValue();
            // "single" maps to "S" and every other subType to "M"; the subType must be non-null
            // here because equals is called on it.
            String chatType = dsrt.getSubType().equals("single") ? "S" : "M";
            // Confirmations are not stored; they reach the activity only when the matching chat is
            // open in activity mode.
            sendConfirmToActivity(dsrt, chatSeq, chatType);
        }
        else if( dsrt.getChatInfo().getResource().equals(LocalDataReader.getMemberLocal(mContext).getResource()) == true
                && dsrt.getChatInfo().getFromSeq().equals(LocalDataReader.getMemberLocal(mContext).getUserSeq()) == true)
        {
            // 같은 리소스에서 내가 보낸 메시지는 처리하지 않는다.
        }
        else
        {
            getChatListNewCount(dsrt);
        }
    }

    /**
     * Reads the unread totals first; the completion callback then stores the message and
     * dispatches it with those counts, so both steps wait for the query.
     */
    private void getChatListNewCount(final DirectServiceRecvTO dsrt)
    {
        ISqliteTaskCallback _callback = new ISqliteTaskCallback() {
            @Override
            public Object getResultObject() {
                return null;
            }

            @Override
            public int getResultCommand() {
                return 0;
            }

            @Override
            public void callbackSqliteTaskComplete(int command, Object resultObject, int result, int arg1)
            {
                // The result object is taken to be a ChatListNewCountTO; a different type would
                // throw ClassCastException inside the callback.
                ChatListNewCountTO cln = (ChatListNewCountTO)resultObject;

                String chatType = null;
                String chatSeq = null;

                // "group" gives type "M", keyed by the room value. Anything else, including a null
                // subType, gives "S", keyed by the sender seq, or by the buddy value when I sent it.
                if(dsrt.getSubType() != null && dsrt.getSubType().equals("group") == true) //그룹일경우
                {
                    chatType = "M";
                    chatSeq = dsrt.getValue();
                }
                else
                {
                    chatType = "S";
                    chatSeq = dsrt.getChatInfo().getFromSeq().equals(LocalDataReader.getMemberLocal(mContext).getUserSeq()) ? dsrt.getValue() : dsrt.getChatInfo().getFromSeq();
                }

                insertChatHistory(convertDirectServiceRecvTOToChatHistoryTypeChat(dsrt), chatSeq,chatType);
                // The message is written to history before dispatch, and the counts passed on were
                // read before this message was stored.
                messageGrouping( dsrt, cln.getNewMessageCount(), cln.getNewMessageMemberCount() );
            }
        };

        ChatDBTask cdbt = new ChatDBTask( mContext, _callback);
        cdbt.getChatListNewCount();
    }

    /**
     * Stamps the history item and the received event with the same UTC time, so the time later
     * passed to recvMsg through getRecvTime equals the stored created time; if the conversion
     * throws, both stay unset and the other fields are still copied.
     */
    private ChatHistoryItem convertDirectServiceRecvTOToChatHistoryTypeChat(DirectServiceRecvTO dsrt)
    {
        ChatHistoryItem chi = new ChatHistoryItem();
        try
        {
            String time = ConvertUtil.getKoreaTimeToUtc();
            chi.setCreatedTime(time);
            dsrt.setRecvTime(time);
        }
        catch (Exception e)
        {
            LogWrite.e("DirectMsgService", "convertDirectServiceRecvTOToChatHistoryTypeChat exception "+e.getMessage());
        }

        chi.setMessage(dsrt.getMessage());
        chi.setMessageId(dsrt.getChatInfo().getMessageId());
        chi.setMessageType(dsrt.getChatInfo().getMsgType());
        chi.setSendUserName(dsrt.getChatInfo().getFromName());
        chi.setSendUserSeq(dsrt.getChatInfo().getFromSeq());
        chi.setUserImage( dsrt.getChatInfo().getFromImg());
        chi.setAttId(dsrt.getChatInfo().getAttId());
        chi.setAttName(dsrt.getChatInfo().getAttName());
        chi.setThumnailPath(dsrt.getChatInfo().getThumnailPath());
        return  chi;
    }

    /**
     * Differs from the chat conversion only in taking the message type from the event's subType
     * instead of the chat info's message type.
     */
    private ChatHistoryItem convertDirectServiceRecvTOToChatHistoryTypePresence(DirectServiceRecvTO dsrt)
    {
        ChatHistoryItem chi = new ChatHistoryItem();
        try
        {
            String time = ConvertUtil.getKoreaTimeToUtc();
            chi.setCreatedTime(time);
            dsrt.setRecvTime(time);
        }
        catch (Exception e)
        {
            LogWrite.e("DirectMsgService", "convertDirectServiceRecvTOToChatHistoryTypePresence exception "+e.getMessage());
        }

        chi.setMessage(dsrt.getMessage());
        chi.setMessageType(dsrt.getSubType());
        chi.setMessageId(dsrt.getChatInfo().getMessageId());
        chi.setSendUserName(dsrt.getChatInfo().getFromName());
        chi.setSendUserSeq(dsrt.getChatInfo().getFromSeq());
        chi.setUserImage( dsrt.getChatInfo().getFromImg());
        chi.setAttId(dsrt.getChatInfo().getAttId());
        chi.setAttName(dsrt.getChatInfo().getAttName());
        chi.setThumnailPath(dsrt.getChatInfo().getThumnailPath());

        return  chi;
    }

    /**
     * Derives the chat key, then decides between direct delivery, unread marking, popup and
     * notification from location, sender, match with the shown chat, foreground and screen state.
     */
    private void messageGrouping( DirectServiceRecvTO dsrt, int newMessageCount, int  newMessageMemberCount)
    {
        String chatType = null;
        String chatSeq = null;

        // Only "single" gives "S": my own message is keyed by the event value (the room), anyone
        // else's by the sender seq; any other subType, null included, gives group "M" keyed by the
        // value.
        if(dsrt.getSubType() != null && dsrt.getSubType().equals("single") == true)//싱글인경우
        {
            if( dsrt.getChatInfo().getFromSeq().equals( LocalDataReader.getMemberLocal(mContext).getUserSeq()) == true )
            {
                chatSeq = dsrt.getValue(); // 방번호
            }
            else
            {
                chatSeq = dsrt.getChatInfo().getFromSeq(); // 보낸사람ID
            }
            chatType = "S";
        }
        else //그룹일경우
        {
            chatSeq = dsrt.getValue();
            chatType = "M";
        }

        try{
            // In notification mode my own messages from another resource produce no update and no
            // notification.
            if( mEventLocation == EVENT_LOCATION_NOTIFICATION )
            {
                if( dsrt.getChatInfo().getFromSeq().equals( LocalDataReader.getMemberLocal(mContext).getUserSeq()) != true )
                {
                    updateNewMessageLocalData(dsrt, true);

                    if( mScreenOn == false)
                    {
                        popupDirectMessage(false);
                    }
                    popChatNotification(chatType, chatSeq ,dsrt,  newMessageCount, newMessageMemberCount);
                }
            }
            else
            {
                // My own message from another resource is only echoed into the open chat when it
                // matches; no unread update or notification follows.
                if( dsrt.getChatInfo().getFromSeq().equals( LocalDataReader.getMemberLocal(mContext).getUserSeq()))
                {
                    if( mCurrentChatSeq != null && mCurrentChatSeq.equals(chatSeq) && mCurrentChatType.equals(chatType))
                    {
                        mActivityCallback.recvMsg( dsrt.getChatInfo().getFromName(), dsrt.getMessage(), dsrt.getChatInfo().getMessageId(),
                                dsrt.getType(), dsrt.getChatInfo().getFromSeq(), dsrt.getChatInfo().getFromImg(), dsrt.getRecvTime(),
                                dsrt.getChatInfo().getAttId(),  dsrt.getChatInfo().getAttName(),  dsrt.getChatInfo().getThumnailPath());
                    }
                }
                else
                {
                    if( mCurrentChatSeq != null && mCurrentChatSeq.equals(chatSeq) && mCurrentChatType.equals(chatType))
                    {
                        // Chat matches but its screen is in the background: with the display off
                        // it pops up and counts as new, with it on it is delivered and counted as
                        // seen; both then notify.
                        if( mChatActivityForeground == false)//액티비티가 활성화 되지 않는 경우, 팝업띄운다. 메시지는 디비에 저장하고, 액티비티에 콜백을 보낸다.
                        {
                            if( mScreenOn == false)//화면이 꺼져있는 경우
                            {
                                popupDirectMessage(false);
                                updateNewMessageLocalData(dsrt, true);
                            }
                            else
                            {
                                mActivityCallback.recvMsg( dsrt.getChatInfo().getFromName(), dsrt.getMessage(), dsrt.getChatInfo().getMessageId(),
                                        dsrt.getType(), dsrt.getChatInfo().getFromSeq(), dsrt.getChatInfo().getFromImg(), dsrt.getRecvTime(),
                                        dsrt.getChatInfo().getAttId(),  dsrt.getChatInfo().getAttName(),  dsrt.getChatInfo().getThumnailPath());
                                updateNewMessageLocalData(dsrt, false);
                            }
                            popChatNotification(chatType, chatSeq ,dsrt,  newMessageCount, newMessageMemberCount);// 노티피케이션 발생
                        }
                        else
                        {
                            // Shown chat in the foreground: deliver directly and count it as seen,
                            // with no notification.
                            mActivityCallback.recvMsg( dsrt.getChatInfo().getFromName(), dsrt.getMessage(), dsrt.getChatInfo().getMessageId(),
                                    dsrt.getType(), dsrt.getChatInfo().getFromSeq(), dsrt.getChatInfo().getFromImg(), dsrt.getRecvTime(),
                                    dsrt.getChatInfo().getAttId(),  dsrt.getChatInfo().getAttName(),  dsrt.getChatInfo().getThumnailPath());
                            updateNewMessageLocalData(dsrt, false);
                        }
                    }
                    else// 기존에 있던 상태인데 방번호가 다른 경우
                    {
                        // A different chat than the one shown: counted as new, popup when the
                        // display is off, then notification.
                        updateNewMessageLocalData(dsrt, true);

                        if( mScreenOn == false)
                        {
                            popupDirectMessage(false);
                        }

                        popChatNotification(chatType, chatSeq ,dsrt,  newMessageCount, newMessageMemberCount);
                    }
                }
            }
        }
        catch(RemoteException e)
        {
            LogWrite.e( "ChatMessageCabinet", "messageGrouping RemoteException="+e.getMessage());
        }
        catch(Exception e)
        {
            LogWrite.e( "ChatMessageCabinet", "messageGrouping Exception="+e.getMessage());
        }
    }

    /**
     * isNew tells ChatDBTask whether the chat list entry takes this message as new; the completion
     * callback does nothing with the result.
     */
    private void updateNewMessageLocalData(final DirectServiceRecvTO dsrt, boolean isNew)
    {
        ISqliteTaskCallback _callback = new ISqliteTaskCallback() {
            @Override
            public Object getResultObject() {
                return null;
            }

            @Override
            public int getResultCommand() {
                return 0;
            }

            @Override
            public void callbackSqliteTaskComplete(int command, Object resultObject, int result, int arg1)
            {
            }
        };
        ChatDBTask cdbt = new ChatDBTask( mContext, _callback);
        cdbt.updateChatListNewMessage(dsrt, isNew);
    }

    /**
     * Whatever the result value, the completion callback passes the stored item to
     * sendPresenceToActivity, so delivery follows the database write.
     */
    private void insertChatHistory(final ChatHistoryItem chi,final  String chatSeq,final  String chatType)
    {
        ISqliteTaskCallback sqliteCallback = new ISqliteTaskCallback() {
            @Override
            public Object getResultObject() {
                return null;
            }

            @Override
            public int getResultCommand() {
                return 0;
            }

            @Override
            public void callbackSqliteTaskComplete(int command, Object resultObject, int result, int arg1) {
                sendPresenceToActivity(chi, chatSeq,chatType);
            }
        };

        ChatDBTask cdbt = new ChatDBTask( mContext, sqliteCallback);
        cdbt.syncChatHistory(chi, chatSeq ,chatType);
    }

    private void sendPresenceToActivity(ChatHistoryItem chi, final  String chatSeq, final  String chatType )
    {
        // Delivers only in activity mode and only when both seq and type equal the shown chat.
        if( mEventLocation == EVENT_LOCATION_ACTIVITY)
        {
            if( mCurrentChatSeq != null && mCurrentChatSeq.equals(chatSeq) && mCurrentChatType.equals(chatType))
            {
                try
                {
                    mActivityCallback.recvMsg( chi.getSendUserName(), chi.getMessage(), chi.getMessageId(),
                            chi.getMessageType(), chi.getSendUserSeq(), chi.getUserImage(), chi.getCreatedTime(),
                            chi.getAttId(), chi.getAttName(), chi.getThumnailPath() );

                }
                catch(RemoteException e)
                {
                    LogWrite.e( "ChatMessageCabinet", "sendPresenceToActivity RemoteException="+e.getMessage());
                }
                catch(Exception e)
                {
                    LogWrite.e( "ChatMessageCabinet", "sendPresenceToActivity Exception="+e.getMessage());
                }
            }
        }
    }

    private void sendConfirmToActivity(final DirectServiceRecvTO dsrt,final  String chatSeq,final  String chatType )
    {
        if( mEventLocation == EVENT_LOCATION_ACTIVITY)
        {
            if( mCurrentChatSeq != null && mCurrentChatSeq.equals(chatSeq) && mCurrentChatType.equals(chatType))
            {
                try
                {
                    // A confirmation carries only message id, event type and sender seq; every
                    // other field is a single space.
                    mActivityCallback.recvMsg( " ", " ", dsrt.getChatInfo().getMessageId(), dsrt.getType(), dsrt.getChatInfo().getFromSeq(),
                            " ",  " ", " ", " ",  " ");
                }
                catch(RemoteException e)
                {
                    LogWrite.e( "ChatMessageCabinet", "sendConfirmToActivity RemoteException="+e.getMessage());
                }
                catch(Exception e)
                {
                    LogWrite.e( "ChatMessageCabinet", "sendConfirmToActivity Exception="+e.getMessage());
                }
            }
        }
    }

    /**
     * 기능: 채팅 메시지 수신 노티를 발생시킨다.
     */
    private void popChatNotification(String chatType, String chatSeq, DirectServiceRecvTO dsrt, int newMssageCount, int newMeesageMemberCount)
    {
        // Notification texts are built from the app name and string resources around the sender
        // name and the converted message.
        String memberName = dsrt.getChatInfo().getFromName();
        String msg = dsrt.getMessage();

        CharSequence text = "["+ BrandToResource.getAppName(mContext)+"]"+memberName+mContext.getString(R.string.alert_chat_recv_msg_ment);
        // The count was read before this message was stored, so one is added: with 4 unread the
        // title shows 5.
        String extTitle = "["+ BrandToResource.getAppName(mContext)+"] " + mContext.getString(R.string.label_new_message) + " "+(newMssageCount+1) + mContext.getString(R.string.label_gun);
        String extMsg = memberName+  mContext.getString(R.string.label_nim) + ":" + convertChatMessage(msg) ;

        // Extras tell the chat screen which chat to open; FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing chat screen in the task back instead of stacking another.
        Intent intendDirect = new Intent(mContext, MessageTalkChatActivity.class);
        intendDirect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intendDirect.putExtra("chat_type", chatType);
        intendDirect.putExtra("userid", chatSeq);
        intendDirect.putExtra("username", memberName);
        intendDirect.putExtra("userimage", dsrt.getChatInfo().getFromImg());
        intendDirect.putExtra("usercombinename", dsrt.getChatInfo().getFromDept()+" "+dsrt.getChatInfo().getFromTitle());

        // Every chat uses the one id NOTI_CHAT, so a new chat notification replaces the previous
        // one; the type plus seq key records which chat it belongs to.
        mNotiMng.showNotification(text.toString() , extTitle, extMsg, intendDirect, NotiManager.NOTI_CHAT, chatType + "" + chatSeq);
    }

    /**
     * Messages wrapped in <msg>…</msg> are file sends and are shown as the file label plus the
     * file name; on a parse error the raw text is kept.
     */
    private String convertChatMessage( String message)
    {
        String convertMessage = message;
        if( convertMessage.contains("<msg>") == true
                && convertMessage.contains("</msg>") == true )
        {
            try
            {
                DirectMsgEntity directMsg = XMLParser.getChatBody( convertMessage, new DirectMsgEntity());
                convertMessage = mContext.getString(R.string.label_filesend)+" : " + directMsg.getSendFileName();
            }
            catch (IOException e) {
                LogWrite.e("ChatMessageCabinet", "convertChatMessage IOException "+ e.getMessage());
            } catch (XmlPullParserException e) {
                LogWrite.e("ChatMessageCabinet", "convertChatMessage XmlPullParserException "+ e.getMessage());
            }

        }
        return convertMessage;
    }
    /**
     * When state is true it also vibrates for 500 ms and plays the default notification sound in
     * normal ringer mode; it then always starts the popup screen.
     */
    private void popupDirectMessage(boolean state)
    {
        if( state == true )
        {
            Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(500);
            AudioManager  mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }

        Intent intent = new Intent( mContext, PopupDirectMesaage.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // activity, such as a service.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
