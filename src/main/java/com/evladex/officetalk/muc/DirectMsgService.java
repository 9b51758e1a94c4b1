/*
 * Keeps one XMPP login alive in a background Android service and routes incoming headline messages
 * to chat or notification handling. A worker thread, XmppConnectionManager, wakes about once a
 * second and counts up toward a skip target. On each due pass it either logs in or checks the
 * error and network-change flags, and may drop and reopen the connection. The connection listener,
 * the connectivity receiver and binder calls steer that thread through setCheckTime and the shared
 * flags. Bound clients report their screen location, register a callback and read the connection
 * state through IDirectMsgService.
 */
package com.evladex.officetalk.muc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.evladex.officetalk.aidl.IDirectMsgService;
import com.evladex.officetalk.aidl.IDirectMsgServiceCallback;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.muc.model.ChatMessageCabinet;
import com.evladex.officetalk.muc.model.NotyMessageCabinet;
import com.evladex.officetalk.muc.parser.ChatParser;
import com.evladex.officetalk.muc.to.DirectServiceRecvTO;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.TimeUtil;
import com.evladex.officetalk.util.ViewUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class DirectMsgService extends Service {

    public static final String ACTION_BACKGROUND = "com.evladex.officetalk.BACKGROUND";
    public static final String ACTION_FOREGROUND = "com.evladex.officetalk.FOREGROUND";

    private boolean mProcess;
    private String mUser;
    /**
     * Latest start id from onStart; the worker thread passes it to stopSelf after repeated login
     * failures.
     */
    private int mStartId;
    /**
     * Live connection, or null when logged out; the worker thread treats null as "log in on the
     * next due pass".
     */
    private XMPPConnection mXmppCon = null;
    private XmppConnectionManager mXmppThread = null;
    /**
     * Counts started worker threads; it names each thread and is copied into the thread as its log
     * number.
     */
    private int mRetryConnectCount = 0;
    private DisposablePreference mDisposableMem = null;

    /**
     * Set by the connection listener when the socket closes; cleared only by a successful login.
     */
    private boolean mXmppConnectError = false;
    /**
     * Set by the binder or the connectivity receiver; a due pass with a live connection then
     * closes it so the next pass logs in again.
     */
    private boolean mNetworkChange = false;
    private boolean mRegisterBroadcastReceiver = false;
    /**
     * Written only through setXmppConnected so a visible chat activity is told of every change.
     */
    private boolean mXmppConnected;
    private NotyMessageCabinet mNotyCabinet;
    private ChatMessageCabinet mChatCabinet;
    private DMSBroadcastReceiver mBReceiver;

    /**
     * Binder handed to clients in onBind; its methods run on binder threads and touch the same
     * fields as the worker thread.
     */
    private final IDirectMsgService.Stub mBinder = new IDirectMsgService.Stub() {

        public void setNetworkChange(String device) throws RemoteException {
            LogWrite.w("DirectMsgService", "IDirectMsgService.Stub/setNetworkChange device=" + device);
            mNetworkChange = true;
        }

        // Location 1 is the value the service treats as "chat activity on screen"; it also drives
        // retry timing and connection callbacks.
        public void setLocation(int location, String parmString1, String parmString2) throws RemoteException {
            mChatCabinet.setCurrentChatSeq(parmString1, parmString2);
            mChatCabinet.setLocation(location);

            // With the activity open and no connection, the next login attempt is pulled to about
            // 5 seconds away.
            if (location == 1) {
                // Activity Start -> Thread Checktime short
                if (mXmppThread != null && mXmppConnected == false) {
                    LogWrite.i("DirectMsgService", "setLocation Activity checkTime 5 sec");
                    mXmppThread.setCheckTime(0, 5);
                }
            }
        }

        public String sendMessage(String parmString1, String parmString2) throws RemoteException {
            return "";
        }

        public void registerCallback(IDirectMsgServiceCallback callback) throws RemoteException {
            mChatCabinet.setChatActivityCallback(callback);
        }

        public void setDirectMsgActivityState(boolean parmBoolean) throws RemoteException {
            mChatCabinet.setChatActivityStatus(parmBoolean);
        }

        public boolean getConnected() throws RemoteException {
            return mXmppConnected;
        }

    };

    /**
     * Both close callbacks mark the connection failed and schedule a quick check; the worker
     * thread then discards the dead connection and logs in again.
     */
    private ConnectionListener mXmppConnectionListener = new ConnectionListener() {

        public void reconnectionSuccessful() {
            LogWrite.i("DirectMsgService", "ConnectionListener/reconnectionSuccessful");

        }

        public void reconnectionFailed(Exception paramException) {
            LogWrite.i("DirectMsgService", "ConnectionListener/reconnectionFailed " + paramException);
        }

        public void reconnectingIn(int paramInt) {
            LogWrite.i("DirectMsgService", "ConnectionListener/reconnectingIn " + paramInt);
        }

        public void connectionClosedOnError(Exception paramException) {
            LogWrite.w("DirectMsgService", "ConnectionListener/connectionClosedOnError mProcess="+mProcess+", msg="+paramException);
            setXmppConnected(false);
            mXmppConnectError = true;
            if (mXmppThread != null) {
                // Retry count 1 gives 5 s with the activity open, 30 s in the foreground, and
                // otherwise 120 s by day or 300 s at night.
                mXmppThread.setRetryCheckTime(1);
            }
        }

        public void connectionClosed() {
            LogWrite.w("DirectMsgService", "ConnectionListener/connectionClosed mProcess="+mProcess);
            setXmppConnected(false);
            mXmppConnectError = true;
            if (mXmppThread != null) {
                mXmppThread.setRetryCheckTime(1);
            }
        }
    };

    /**
     * Registered only for headline messages in setXmppConnection.
     */
    private PacketListener mXmppHeadLineListener = new PacketListener() {

        public void processPacket(Packet paramPacket) {
            Message message = (Message) paramPacket;
            LogWrite.d("DirectMsgService", "HeadLine Packet " + message.getBody());
            if (message.getBody() != null) {
                DirectServiceRecvTO recvTO = ChatParser.getDirectServiceRecvTO(message.getBody());

                // The four chat-related types go to the chat cabinet; every other type, including
                // a null type, goes to the notification cabinet.
                if ((recvTO.getType() != null)
                        && ((recvTO.getType().equals("chat")) || (recvTO.getType().equals("presence")) || (recvTO.getType().equals("sendfile")) || (recvTO.getType().equals("confirm")))) {
                    mChatCabinet.procChatMessage(recvTO);
                } else {
                    mNotyCabinet.procNotyMessage(recvTO);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        LogWrite.i("DirectMsgService", "onCreate() mXmppTread="+mXmppThread);

        // The cabinets must exist before startXmpp, because the worker thread and listeners call
        // into them.
        mNotyCabinet = new NotyMessageCabinet(this);
        mChatCabinet = new ChatMessageCabinet(this);

        mProcess = true;

        mDisposableMem = new DisposablePreference(this, null);

        mXmppConnected = false;

        // Starts the worker thread and registers the broadcast receiver once per service instance.
        startXmpp();

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mStartId = startId;
        LogWrite.i("DirectMsgService", "onStart() mStartId="+mStartId);
    }

    /**
     * getManagerThreadLockTime gives seconds since the worker last reached the top of its loop,
     * which it does about once a second. A gap above 10800 s means the worker is stuck, so the
     * service stops; START_STICKY lets the system start it again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mProcess = true;

        if (mXmppThread != null) {
            // Lets the worker log its counters once more on its next due pass.
            mXmppThread.isLogging = true;
        }

        // 3Hour 이상 동작상태가 없으면 ServiceStop 후 자동재기동
        if (getManagerThreadLockTime() > 10800) {
            LogWrite.w("DirectMsgService", "DirectMsgService Last Live Time Over ServiceStop, time=" + getManagerThreadLockTime() + ",startId=" + startId);
            stopSelf(startId);

        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mProcess = false;
        if (mXmppThread != null) {
            // Clearing the flag and interrupting the sleep ends the worker loop, which then closes
            // the connection itself.
            mXmppThread.isThreadLive = false;
            mXmppThread.interrupt();
        }
        mNotyCabinet.destroy();
        mChatCabinet.destroy();
        unregisterReceiver(mBReceiver);

        mRegisterBroadcastReceiver = false;
        LogWrite.i("DirectMsgService", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * The callback is used only when location is 1, so a registered callback is needed whenever
     * the activity reports that location.
     */
    private void setXmppConnected(boolean parmBool) {
        mXmppConnected = parmBool;
        if (mChatCabinet.getLocation() == 1) {

            try {

                mChatCabinet.getChatActivityCallback().changeConnected(parmBool);
            } catch (RemoteException e) {
                LogWrite.e("DirectMsgService", "setXmppConnected RemoteException=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the service so that the connectivity receiver never sees a half-built thread
     * and only one thread is created.
     */
    private void startXmpp() {
        synchronized (this) {
            if (mXmppThread == null) {
                mXmppThread = new XmppConnectionManager();
                mXmppThread.setName("DirectMsg_XmppManager_" + mRetryConnectCount);
                mXmppThread.isThreadLive = true;
                mXmppThread.start();
                LogWrite.i("DirectMsgService", "startXmpp ThreadNum=" + mRetryConnectCount + ", syncObj=" + this);
                mRetryConnectCount++;
            }
        }

        // The flag keeps the receiver from being registered twice; onDestroy clears it.
        if (!mRegisterBroadcastReceiver) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            mBReceiver = new DMSBroadcastReceiver();
            registerReceiver(mBReceiver, intentFilter);

            mRegisterBroadcastReceiver = true;
        }

    }

    /**
     * The disconnect runs on its own thread because it sends an unavailable presence over the
     * network. mXmppCon is cleared at once, so the worker's next due pass logs in afresh.
     */
    private void closeXmpp() {

        // 별도 Thread 에서 close 처리
        if (mXmppCon != null) {
            XmppCloser closer = new XmppCloser();
            closer.setXmppCon(mXmppCon);
            new Thread(closer).start();
            mXmppCon = null;
            setXmppConnected(false);
        }
    }

    /**
     * Reuses the resource stored for the member, or creates one and saves it so later logins keep
     * the same resource. For example, paramString "42" may give "otalk_android_42_317", with the
     * last number between 0 and 999.
     */
    public static String getResource(Context con, String paramString) {
        String result = LocalDataReader.getMemberLocal(con).getResource();
        if (result == null || result.equals("")) {
            result = "otalk_android_" + paramString + "_" + (int) (Math.random() * 1000D);
            CurrentMemberEntity cme = LocalDataReader.getMemberLocal(con);
            cme.setResource(result);
            LocalDataWriter.setMember(con, cme);
        }
        return result;
    }

    /**
     * Opens a new connection and logs in, returning true only when the connection is stored and
     * marked connected. Every failure returns false, so the worker thread schedules a retry.
     */
    private boolean loginXmpp(int threadnum) {
        ConnectionConfiguration connConfig;
        XMPPConnection con;
        mUser = LocalDataReader.getMemberLocal(this).getUserSeq();

        String mHost = mDisposableMem.getCurrentChatHost();
        int mPort;
        String mService = mDisposableMem.getCurrentChatService();

        String password;

        // SSO members have no stored chat password, so one is derived by EncryptRule from the name
        // StringUtil extracts from their email.
        if (LocalDataReader.getMemberLocal(this).getAuthType() != null && LocalDataReader.getMemberLocal(this).getAuthType().equals("SSO")) {
            // SSO 사용자는 Xmpp용 password를 새로 생성해줌
            String chatId = StringUtil.getNameExtractFromEmail(LocalDataReader
                    .getMemberLocal(this).getEmail());
            password = EncryptRule.encryptChatRule(chatId);
        } else {
            password = LocalDataReader.getMemberLocal(this).getPassword();
        }

        // mDisposableMem is set in onCreate and has already been read above.
        if (mDisposableMem == null)
            mDisposableMem = new DisposablePreference(this, null);

        // 120000 ms sends a keep-alive every two minutes.
        SmackConfiguration.setKeepAliveInterval(120000);

        try {
            // A port that does not parse as an integer means the server settings are unusable.
            mPort = Integer.valueOf(mDisposableMem.getCurrentChatPort());
            connConfig = new ConnectionConfiguration(mHost, mPort, mService);

        } catch (NumberFormatException ex) {
            // dynamic 서버 정보 처리
            LocalDataWriter.initializeServerConfigure(this);
            // Reloads the server settings into the disposable preferences when the stored host is
            // empty, so a later attempt can read a valid port.
            DisposablePreference dp = new DisposablePreference(this, null);
            if (dp.getCurrentWasHost() == null || dp.getCurrentWasHost().equals(""))
                LocalDataWriter.setServerConfiguretoDisposable(this);
            LogWrite.e("DirectMsgService", "loginXmpp/connConfig ex=" + ex.toString());
            return false;
        }

        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setRosterLoadedAtLogin(false);
        // Smack's automatic reconnection is off; XmppConnectionManager alone reconnects.
        connConfig.setReconnectionAllowed(false);
        connConfig.setSendPresence(true);
        con = new XMPPConnection(connConfig);

        try {
            con.connect();
        } catch (XMPPException ex) {
            if (ex.getXMPPError() != null)
                LogWrite.e("DirectMsgService", "loginXmpp error_code=" + ex.getXMPPError().getCode());
            LogWrite.e("DirectMsgService", "loginXmpp ex=" + ex.toString() + ", host=" + mHost + ", port=" + mPort + ", service=" + mService);
            mXmppCon = null;
            return false;
        }

        boolean isSuccess = false;
        String resource = "";
        try {
            // The listener is added before login so a drop during login is still reported.
            con.addConnectionListener(mXmppConnectionListener);
            resource = DirectMsgService.getResource(this, mUser);
            con.login(mUser, password, resource);

            setXmppConnected(true);
            LogWrite.i("DirectMsgService", "loginXmpp user=" + mUser + ",resource=" + resource + ",threadnum=" + threadnum);
            // Only after this does the worker see a non-null connection and switch to periodic
            // health checks.
            setXmppConnection(con);
            mXmppConnectError = false;
            mNetworkChange = false;
            isSuccess = true;
        } catch (XMPPException ex) {
            if (ex != null && ex.getXMPPError() != null)
                LogWrite.e("DirectMsgService", "loginXmpp error_code=" + ex.getXMPPError().getCode());
            LogWrite.e("DirectMsgService", "loginXmpp ex=" + ex.toString() + ",user=" + mUser);
            mXmppCon = null;
        } catch (Exception ex) {
            LogWrite.e("DirectMsgService", "loginXmpp Exception=" + ex.getMessage() + ",user=" + mUser);
            mXmppCon = null;
        }
        // The listener is removed before disconnecting so that closing an abandoned connection
        // does not set mXmppConnectError or reschedule the worker.
        if (!isSuccess) {
            con.removeConnectionListener(mXmppConnectionListener);
            con.disconnect();
        }
        return isSuccess;
    }

    public void setXmppConnection(XMPPConnection paramXMPPConnection) {
        mXmppCon = paramXMPPConnection;
        if (mXmppCon != null) {
            // Only headline messages reach mXmppHeadLineListener; other message types are not
            // handled here.
            PacketFilter filter = new MessageTypeFilter(Message.Type.headline);
            mXmppCon.addPacketListener(mXmppHeadLineListener, filter);
        }
    }

    public class DMSBroadcastReceiver extends BroadcastReceiver {

        public DMSBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // A connectivity change sets mNetworkChange and pulls the next check to about 3
            // seconds. That pass closes the connection, and a later pass logs in on the new
            // network.
            if (paramIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mNetworkChange = true;
                synchronized (DirectMsgService.this) {
                    if (mXmppThread != null) {
                        mXmppThread.setCheckTime(0, 3);
                    }
                }
            } else if (paramIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mChatCabinet.setScreenStatus(false);
            } else if (paramIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mChatCabinet.setScreenStatus(true);
            }
        }
    }

    private int getManagerThreadLockTime() {
        if (mXmppThread != null) {
            // Difference in milliseconds divided by 1000; for example, a last loop pass 7200500 ms
            // ago gives 7200.
            return (int) (System.currentTimeMillis() - mXmppThread.getLiveTime()) / 1000;
        } else {
            return 0;
        }

    }

    /**
     * Scheduler loop: mXmppManagerSleepIndex counts elapsed seconds and mXmppManagerSkipIndex is
     * the target. When the count reaches the target, the pass does its work and the count restarts
     * from zero. setCheckTime lets other threads reset both values, so the next pass comes sooner
     * or later.
     */
    class XmppConnectionManager extends Thread {

        public boolean isThreadLive = true;
        private volatile int mXmppManagerSleepIndex;
        private volatile int mXmppManagerSkipIndex;
        /**
         * Refreshed on every loop pass; onStartCommand reads it to detect a stalled thread.
         */
        private long mLiveTime = 0;
        /**
         * Logs one line on the next due pass and then turns itself off until onStartCommand sets
         * it again.
         */
        public boolean isLogging = true;

        public XmppConnectionManager() {
            mLiveTime = System.currentTimeMillis();
        }

        /**
         * Sets a delay that grows with parmRetry. For example, with the app in the background at
         * hour 10, parmRetry 3 gives 60 + 180 = 240 seconds. At hour 2 the same call gives 240 +
         * 180 = 420 seconds.
         */
        public void setRetryCheckTime(int parmRetry) {

            if (mChatCabinet.getLocation() == 1) {
                // Activity Connection -> 5Sec
                LogWrite.i("DirectMsgService", "setRetryCheckTime Activity Connection");
                setCheckTime(0, 5 * parmRetry);
            } else if (ViewUtil.isApplicationForeground(DirectMsgService.this)) {
                // App foreground -> 30Sec
                LogWrite.i("DirectMsgService", "setRetryCheckTime App forground");
                setCheckTime(0, 30 * parmRetry);
            } else {
                // App
                // background -> 60Sec
                int curHour = TimeUtil.getCurrentHour();
                // Hours 6 to 22 count as working hours; hours 23 to 5 get a 180-second longer base
                // delay.
                if (curHour < 23 && curHour >= 6) {
                    LogWrite.i("DirectMsgService", "setRetryCheckTime App background working hour=" + curHour);
                    setCheckTime(0, 60 + 60 * parmRetry);
                } else {
                    LogWrite.i("DirectMsgService", "setRetryCheckTime App background daybreak hour=" + curHour);
                    setCheckTime(0, 240 + 60 * parmRetry);
                }
            }
        }

        /**
         * Synchronized on the thread, as is the increment in run, so a reset is not lost between
         * the worker's read and its write.
         */
        public synchronized void setCheckTime(int mSeq, int mSkipCnt) {
            mXmppManagerSleepIndex = mSeq;
            mXmppManagerSkipIndex = mSkipCnt;
        }

        public long getLiveTime() {
            return mLiveTime;
        }

        public void run() {
            // Equal values make the first pass due at once, so the service logs in right after the
            // thread starts.
            setCheckTime(100, 100);
            int reLoginCount = 1;
            int threadNum = mRetryConnectCount;

            while( isThreadLive ) {
                // Thread 정지 감지를 위해 LiveTime 갱신
                mLiveTime = System.currentTimeMillis();

                // For example, after setCheckTime(0, 300) it takes about 300 one-second sleeps
                // before this pass runs again.
                if (mXmppManagerSleepIndex >= mXmppManagerSkipIndex) {
                    if (isLogging) {
                        LogWrite.i("DirectMsgService", "mXmppManagerSleepIndex=" + mXmppManagerSleepIndex + ",mXmppManagerSkipIndex=" + mXmppManagerSkipIndex + ",mXmppCon=" + mXmppCon);
                        isLogging = false;
                    }

                    // stopSelf only asks the system to stop the service; the loop keeps going
                    // until onDestroy clears isThreadLive.
                    if (mXmppCon == null) {
                        if (reLoginCount > 15) {
                            // 재시도 한도 초과 시 Service 종료
                            LogWrite.i("DirectMsgService", "mRetryConnectCount 15 stopSelf");
                            stopSelf(mStartId);
                        }

                        // After a success the skip target stays where it was, so the first health
                        // check follows after that many seconds, 100 right after start.
                        if (loginXmpp(threadNum)) {
                            // 로그인이 성공 한 경우
                            reLoginCount = 0;

                        } else {
                            // setRetryCheckTime has already reset the count to zero, so continue
                            // skips the reset below and the loop still sleeps until the new target
                            // is reached.
                            setRetryCheckTime(reLoginCount);
                            reLoginCount++;

                            continue;
                        }
                    } else {

                        // Xmpp Manager Thread 정책
                        if (mXmppConnectError || mNetworkChange) {
                            // Socket Fail 인 경우 10Sec 후 재접속
                            LogWrite.w("DirectMsgService", "XmppConnectionManager ConnectError-" + mXmppConnectError + " or NetworkChange-" + mNetworkChange);
                            // The old connection is dropped and mXmppCon becomes null, so the pass
                            // 10 seconds later logs in again; that login clears both flags.
                            closeXmpp();
                            setCheckTime(0, 10);
                        } else {
                            // 정상인 경우 5Min Check
                            setCheckTime(0, 300);
                        }
                    }
                    // Every due pass restarts the count, whichever branch it took.
                    mXmppManagerSleepIndex = 0;
                }

                try {
                    // An interrupt from onDestroy ends this sleep early; the loop condition then
                    // ends the thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogWrite.e("DirectMsgService", "XmppConnectionManager InterruptedException=" + e.getMessage());
                }
                synchronized (this) {
                    mXmppManagerSleepIndex++;
                }
            }

            // Closes the connection held when the loop ends, for example after onDestroy.
            closeXmpp();
            LogWrite.i("DirectMsgService", "XmppConnectionManager Thread End threadNum=" + threadNum + ",isThreadLive=" + isThreadLive + ",mProcess=" + mProcess);
        }
    }

    private class XmppCloser implements Runnable {

        XMPPConnection _xmppCon;

        public void setXmppCon(XMPPConnection parmXmppCon) {
            _xmppCon = parmXmppCon;
        }

        public void run() {
            LogWrite.i("DirectMsgService", "closeXmpp " + _xmppCon);
            try {
                // Unavailable presence is sent only on a still-connected socket; any exception is
                // logged and otherwise ignored.
                if (_xmppCon != null && _xmppCon.isConnected()) {
                    Presence presence = new Presence(Presence.Type.unavailable);
                    _xmppCon.disconnect(presence);
                }
            } catch (Exception e) {
                LogWrite.e("DirectMsgService", "[" + _xmppCon + "]closeXmpp Exception=" + e.getMessage());
            } finally {
                LogWrite.i("DirectMsgService", "[" + _xmppCon + "]closeXmpp finally");
            }
        }
    }
}
