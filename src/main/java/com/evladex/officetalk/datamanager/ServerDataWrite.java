/*
 * Sends write requests (messages with attachments, replies, community posts, likes, buddy changes
 * and alarm settings) and relays their progress to the caller's Handler. Each request gets a new
 * relay Handler from getHandler, which copies message codes 0 to 4 to m_handler and converts the
 * completion code 2 from a response stream into an Integer result via one shared XMLParser.
 * m_bRunningChecked gates relaying so that nothing is forwarded after destroy.
 */
package com.evladex.officetalk.datamanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.R;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ServerDataWrite
{
	private Context m_context;
    private Handler m_handler;
    private XMLParser m_XMLParser;
	/**
	 * True from construction until destroy. The relay checks it first, so after destroy neither
	 * the cleared m_handler nor the cleared parser is used.
	 */
	private boolean m_bRunningChecked = false;

	public ServerDataWrite(Context context, Handler _handle)
	{
		m_context = context;
        m_handler = _handle;
        // One parser is shared by every request from this instance.
        m_XMLParser = new XMLParser();
		m_bRunningChecked = true;
	}
	
	public void destroy() {
        m_handler = null;
		m_context = null;
		m_XMLParser = null;
		m_bRunningChecked = false;
	}

    /**
     * Same base-URL rule as the reader: a stored host and optional port, otherwise the string
     * resource.
     */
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

            url = strHttp + m_context.getString(R.string.was_url_default);

        }

        return url;
    }

    /**
     * The Handler() constructor binds to the calling thread's Looper and throws if that thread has
     * none, so the write methods must run on a Looper thread. Codes other than 0 to 4 are dropped.
     */
    private Handler getHandler()
    {
        Handler handler = new Handler()
        {
            public void handleMessage(Message message)
            {
                if(!m_bRunningChecked)
                    return;
                switch(message.what)
                {
                    case 0:
                        m_handler.sendMessage(Message.obtain(m_handler, 0, message.obj));
                        break;
                    case 1:
                        m_handler.sendMessage(Message.obtain(m_handler, 1, message.obj));
                        break;
                    case 2: //공통-완료
                        // Only the completion message is parsed; the other codes pass their object
                        // through unchanged.
                        m_handler.sendMessage(Message.obtain(m_handler, 2, getResult((InputStreamReader)message.obj)));
                        break;
                    case 3:
                        m_handler.sendMessage(Message.obtain(m_handler, 3, message.obj));
                        break;
                    case 4:
                        m_handler.sendMessage(Message.obtain(m_handler, 4, message.obj));
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * Returns the parser's integer result boxed as Integer, or -1 if an IO or XML exception was
     * logged.
     */
    public Object getResult(InputStreamReader objISReader){

        int iResult = -1;
        try {
            iResult = m_XMLParser.getResult(objISReader, 0);

        }catch (IOException e) {
            LogWrite.e("ServerDataWrite", "getResult IOException=" + e.getMessage());
        }catch (XmlPullParserException e){
            LogWrite.e("ServerDataWrite", "getResult XmlPullParserException=" + e.getMessage());
        }
        return iResult;
    }

    /**
     * Attachments are numbered in list order; for example two paths give attachFile0 and
     * attachFile1. An empty list sends only the text, and a null list throws NullPointerException
     * in the loop.
     */
    public void allMsgWrite(String strKey, String strDoc, List<String> filePaths) {
        ServerComponent clsServerComponent = new ServerComponent(getHandler());
        clsServerComponent.putSingleParams("key", strKey);
        clsServerComponent.putSingleParams("twMessage", strDoc);
        int i = 0;
        for(String strFilePath : filePaths) {
            clsServerComponent.putSingleFileParams("attachFile" + String.valueOf(i++), strFilePath);
        }
        String strFront = getDefaultServerURL();
        clsServerComponent.send_fileupload(strFront + m_context.getString(R.string.url_write));
    }



    /**
     * Same as allMsgWrite plus parentId, posted to the reply endpoint.
     */
    public void replyWrite(String strKey, String strOwnMsgPK, String strDoc, List<String> filePaths) {
        ServerComponent clsServerComponent = new ServerComponent(getHandler());
        clsServerComponent.putSingleParams("key", strKey);
        clsServerComponent.putSingleParams("parentId", strOwnMsgPK);
        clsServerComponent.putSingleParams("twMessage", strDoc);
        int i = 0;
        for(String strFilePath : filePaths) {
            clsServerComponent.putSingleFileParams("attachFile" + String.valueOf(i++), strFilePath);
        }
        String strFront = getDefaultServerURL();
        clsServerComponent.send_fileupload(strFront + m_context.getString(R.string.url_write_reply));
    }

    /**
     * Posts to the same endpoint as allMsgWrite and adds communitySeq.
     */
    public void communityWrite(String strKey, String strDoc, List<String> filePaths, String strCommunitySeq) {
        ServerComponent clsServerComponent = new ServerComponent(getHandler());
        clsServerComponent.putSingleParams("key", strKey);
        clsServerComponent.putSingleParams("communitySeq", strCommunitySeq);
        clsServerComponent.putSingleParams("twMessage", strDoc);
        int i = 0;
        for(String strFilePath : filePaths) {
            clsServerComponent.putSingleFileParams("attachFile" + String.valueOf(i++), strFilePath);
        }
        String strFront = getDefaultServerURL();
        clsServerComponent.send_fileupload(strFront + m_context.getString(R.string.url_write));
    }

    /**
     * bChecked selects the like or unlike endpoint; both send the same parameters.
     */
    public void writeLike(String strKey, String strMessageId, boolean bChecked) {
        ServerComponent clsServerComponent = new ServerComponent(getHandler());
        clsServerComponent.putSingleParams("key", strKey);
        clsServerComponent.putSingleParams("messageId", strMessageId);
        String strFront = getDefaultServerURL();
        clsServerComponent.send_post(strFront + (bChecked ? m_context.getString(R.string.url_like_check) 
        		: m_context.getString(R.string.url_like_uncheck)));
    }

    public void writeBuddy(String strKey, String strUserSeq, String strType) {
        ServerComponent clsServerComponent = new ServerComponent(getHandler());
        clsServerComponent.putSingleParams("key", strKey);
        clsServerComponent.putSingleParams("targetUserSeq", strUserSeq);
        clsServerComponent.putSingleParams("type", strType);
        String strFront = getDefaultServerURL();
        clsServerComponent.send_post(strFront + m_context.getString(R.string.url_buddy));
    }

    /**
     * Uses the same alarm endpoint as the reader's alarmRead, with the field name as type and flag
     * "1" or "0".
     */
    public void writeAlarm(String strKey, String strField, boolean bChecked) {
        ServerComponent clsServerComponent = new ServerComponent(getHandler());
        clsServerComponent.putSingleParams("key", strKey);
        clsServerComponent.putSingleParams("type", strField);
        clsServerComponent.putSingleParams("flag", bChecked ? "1" : "0");
        String strFront = getDefaultServerURL();
        clsServerComponent.send_post(strFront + m_context.getString(R.string.url_alram));
    }
}
