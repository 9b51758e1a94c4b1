package com.evladex.officetalk.datamanager;

import android.content.Context;

import com.evladex.officetalk.R;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 서버와 통신하여 데이타를 수정 및 추가하는 클래스.
 */
public class ServerDataWriteWithInterface {
	
	
	/**
	 * Context 참조 객체
	 */
    private Context m_context = null;
    
	/**
	 * 서버 결과에 따른 콜백을 위한 Interface 객체.
	 */
	private IServerDataCallBack m_callback = null;
	
	/**
	 * 서버 결과를 분석하기 위한 Parser
	 */
    private XMLParser m_XMLParser = null;
    

    /**
	 * 내부적으로 사용되는 서버 전송의 콜백.
	 */
	private IServerDataCallBack _mCallBack = new IServerDataCallBack(){

		//전송 시작을 알려주는 함수.
		@Override
		public void callbackServerDataStart(Object objData, int iCallbackID, int iResult) {
			IServerDataCallBack callback = m_callback;
			if (callback != null) {
				callback.callbackServerDataStart(objData, iCallbackID, iResult);
			}
		}		

		@Override
		public void callbackServerDataStartProgress(Object objData, int iCallbackID, int iResult) {
			IServerDataCallBack callback = m_callback;
			if (callback != null) {
				callback.callbackServerDataStartProgress(objData, iCallbackID,iResult);
			}
		}
		
		@Override
		public void callbackServerDataProgress(Object objData, int iCallbackID, int iResult) {
			IServerDataCallBack callback = m_callback;
			if (callback != null) {
				callback.callbackServerDataProgress(objData, iCallbackID,iResult);
			}
		}

		//전송 종료을 알려주는 함수.
		@Override
		public void callbackServerDataComplete(Object objData, int iCallbackID, int iResult) {
			IServerDataCallBack callback = m_callback;
			if (callback != null) {
				callback.callbackServerDataComplete(getResult(((InputStreamReader)objData)), iCallbackID,iResult);
			}
		}

		@Override
		public void callbackServerDataError(Object objData, int iCallbackID, int iResult) {
			IServerDataCallBack callback = m_callback;
			if (callback != null) {
				callback.callbackServerDataError(objData, iCallbackID,iResult);
			}
		}
    };

	
	/**
	 * Constractor.
	 * @param context
	 * 		Context 객체.
	 * @param callBackHandler
	 * 		서버 데이터 쓰기 콜백.
	 */
    public ServerDataWriteWithInterface (Context context, IServerDataCallBack callBackHandler) {
    	m_context = context;
    	m_callback = callBackHandler;
		m_XMLParser = new XMLParser();    	
    }

    
    /**
     * 클래스 해제.
     */
    public void destroy() {
    	m_callback = null;
    	m_context = null;
    	m_XMLParser = null;
    }
	
    
    /**
     * 어플리케이션 자체가 가진 서버 URL을 생성한다.
     *
     * @return
     * 			http://ServerURL
     */
    public String getDefaultServerURL() {
        String strHttp = "http://";
    	String strURL = null;
        DisposablePreference dp = new DisposablePreference(m_context, null);        // Preference Manager
        
        if ((dp.getCurrentWasHost() != null) && (0 < dp.getCurrentWasHost().length())) {
        	if ((dp.getCurrentWasPort() != null) && (0 < dp.getCurrentWasPort().length()))	{
	        	strURL = strHttp+dp.getCurrentWasHost() + ":" + dp.getCurrentWasPort();
        	} else {
	        	strURL = strHttp+dp.getCurrentWasHost();
        	}
        } else {
    	    strURL = strHttp+m_context.getString(R.string.was_url_default);
        }
        return strURL;        
    }
    
    
    /**
     * 서버 결과를 분석한다.
     * 
     * @param objISReader
     * 			서버 결과를 경함.
     * @return
     * 			서버 결과.
     */
     public Object getResult(InputStreamReader objISReader){
    	int iResult = -1;
		XMLParser parser = m_XMLParser;
		if (parser == null) {
			return (Object)iResult;
		}
		try {
			iResult = (parser.getResult(objISReader, 0));
		} catch (IOException ex) {
		    LogWrite.e("ServerDataWriteWithInterface", "getResult IOException="+ex.getMessage());
		} catch (XmlPullParserException ex) {
		    LogWrite.e("ServerDataWriteWithInterface", "getResult XmlPullParserException="+ex.getMessage());
		}
    	return (Object)iResult;
    }    

	/**
	 * 새로운 메시지를 생성한다.
	 * 
	 * @param strKey
	 * 			파라메터로 사용될 키.
	 * @param strDoc
	 * 			메시지 내용.
	 * @param lstPath
	 * 			첨부파일의 경로.
	 */
	public void allMsgWrite(String strKey, String strDoc, List<String> lstPath) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("twMessage", strDoc);
		int i=0;
		for ( String strPath : lstPath ) {
			clsServerComponent.putSingleFileParams("attachFile"+String.valueOf(i), strPath);
			i++;
		}

		String strFront = getDefaultServerURL();
		clsServerComponent.send_fileupload(strFront + m_context.getString(R.string.url_write));
	}

	/**
     * 답글  작성한다.
     * 
     * @param strKey
     * 			파라메터로 사용될 키.
     * @param strOwnMsgPK
     * 			메시지 ID
     * @param strDoc
     * 			메시지 내용.
     * @param lstPath
     * 			첨부파일의 경로.
     * @param strCommunitySeq
     * 			커뮤니티 SEQ
     */
    public void replyWrite(String strKey, String strOwnMsgPK, String strDoc, List<String> lstPath, final String strCommunitySeq) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("parentId", strOwnMsgPK);
		clsServerComponent.putSingleParams("twMessage", strDoc);
		clsServerComponent.putSingleParams("communitySeq", strCommunitySeq);
		int i=0;
		for ( String strPath : lstPath ) {
			clsServerComponent.putSingleFileParams("attachFile"+String.valueOf(i), strPath);
			i++;
		}
		String strFront = getDefaultServerURL();
		clsServerComponent.send_fileupload(strFront + m_context.getString(R.string.url_write_reply));
    }

	
    /**
     * 커뮤니티 멤버에 메시지를 작성한다.
     * 
     * @param strKey
     * 			파라메터로 사용될 키.
     * @param strDoc
     * 			메시지 내용.
     * @param lstPath
     * 			첨부파일의 경로.
     * @param strCommunitySeq
     * 			메시지를 전송할 커뮤니티 SEQ.
     * @param alimYn
     * 			알림 여부, 전송된 메시지에 대해 '합니다', '안합니다' 여부
     */
    public void communityWrite(String strKey, String strDoc, List<String> lstPath, String strCommunitySeq, String alimYn) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("communitySeq", strCommunitySeq);
		clsServerComponent.putSingleParams("twMessage", strDoc);
		if (alimYn.equals("Y")) {
			clsServerComponent.putSingleParams("notiType", "group");
		}
		int i=0;
		for ( String strPath : lstPath ) {
			clsServerComponent.putSingleFileParams("attachFile"+String.valueOf(i), strPath);
			i++;
		}
		String strFront = getDefaultServerURL();
		clsServerComponent.send_fileupload(strFront + m_context.getString(R.string.url_write));
	}
    
	
	/**
	 * '좋아요' 정보를 전송한다.
	 * 
	 * @param strKey
	 * 			파라메터로 사용될 키.
	 * @param strMessageId
	 * 			'좋아요'를 표시한 메시지의 PK 값
	 * @param bChecked
	 * 			'좋아요'시작인지 '좋아요' 취소인지 여부.
	 */
	public void writeLike(String strKey, String strMessageId, boolean bChecked) {
    	ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
	    clsServerComponent.putSingleParams("messageId", strMessageId);
	    String strFront = getDefaultServerURL();
	    clsServerComponent.send_post(strFront + m_context.getString(bChecked ? R.string.url_like_check : R.string.url_like_uncheck));
	}

	
	/**
	 * '버디 등록 및 해제' 정보를 전송한다.
	 * 
	 * @param strKey
	 * 			파라메터로 사용될 키.
	 * @param strUserSeq
	 * 			'버디 등록 및 취소'시킬 유저의 SEQ.
	 * @param strType
	 * 			버디 등록인지 해제인지 여부
	 */
	public void writeBuddy(String strKey, String strUserSeq, String strType) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("targetUserSeq", strUserSeq);
		clsServerComponent.putSingleParams("type", strType);
		String strFront = getDefaultServerURL();
		clsServerComponent.send_post(strFront + m_context.getString(R.string.url_buddy));
	}
	
	
	/**
	 * '알람 셋팅 変更'정보를 전송한다.
	 * 
	 * @param strKey
	 * 			파라메터로 사용될 키.
	 * @param strField
	 * 			SERVER DB에서 알람 셋팅변경 해주기 위한 셋팅 변경 항목 지시
	 * @param bChecked
	 * 			알람 지정 상태 여부.
	 */
	public void writeAlarm(String strKey, String strField, boolean bChecked) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("type", strField);
		clsServerComponent.putSingleParams("flag",(bChecked)?"1":"0");
		String strFront = getDefaultServerURL();
		clsServerComponent.send_post(strFront + m_context.getString(R.string.url_alram));
	}
	
	
	/**
	 * Server 로의 알람 확인 요청
	 * 
	 * @param strKey
	 * 			파라메터로 사용될 키.
	 * @param strConfirm
	 * 			알림 확인 여부 파라메터.
	 * @param strMessageSeq
	 * 			알림 확인 전송할 메시지의 SEQ
	 */
	public void alarmConfirm(String strKey, String strConfirm, String strMessageSeq) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("alarmConfirm", strConfirm);
		clsServerComponent.putSingleParams("typeValue", strMessageSeq);
		String strFront = getDefaultServerURL();
		clsServerComponent.send_post(strFront + m_context.getString(R.string.url_alram_confirm));
	}
	
	/**
	 * 초대받은 커뮤니티의 가입 요청을 서버로 전송한다.
	 * 
	 * @param strKey
	 * 			파라메터로 사용될 키.
	 * @param strSeq
	 * 			커뮤니티 SEQ
	 * 
	 */
	public void communityJoin(String strKey, String strSeq) {
		ServerComponentWithInterface clsServerComponent = new ServerComponentWithInterface(_mCallBack);
		clsServerComponent.putSingleParams("key", strKey);
		clsServerComponent.putSingleParams("type", "invited");
		clsServerComponent.putSingleParams("communitySeq", strSeq);
		String strFront = getDefaultServerURL();
		clsServerComponent.send_post(strFront + m_context.getString(R.string.url_community_join));
	}
}
