/*
 * Sends read requests to the server and turns the responses into typed results for one registered
 * IServerDataCallBack. Each public request method first records a request-type code in
 * m_iReaderType, then builds a ServerComponentWithInterface wired to the inner _m_callback, adds
 * POST or download parameters, and sends to the base URL from getDefaultServerURL plus a resource
 * path. When a response completes, _m_callback uses that type code to choose between passing a
 * Bitmap or file result straight through and parsing XML with getResult. A null parse result with
 * server error code 99 makes reLogin log in synchronously, store the new key and resend the last
 * non-image request once. Because the type code, component and image entity are shared fields, a
 * request sent before the previous one completes changes how that earlier response is interpreted.
 */
package com.evladex.officetalk.datamanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.to.AlarmHistoryDataSet;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.entity.ImageEntity;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ServerDataReaderWithInterface {
    private Context     m_context;
    private IServerDataCallBack m_callback;
    /**
     * Set by every request method before sending and read by _m_callback on completion to choose
     * the parse path; it is also passed to XMLParser as iType.
     */
    private int         m_iReaderType;
    /**
     * Holds the component of the latest non-image request; reLogin swaps its key and resends it,
     * and destroy closes its long polling. Image requests use a local component and leave this
     * field unchanged.
     */
    private ServerComponentWithInterface m_clsServerComponent;
    /**
     * Replaced on every getResult call; after a failed parse the callback reads getErrorCode from
     * this same instance.
     */
    private XMLParser m_XMLParser;
    /**
     * Non-null only after getImageEntity; each getImage overload resets it to null so that a later
     * bitmap is delivered bare.
     */
    private ImageEntity m_ImageEntity;

    /**
     * Request-type codes stored in m_iReaderType and handed to the parser.
     */
    private final static int COMMUNITYLIST = 12;
    private final static int ALARMREAD = 13;
    private final static int LOGOUT = 14;
    private final static int IMAGEVIEW = 8;
    private final static int FILEDOWNLOAD = 11;

    private final static int ALARMINFO = 17;
    private final static int ALARMCOUNT = 18;

    /**
     * Set at the start of reLogin and cleared only by the next successful parse. While it is true
     * a failed parse reports an error instead of logging in again, so only one re-login is tried
     * between successes.
     */
    private boolean m_bReConnect = false;

    /**
     * With this constructor no callback is set, so completions are dropped until setListener is
     * called; every forwarding method checks m_callback for null.
     */
    public ServerDataReaderWithInterface(Context context) {
        m_clsServerComponent = null;
        m_ImageEntity = null;
        m_context = context;
    }

    public ServerDataReaderWithInterface(Context context, IServerDataCallBack _callback) {
        m_clsServerComponent = null;
        m_ImageEntity = null;
        m_context = context;
        m_callback = _callback;
    }

    public void setListener(IServerDataCallBack _callback) {
        m_callback = _callback;
    }

    /**
     * Clearing m_callback makes any later completion return early, so no parse or re-login runs
     * after destroy. Long polling is closed only if a request component was ever created.
     */
    public void destroy() {
        m_callback = null;
        m_context = null;
        m_XMLParser = null;
        if(m_clsServerComponent != null) {
            if(m_clsServerComponent.existLongPolling())
                m_clsServerComponent.closeLongPolling();
        }
    }


    public String getDefaultServerURL() {
        DisposablePreference dp = new DisposablePreference(m_context, null);
        String url;
        String strHttp = "http://";
        if(dp.getCurrentWasHost() != null && dp.getCurrentWasHost().length() > 0) {

            if(dp.getCurrentWasHost().indexOf("://") > -1)
                strHttp = "";

            if(dp.getCurrentWasPort() != null && dp.getCurrentWasPort().length() > 0) {
                url = strHttp + dp.getCurrentWasHost() + ":" + dp.getCurrentWasPort();
            } else {
                url = strHttp + dp.getCurrentWasHost();
            }
        } else {

            if(m_context.getString(R.string.was_url_default).indexOf(strHttp) > -1)
                strHttp = "";

            url  = strHttp + m_context.getString(R.string.was_url_default);
        }

        return url;
    }



    /**
     * Parses the response with a fresh XMLParser according to iType: a CommunityEntity list, a
     * SettingEntity, an AlarmHistoryDataSet or a count string. LOGOUT keeps the initial new
     * Object(), so it counts as success without reading the stream. Unknown types and IO or XML
     * exceptions return null, which sends the callback into its error or re-login path.
     */
    public Object getResult(InputStreamReader objISReader, int iType){
        Object objResult= new Object();
        try {
            if(m_XMLParser != null)
                m_XMLParser = null;
            m_XMLParser = new XMLParser();
            switch(iType) {
                case COMMUNITYLIST :
                {
                    ArrayList<CommunityEntity> arrEntity = new ArrayList<CommunityEntity>();
                    ArrayList<CommunityEntity> cd = m_XMLParser.getCommunityList(objISReader, iType);
                    objResult = cd;
                }
                break;

                case LOGOUT :
                    break;

                case ALARMREAD ://확인 처리만..
                    SettingEntity uf = m_XMLParser.getAlarmSetting(objISReader, iType);
                    objResult = uf;
                    break;

                case ALARMINFO :
                    AlarmHistoryDataSet alarmInfo = m_XMLParser.getAlarmEntity(objISReader, iType);
                    objResult = alarmInfo;
                    break;

                case ALARMCOUNT :
                    String count = m_XMLParser.getAlarmCount(objISReader, iType);
                    objResult = count;
                    break;

                default :
                    objResult = null;
                    break;
            }
        } catch(IOException ex) {
            LogWrite.e("ServerDataReaderWithInterface", "getResult IOException=" + ex.getMessage());
            objResult = null;
        } catch(XmlPullParserException ex) {
            LogWrite.e("ServerDataReaderWithInterface", "getResult XmlPullParserException=" + ex.getMessage());
            objResult = null;
        }
        return objResult;
    }


    /**
     * Posts the key with device "android"; the reply is handled as LOGOUT, which always succeeds.
     */
    public void logout(String strKey) {
        m_iReaderType = LOGOUT;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("key", strKey);
        m_clsServerComponent.putSingleParams("device", "android");
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_post(strFront + m_context.getString(R.string.url_logout));
    }

    /**
     * Paging values are passed through as strings; the reply parses into an AlarmHistoryDataSet.
     */
    public void alarmInfo(String strKey, String strMaxResult, String strSkipResult) {
        m_iReaderType = ALARMINFO;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("key", strKey);
        m_clsServerComponent.putSingleParams("maxResult", strMaxResult);
        m_clsServerComponent.putSingleParams("skipResult", strSkipResult);
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_post(strFront + m_context.getString(R.string.url_alarmlist));
    }


    /**
     * Uses the stored member's key, or "0" if there is no member or key. It requests unconfirmed
     * ("N") alarms from offset 0 with at most 9999 results, and the reply parses into a count
     * string.
     */
    public void getAlarmCount() {
        String key = "0";
        if(LocalDataReader.getMemberLocal(m_context) != null &&
                LocalDataReader.getMemberLocal(m_context).getKey() != null) {
            key = LocalDataReader.getMemberLocal(m_context).getKey();
        }

        m_iReaderType = ALARMCOUNT;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("key", key);
        m_clsServerComponent.putSingleParams("skipResult", "0");
        m_clsServerComponent.putSingleParams("maxResult", "9999");
        m_clsServerComponent.putSingleParams("alarmConfirm", "N");
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_post(strFront + m_context.getString(R.string.url_alram_count));
    }




    /**
     * The component is local, so m_clsServerComponent keeps the last non-image request and reLogin
     * never resends an image request. The reply is recognised as an image by being a Bitmap.
     */
    public void getImage( String strURL){
        m_iReaderType = IMAGEVIEW;
        m_ImageEntity = null;
        ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_m_callback);
        clsServerComponent.send_imagedownload(strURL);
    }

    public void getImage( String strURL, String strArg){
        m_iReaderType = IMAGEVIEW;
        m_ImageEntity = null;
        ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_m_callback);
        clsServerComponent.putSingleParams("arg1", strArg);
        clsServerComponent.send_imagedownload(strURL);
    }

    public void getImage( String strURL, String strArg1, String strArg2){
        m_iReaderType = IMAGEVIEW;
        m_ImageEntity = null;
        ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_m_callback);
        clsServerComponent.putSingleParams("arg1", strArg1);
        clsServerComponent.putSingleParams("arg2", strArg2);
        clsServerComponent.send_imagedownload(strURL);
    }

    /**
     * searchValue is sent only when strSearch is non-null; the key is always sent.
     */
    public void communityList(String strKey, String strSearch) {
        m_iReaderType = COMMUNITYLIST;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("key", strKey);
        if(strSearch != null)
            m_clsServerComponent.putSingleParams("searchValue", strSearch);
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_post(strFront + m_context.getString(R.string.url_communitylist));
    }

    public void communityList(String strKey,  String strSearch, String strType) {
        m_iReaderType = COMMUNITYLIST;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("key", strKey);
        m_clsServerComponent.putSingleParams("type", strType);
        if(strSearch != null)
            m_clsServerComponent.putSingleParams("searchValue", strSearch);
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_post(strFront + m_context.getString(R.string.url_communitylist));
    }


    /**
     * The entity carries the requested URL so the receiver can match the bitmap to its request. It
     * is a shared field, so another image request made before completion replaces it.
     */
    public void getImageEntity(String strURL){
        m_iReaderType = IMAGEVIEW;
        m_ImageEntity = new ImageEntity();
        m_ImageEntity.setString(strURL);
        ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_m_callback);
        clsServerComponent.send_imagedownload(strURL);
    }

    /**
     * strURL is a path appended to the base URL, and filedownloadurl carries the local target
     * path; the completion result is forwarded unchanged.
     */
    public void fileDownload(String strURL, String strFilePath) {
        m_iReaderType = FILEDOWNLOAD;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("filedownloadurl", strFilePath);
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_filedownlaod(strFront + strURL);
    }

    public void alarmRead(String strKey) {
        m_iReaderType = ALARMREAD;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("key", strKey);
        m_clsServerComponent.putSingleParams("type", "read");
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_post(strFront + m_context.getString(R.string.url_alram));
    }

    /**
     * Key and attachment id are concatenated into the query string rather than added as
     * parameters; only the local path is a parameter.
     */
    public void FileDownloadAttach(String strKey, String strAttId, String strFilePath) {
        m_iReaderType = FILEDOWNLOAD;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("filedownloadurl", strFilePath);
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_filedownlaod(strFront + m_context.getString(R.string.url_message_attachfile) + "?" +
                "key=" + strKey +
                "&attId=" + strAttId);
    }

    public void FileDownloadBigImage(String strKey, String strMessageId, String strImageId, String strFilePath) {
        m_iReaderType = FILEDOWNLOAD;
        m_clsServerComponent = new ServerComponentWithInterface(_m_callback);
        m_clsServerComponent.putSingleParams("filedownloadurl", strFilePath);
        String strFront = getDefaultServerURL();
        m_clsServerComponent.send_filedownlaod(strFront + m_context.getString(R.string.url_message_bigimagefile) + "?" +
                "key=" + strKey +
                "&messageId=" + strMessageId +
                "&imageId=" + strImageId);
    }

    /**
     * Logs in synchronously with the stored email and password through ServerComponent_NonThread,
     * blocking until the response is parsed. On success it copies the new key and app-version
     * fields into the stored member, saves it, puts the key on the last request component and
     * resends it, returning true. It returns false when there is no stored member, the login parse
     * gives null, or an exception is logged; m_bReConnect stays true in those cases.
     */
    public boolean reLogin(int iType) {
        boolean bResult = false;
        try {
            m_bReConnect = true;
            CurrentMemberEntity clsLocalInfo;
            clsLocalInfo = new CurrentMemberEntity();
            clsLocalInfo = LocalDataReader.getMemberLocal(m_context);

            if(clsLocalInfo != null) {
                ServerComponent_NonThread clsSCLogin = new ServerComponent_NonThread();
                clsSCLogin.putSingleParams("email", clsLocalInfo.getEmail());
                clsSCLogin.putSingleParams("password", clsLocalInfo.getPassword());
                clsSCLogin.putSingleParams("device", "android");
                clsSCLogin.putSingleParams("appVersion", ViewUtil.getVersionName4Byte(m_context));
                String strFront = getDefaultServerURL();
                clsSCLogin.send_post(strFront + m_context.getString(R.string.url_login));

                CurrentMemberEntity clsLocalInfoTemp = new CurrentMemberEntity();
                XMLParser xmlparser = new XMLParser();
                // run() gives null when the login request fails, and that counts as a failed login.
                InputStream isLogin = clsSCLogin.run();
                clsLocalInfoTemp = isLogin == null ? null : xmlparser.getCurrentMember(new InputStreamReader(isLogin), iType);
                if(clsLocalInfoTemp != null) {
                    clsLocalInfo.setKey(clsLocalInfoTemp.getKey());
                    clsLocalInfo.setAppVersion(clsLocalInfoTemp.getAppVersion());
                    clsLocalInfo.setAppUpgrade(clsLocalInfoTemp.getAppUpgrade());
                    clsLocalInfo.setAppUpgradeMessage(clsLocalInfoTemp.getAppUpgradeMessage());
                    LocalDataWriter.setMember(m_context, clsLocalInfo);
                    m_clsServerComponent.putSingleParams("key", clsLocalInfo.getKey());
                    m_clsServerComponent.reSend();
                    bResult = true;
                } else {
                    bResult = false;
                }

            }
        } catch(IOException e) {
            LogWrite.e("ServerDataReaderWithInterface", "reLogin IOException=" + e.getMessage());
        } catch (XmlPullParserException e) {
            LogWrite.e("ServerDataReaderWithInterface", "reLogin XmlPullParserException=" + e.getMessage());
        }

        return bResult;
    }

    /**
     * Passed to every request component. It forwards start and error events, ignores both progress
     * events, and turns completions into typed results.
     */
    private IServerDataCallBack _m_callback = new IServerDataCallBack() {
        @Override
        public void callbackServerDataStart(Object objMessage, int iTotal, int iCurrent) {
            if(m_callback != null)
                m_callback.callbackServerDataStart(objMessage, iTotal, iCurrent);
        }

        @Override
        public void callbackServerDataStartProgress(Object objMessage, int iTotal, int iCurrent) {
        }

        @Override
        public void callbackServerDataProgress(Object objMessage, int iTotal, int iCurrent) {
        }

        @Override
        public void callbackServerDataComplete(Object objMessage, int iTotal, int iCurrent) {
            if(m_callback == null)
                return;
            // A Bitmap is treated as an image even if a later request has changed m_iReaderType.
            // For example, after getImage and then communityList, the bitmap still takes the
            // IMAGEVIEW branch.
            int iReaderType = (objMessage instanceof Bitmap) ? IMAGEVIEW : m_iReaderType;
            switch(iReaderType) {
                case IMAGEVIEW :
                    // A null image result produces no callback at all.
                    if(objMessage != null) {
                        if(m_ImageEntity != null) {
                            m_ImageEntity.setBitmap((Bitmap) objMessage);
                            m_callback.callbackServerDataComplete(m_ImageEntity, iTotal, iCurrent);
                        } else
                            m_callback.callbackServerDataComplete(objMessage, iTotal, iCurrent);
                    }
                    break;
                case FILEDOWNLOAD :
                    m_callback.callbackServerDataComplete(objMessage, iTotal, iCurrent);
                    break;
                default :
                    // Non-image, non-file responses are expected to arrive as an
                    // InputStreamReader.
                    Object result = getResult((InputStreamReader)objMessage, m_iReaderType);
                    if(result == null) {
                        // on error code 99, log in again once and resend the request
                        if(!m_bReConnect) {
                            // Code 99 is the only error code that triggers re-login. When re-login
                            // succeeds no callback is made here, because the resent request
                            // reports its own completion.
                            if(m_XMLParser.getErrorCode() == 99) {
                                if(!reLogin(m_iReaderType)) {
                                    m_callback.callbackServerDataError(null, iTotal, iCurrent);
                                }
                            } else {
                                m_callback.callbackServerDataError(null, iTotal, iCurrent);
                            }

                        } else {
                            m_callback.callbackServerDataError(null, iTotal, iCurrent);
                        }
                    } else {
                        // Clearing the flag allows a later code 99 to start a fresh re-login.
                        m_bReConnect = false;
                        // The total is passed as 0 for parsed results.
                        m_callback.callbackServerDataComplete(result, 0, iCurrent);
                        result = null;
                    }
            }
        }

        @Override
        public void callbackServerDataError(Object objMessage, int iTotal, int iCurrent) {
            if(m_callback != null)
                m_callback.callbackServerDataError(objMessage, iTotal, iCurrent);
        }
    };
}
