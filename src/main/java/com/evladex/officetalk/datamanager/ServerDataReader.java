package com.evladex.officetalk.datamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.R;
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

public class ServerDataReader {
	private static final int ALARMREAD			 = 13;
	private static final int COMMUNITYLIST		 = 12;
	private static final int FILEDOWNLOAD 	 	 = 11;
	private static final int IMAGEVIEW           =  8;
	private static final int LOGOUT     		 = 14;
	
	private Handler m_handler = null;
	private Context m_context = null;
	private XMLParser m_XMLParser = null;	

	private int m_iReaderType;
	private boolean m_bReConnect = false;
	private boolean m_bRunningChecked = false;
	private ServerComponent m_clsServerComponent = null;
	
	private ImageEntity m_ImageEntity= null;

	/**
	 * 
	 * 생성자
	 * @param    objContext Context
	 */
	public ServerDataReader(Context objContext)
	{
		// 생성자
		m_context = objContext;
		m_bRunningChecked = true;
	}
	
	/**
	 * 생성자
	 * @param	 objContext
	 * @param    handle
	 */
	public ServerDataReader(Context objContext, Handler handle)
	{
		// 생성자
		m_context = objContext;
		m_handler = handle;
		m_bRunningChecked = true;
	}

	/**
	 * 결과를 전달받을 핸들러를 다시 설정한다.
	 *
	 * @param	handle
	 */
	public void setHandler(Handler handle) {
		m_handler = handle;
	}

	/**
	 * 메모리 해제
	 *
	 */
	public void destroy(){
		m_handler = null;
		m_context = null;
		m_XMLParser = null;
		m_bRunningChecked = false;
	}
	
	/**
	 * Handler 생성 Method
	 * @return  해당 핸들러
	 */
	private Handler getHandler() {
		Handler _handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!m_bRunningChecked) return;
				
				// 0: 진행, 1: 실패, 2: 성공
				switch (msg.what) {
				case 0:
					m_handler.sendMessage(Message.obtain(m_handler, 0 , msg.obj));
					break;
				case 1:
					m_handler.sendMessage(Message.obtain(m_handler, 1 , msg.obj));
					break;
				case 2:
					Object objResult = null;
					int resultCode=0;
					switch (m_iReaderType) {
					case IMAGEVIEW: 
						if (msg.obj != null) {
							if (m_ImageEntity != null) {
								m_ImageEntity.setBitmap((Bitmap) msg.obj);
								m_handler.sendMessage(Message.obtain(m_handler, 2, (ImageEntity) m_ImageEntity));
							} else
								m_handler.sendMessage(Message.obtain(m_handler, 2, msg.arg1, msg.arg2, (Bitmap) msg.obj));
						}
						break;
					case FILEDOWNLOAD: 
						m_handler.sendMessage(Message.obtain(m_handler, 2, (Integer) msg.obj));
						break;
					default :
						objResult = getResult((InputStreamReader) msg.obj, m_iReaderType);	
						if (objResult == null) {
							final String resultMsg = null;
							// 키 오류(99)이면 한 번만 재 로그인 후 재전송한다.
							if (!m_bReConnect && m_XMLParser.getErrorCode() == 99) {
								// The blocking login runs off the UI thread that this handler runs on.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (!reLogin(m_iReaderType))
											m_handler.sendMessage(Message.obtain(m_handler, 1, (String) resultMsg));
									}
								}).start();
	
							} else {
								m_handler.sendMessage(Message.obtain(m_handler, 1, (String) resultMsg));
							}
						} else {
							m_handler.sendMessage(Message.obtain(m_handler, 2, resultCode, 0, objResult));
						}
						break;
					} // swictch
					break;					
				}
			}
		};
		return _handler;
	}
	
	/**
	 * URL Default 값을 얻는다.
	 */
	public String getDefaultServerURL() {
		DisposablePreference DP = new DisposablePreference(m_context, null);
		String urlStr = null;
		if (DP.getCurrentWasHost() != null && DP.getCurrentWasHost().length()>0) {
			urlStr = "http://";
			if (DP.getCurrentWasHost().indexOf(urlStr) > -1)
				urlStr = "";
			if (DP.getCurrentWasPort() != null && DP.getCurrentWasPort().length()>0)
				urlStr += DP.getCurrentWasHost() + ":" + DP.getCurrentWasPort();
			else
				urlStr += DP.getCurrentWasHost();
		} else {
			urlStr = m_context.getString(R.string.was_url_default);
		}
		return urlStr;
	}
	
	/**
	 * XMLParser와 타입을 이용해서 결과값을 파싱한다.
	 * 
	 * @param   objISReader
	 * @param   iType
	 * @return  Object
	 */
	public Object getResult(InputStreamReader objISReader, int iType)
	{

		Object objResult = new Object();
		try {
			if(m_XMLParser != null){
				m_XMLParser = null;
			}
			m_XMLParser = new XMLParser();
			
			switch(iType) {
				case COMMUNITYLIST:
					objResult = new ArrayList<CommunityEntity>();
					objResult = m_XMLParser.getCommunityList(objISReader, iType);
					break;		
				case ALARMREAD:
					objResult = new SettingEntity();
					objResult = m_XMLParser.getAlarmSetting(objISReader, iType);
					break;
				case LOGOUT:
					
					break;
				
				default : objResult = null;
			}
		} catch (IOException ex) {
			LogWrite.e("ServerDataReader","getResult IOException="+ex.getMessage());
			objResult=null;
		} catch (XmlPullParserException ex) {
			LogWrite.e("ServerDataReader","getResult XmlPullParserException="+ex.getMessage());
			objResult=null;
		}
		
		return objResult;
	}

	/**
	 * 
	 * Title        : logout
	 * Description  : 로그아웃 요청 작업 메써드
	 * @param strKey
	 */
	public void logout(String strKey) {
		m_iReaderType = LOGOUT;
		m_clsServerComponent = new ServerComponent(getHandler());
		
		//PARAMETER들 입력하는 부분.
		m_clsServerComponent.putSingleParams("key",strKey);
		String strFront = getDefaultServerURL();

		m_clsServerComponent.send_post(strFront+m_context.getString(R.string.url_logout));
		}
	
	/**
	 * Image Url, Type를 이용해서 Thread를 시작한다.
	 * 
	 * @param	strURL
	 */
	public void getImage(String strURL) {
		m_iReaderType = IMAGEVIEW;
		ServerComponent clsServerComponent = new ServerComponent(getHandler());
		clsServerComponent.send_imagedownload(strURL);
	}
	
	/**
	 * Image Url, Type를 이용해서 Thread를 시작한다.
	 * 
	 * @param	strURL
	 * @param	arg1
	 */
	public void getImage(String strURL, String arg1)
	{
		m_iReaderType = IMAGEVIEW;
		ServerComponent clsServerComponent = new ServerComponent( getHandler());
		clsServerComponent.putSingleParams("arg1",  arg1);
		clsServerComponent.send_imagedownload(strURL);
	}

	/**
	 * Image Url, Type를 이용해서 Thread를 시작한다.
	 * 
	 * @param	strURL
	 * @param	arg1
	 * @param   arg2
	 */
	public void getImage(String strURL, String arg1, String arg2)
	{
		m_iReaderType = IMAGEVIEW;
		ServerComponent clsServerComponent = new ServerComponent( getHandler());
		clsServerComponent.putSingleParams("arg1",  arg1);
		clsServerComponent.putSingleParams("arg2",  arg2);
		clsServerComponent.send_imagedownload(strURL);
	}
	
	/**
	 *
	 * 커뮤니티 리스트 요청, 파라미터 버전
	 * 
	 * @param    strKey                 사용자키
	 * @param    strSearch              검색어
	 */
	public void communityList(String strKey, String strSearch) {
		m_iReaderType = COMMUNITYLIST;
		m_clsServerComponent = new ServerComponent(getHandler());	
		
		m_clsServerComponent.putSingleParams("key", strKey);
		if (strSearch != null) {
			m_clsServerComponent.putSingleParams("searchValue", strSearch);
		}
		String strFront = getDefaultServerURL();
		m_clsServerComponent.send_post(strFront+m_context.getString(R.string.url_communitylist));
	}
	
	/**
	 * 
	 * 커뮤니티 리스트 요청, 파라미터 버전
	 * 
	 * @param    strKey                 사용자키
	 * @param    strSearch              검색어
	 * @param    strType                리스트 타입
	 */
	public void communityList(String strKey, String strSearch, String strType) {
		m_iReaderType = COMMUNITYLIST;
		m_clsServerComponent = new ServerComponent(getHandler());	
		
		m_clsServerComponent.putSingleParams("key", strKey);
		m_clsServerComponent.putSingleParams("type", strType);
		if (strSearch != null) {
			m_clsServerComponent.putSingleParams("searchValue", strSearch);
		}
		String strFront = getDefaultServerURL();
		m_clsServerComponent.send_post(strFront+m_context.getString(R.string.url_communitylist));
	}
	
	/**
	 * Image Url, Type를 이용해서 Thread를 시작한다.
	 * 
	 * @param    strURL 이미지 URL
	 */
	public void getImageEntity(String strURL) {
		m_iReaderType = IMAGEVIEW;
		m_ImageEntity = new ImageEntity();
		m_ImageEntity.setString(strURL);
		ServerComponent clsServerComponent = new ServerComponent( getHandler());
		clsServerComponent.send_imagedownload(strURL);
	}
	
	/**
	 * 
	 * [메시지] 메시지방 File Download, 파라미터 버전
	 * 
	 * @param    strURL                 파일 다운로드 URL
	 * @param    strFilePath            파일을 다운로드 할 경로 정보
	 */
	public void fileDownload(String strURL, String strFilePath) {
		m_iReaderType = FILEDOWNLOAD;
		m_clsServerComponent = new ServerComponent(getHandler());
		m_clsServerComponent.putSingleParams("filedownloadurl", strFilePath);
		
		String strFront = getDefaultServerURL();
		
		m_clsServerComponent.send_filedownlaod(strFront+strURL);
	}
	
	/**
	 * 알림 설정 조회 요청
	 * @param strKey
	 */
	public void alarmRead(String strKey) {
		m_iReaderType = ALARMREAD;
		m_clsServerComponent = new ServerComponent(getHandler());
		
		m_clsServerComponent.putSingleParams("key", strKey);
		m_clsServerComponent.putSingleParams("type", "read");
		
		String strFront = getDefaultServerURL();
		
		m_clsServerComponent.send_post(strFront+m_context.getString(R.string.url_alram));
	}
	

	
	/**
	 * [메시지] 메시지방 File download(attach)
	 * 
	 * @param	strKey
	 * @param	strAttId
	 * @param	strFilePath
	 */
	public void FileDownloadAttach(String strKey, String strAttId, String strFilePath)
	{
		m_iReaderType = FILEDOWNLOAD;
		m_clsServerComponent = new ServerComponent(getHandler());
		m_clsServerComponent.putSingleParams("filedownloadurl", strFilePath);
		
		String strFront = getDefaultServerURL();
		
		String strURL =m_context.getString(R.string.url_message_attachfile) + "?";
		strURL += "key=" + strKey;
		strURL += "&attId=" + strAttId;		
		
		m_clsServerComponent.send_filedownlaod(strFront+strURL);
	}

	/**
	 * [메시지] 대형 사진 파일 다운로드
	 * 
	 * @param	strKey
	 * @param	strMessageId
	 * @param	strImageId
	 * @param	strFilePath
	 */
	public void FileDownloadBigImage(String strKey,String strMessageId, String strImageId, String strFilePath)
	{
		m_iReaderType = FILEDOWNLOAD;
		m_clsServerComponent = new ServerComponent(getHandler());	
		m_clsServerComponent.putSingleParams("filedownloadurl", strFilePath);
		
		String strFront = getDefaultServerURL();
		
		String strURL =m_context.getString(R.string.url_message_bigimagefile) + "?";
		strURL += "key=" + strKey;
		strURL += "&messageId=" + strMessageId;	
		strURL += "&imageId=" + strImageId;
		m_clsServerComponent.send_filedownlaod(strFront+strURL);
	}

	/**
	 * 재 로그인 처리
	 * @param   iType      재 로그인 후 넘길 요청값
	 * @return  boolean    결과 값
	 */
	public boolean reLogin(int iType) {
		boolean bResult = false;
		
		// 재 로그인 이후 로컬에 있는 KEY 값을 재 설정해주고 현재 리퀘스트 값의 key를 재 설정 해준후 리퀘스트를 다시 쏘아 주자.
		try {
			m_bReConnect = true;
			CurrentMemberEntity clsLocalInfoTemp = new CurrentMemberEntity();
			CurrentMemberEntity clsLocalInfo = LocalDataReader.getMemberLocal(m_context);
			if (clsLocalInfo != null) {
				ServerComponent_NonThread clsSCLogin = new ServerComponent_NonThread();
				
				clsSCLogin.putSingleParams("email", clsLocalInfo.getEmail());
				clsSCLogin.putSingleParams("password", clsLocalInfo.getPassword());
				clsSCLogin.putSingleParams("device", "android");
				clsSCLogin.putSingleParams("appVersion", ViewUtil.getVersionName4Byte(m_context));
				
				String strFront = getDefaultServerURL();
				
				clsSCLogin.send_post(strFront+m_context.getString(R.string.url_login));
				
				clsLocalInfoTemp = new CurrentMemberEntity();
				XMLParser xmlparser = new XMLParser();
				// run() gives null when the login request fails, and that counts as a failed login.
				InputStream isLogin = clsSCLogin.run();
				clsLocalInfoTemp = isLogin == null ? null : xmlparser.getCurrentMember(new InputStreamReader(isLogin), iType);
				if (clsLocalInfoTemp != null) {
					clsLocalInfo.setKey(clsLocalInfoTemp.getKey());
					LocalDataWriter.setMember(m_context, clsLocalInfo);
					m_clsServerComponent.putSingleParams("key", clsLocalInfo.getKey());
					m_clsServerComponent.reSend();
					bResult = true;
				} else
					bResult = false;
			}
		} catch (IOException ex) {
			LogWrite.e("ServerDataReader","reLogin IOException="+ex.getMessage());
		} catch (XmlPullParserException ex) {
			LogWrite.e("ServerDataReader","reLogin XmlPullParserException="+ex.getMessage());
		}
		
		return bResult;
	}

}
