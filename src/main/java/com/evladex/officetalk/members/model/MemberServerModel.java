/*
 * Wraps the member-related server calls behind one callback interface: member lists, one member's
 * details, profile text and photo updates, and the members who liked a message. Each public method
 * checks its required arguments, builds a parameter map, sets a parser and a response handler on
 * the shared BPHttpRequest, and posts to the default server URL plus a resource path. Results,
 * argument failures and transport errors all go to the listener through onResponseComplete(0,
 * object, 0, 0). The type of the object depends on the call. When a parsed result is "99", the
 * handler runs reLogin instead, and the listener then receives a FaultTO rather than the requested
 * data.
 */
package com.evladex.officetalk.members.model;

import android.content.Context;

import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.officetalk.R;
import com.evladex.officetalk.auth.model.AuthServerModel;
import com.evladex.officetalk.auth.model.IAuthServerCallBackListener;
import com.evladex.officetalk.auth.to.LoginTO;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.members.parser.MemberParser;
import com.evladex.officetalk.members.to.MemberInfoTO;
import com.evladex.officetalk.members.to.MemberTO;
import com.evladex.officetalk.members.to.MessageLikeMemberTO;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.server.base.ServerModel;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request state lives in instance fields, so one instance serves one listener. The HTTP request
 * object is reused across calls rather than created per call.
 */
public class MemberServerModel extends ServerModel{
	
	/**
	 * Headers shared by every request this instance sends; they are built once in the constructor.
	 */
	private HeaderInfo mBPHeaders;
	/**
	 * Single request object reused by every method. Each method overwrites its injected parser and
	 * response listener right before posting, so the parser set must match the handler's cast of
	 * msg.obj.
	 */
	private BPHttpRequest mBPRequest;
	/**
	 * Receives every result of this model, whether a transfer object, a plain result string or a
	 * FaultTO from reLogin.
	 */
	private IMemberServerCallBackListener mMemberServerCallBackListener;
	
	/**
	 * Assigns the context to the inherited mContext field before the headers are built, because
	 * the Accept value is read from string resources through that context.
	 */
	public MemberServerModel(IMemberServerCallBackListener listener, Context context){
		mMemberServerCallBackListener = listener;
		mContext = context;
		mBPHeaders = new HeaderInfo();
		mBPRequest = new BPHttpRequest();
		// Request bodies are declared as UTF-8 XML, while the Accept header comes from the
		// header_json resource.
		mBPHeaders.setContentType("application/xml; charset=utf-8");
		mBPHeaders.setCharSet("utf-8");
		mBPHeaders.setAccept(mContext.getString(R.string.header_json));
	}
	
	/**
	 * Full member list with type "all". revnum is forwarded and is only sent when non-null.
	 */
	public void getMemberListAll(final String key, final String skipResult, final String maxResult, final String searchValue, final String revnum){
		getMemberList(key, skipResult, maxResult, searchValue, null, "all",revnum);
	}
	
	/**
	 * Own buddy list: type "buddy", with no target user and no revnum.
	 */
	public void getMyBuddyList(final String key, final String skipResult, final String maxResult, final String searchValue){
		getMemberList(key, skipResult, maxResult, searchValue, null, "buddy",null);
	}
	
	/**
	 * Another user's buddy list with type "targetbuddy". A null or empty targetUserSeq skips the
	 * request and reports result "0009" straight away on the caller's thread.
	 */
	public void getOtherBuddyList(final String key, final String skipResult, final String maxResult, final String searchValue, final String targetUserSeq){
		if(targetUserSeq != null && !targetUserSeq.equals("")){
			getMemberList(key, skipResult, maxResult, searchValue, targetUserSeq, "targetbuddy",null);
		}else{
			MemberTO mto = new MemberTO();
			mto.setResult("0009");
			mMemberServerCallBackListener.onResponseComplete(0, mto, 0, 0);
		}
	}
	
	/**
	 * Shared body of the three list calls. It needs a non-empty key and type; otherwise it reports
	 * a MemberTO with result "0009" without any network call. Example: getMyBuddyList("k", "0",
	 * "20", null) posts key=k, skipResult=0, maxResult=20, type=buddy, and the parsed MemberTO
	 * later comes back through the listener.
	 */
	private void getMemberList(final String key, final String skipResult, final String maxResult, final String searchValue, final String targetUserSeq, final String type, final String revnum){
		if(key != null && !key.equals("") && type != null && !type.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", key);
			// skipResult and maxResult go into the map even when null. Only searchValue,
			// targetUserSeq and revnum are left out when null, and an empty searchValue is still
			// sent.
			params.put("skipResult", skipResult);
			params.put("maxResult", maxResult);
			
			if(searchValue != null){
				params.put("searchValue", searchValue);
			}
			if(targetUserSeq != null){
				params.put("targetUserSeq", targetUserSeq);	
			}
			params.put("type", type);
			if(revnum != null){
				params.put("revnum", revnum);
			}
			LogWrite.i("MemberServerModel", "getMemberList skipResult="+skipResult+",maxResult="+maxResult+",searchValue="+searchValue+",targetUserSeq="+targetUserSeq+",type="+type+",revnum="+revnum);
			// The parser must be set before excute_post, since the handler below casts msg.obj to
			// the MemberTO this parser yields.
			mBPRequest.setInjectParser(MemberParser.mMemberParser);
		    IBPHandler bpHandler = new IBPHandler() {
		      
				
				@Override
				public void handleMessage(BPMessage msg) {
					MemberTO mto;
					
					// 0: complete, 1: HTTP error, 2: system error, other: unknown
					switch (msg.what) {
					case 0:
						// On success the parsed object is passed on unchanged; its result field
						// decides below whether to re-login.
						mto = (MemberTO) msg.obj;
						
		                break;
		                
		            case 1:
		            	// Transport failures become a fresh MemberTO, so the listener gets the
		            	// same type as on success. The codes are 0001 for what 1, 0002 for what 2
		            	// and 0003 for anything else.
		            	mto = new MemberTO();
		            	mto.setResult("0001");
		            	LogWrite.e("MemberServerModel", "getMemberList HTTP_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            case 2:
		            	mto = new MemberTO();
		            	mto.setResult("0002");
		            	LogWrite.e("MemberServerModel", "getMemberList SYSTEM_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            default:
		            	mto = new MemberTO();
		            	mto.setResult("0003");
		            	LogWrite.e("MemberServerModel", "getMemberList ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
		            	break;
		        	}
					// A result of "99" from the server diverts to reLogin, and this MemberTO is
					// not delivered. The listener gets a FaultTO from the re-login instead.
					if(mto.getResult().equals("99")){
						reLogin();
					}else{
						mMemberServerCallBackListener.onResponseComplete(0, mto, 0, 0);
					}
				}
		    };
		    
		    // This handler replaces whatever handler an earlier call left on the shared request.
		    mBPRequest.setOnResponseListener(bpHandler);
		    mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_memberlist), params, mBPHeaders);
		}else{
			MemberTO mto = new MemberTO();
			mto.setResult("0009");
			mMemberServerCallBackListener.onResponseComplete(0, mto, 0, 0);
		}
	}
	
	/**
	 * Fetches one member's details. Both key and targetUserSeq must be non-empty; otherwise a
	 * MemberInfoTO with result "0009" is reported and no request is made.
	 */
	public void getMemberInfo(final String key, final String targetUserSeq){
		if(key != null && !key.equals("") && targetUserSeq != null && !targetUserSeq.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", key);
			params.put("targetUserSeq", targetUserSeq);
			LogWrite.i("MemberServerModel", "getMemberInfo targetUserSeq="+targetUserSeq);
			// Paired with the MemberInfoTO cast in the handler. The error branches build
			// MemberInfoTO objects with the same 0001/0002/0003 mapping.
			mBPRequest.setInjectParser(MemberParser.mMemberInfoParser);
		    IBPHandler bpHandler = new IBPHandler() {
		      
				
				@Override
				public void handleMessage(BPMessage msg) {
					MemberInfoTO mito;
					
					switch (msg.what) {
					case 0:
						mito = (MemberInfoTO) msg.obj;
						
		                break;
		                
		            case 1:
		            	mito = new MemberInfoTO();
		            	mito.setResult("0001");
		            	LogWrite.e("MemberServerModel", "getMemberInfo HTTP_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            case 2:
		            	mito = new MemberInfoTO();
		            	mito.setResult("0002");
		            	LogWrite.e("MemberServerModel", "getMemberInfo SYSTEM_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            default:
		            	mito = new MemberInfoTO();
		            	mito.setResult("0003");
		            	LogWrite.e("MemberServerModel", "getMemberInfo ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
		            	break;
		        	}
					if(mito.getResult().equals("99")){
						reLogin();
					}else{
						mMemberServerCallBackListener.onResponseComplete(0, mito, 0, 0);
					}
				}
		    };
		    
		    mBPRequest.setOnResponseListener(bpHandler);
		    mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_memberinfo), params, mBPHeaders);
		}else{
			MemberInfoTO mito = new MemberInfoTO();
			mito.setResult("0009");
			mMemberServerCallBackListener.onResponseComplete(0, mito, 0, 0);
		}
	}
	
	/**
	 * Updates the profile text, and only key is required. With a null or empty key the listener
	 * gets the plain string "0009" instead of a transfer object.
	 */
	public void updateUserInfo(final String key, final String mobileNo, final String selfIntro){
		if(key != null && !key.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", key);
			// mobileNo is left out of the request when null or empty.
			if(mobileNo != null && !mobileNo.equals("")){
				params.put("mobileNo", mobileNo);
			}
			// selfIntro is in every request; a null or empty value is sent as a single space.
			if(selfIntro != null && !selfIntro.equals("")){
				params.put("selfIntro", selfIntro);
			}else{
				params.put("selfIntro", " ");
			}
			
			LogWrite.i("MemberServerModel", "updateUser mobileNo="+mobileNo+",selfIntro="+selfIntro);
			// This parser yields a String, so the listener receives the bare result code rather
			// than a transfer object.
			mBPRequest.setInjectParser(MemberParser.mMemberInfoUpdateParser);
		    IBPHandler bpHandler = new IBPHandler() {
		      
				
				@Override
				public void handleMessage(BPMessage msg) {
					String result;
					
					switch (msg.what) {
					case 0:
						result = (String) msg.obj;
						
		                break;
		                
		            case 1:
		            	result = "0001";
		            	LogWrite.e("MemberServerModel", "getMemberInfo HTTP_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            case 2:
		            	result = "0002";
		            	LogWrite.e("MemberServerModel", "getMemberInfo SYSTEM_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            default:
		            	result = "0003";
		            	LogWrite.e("MemberServerModel", "getMemberInfo ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
		            	break;
		        	}
					// Same "99" check as the other calls, applied here to the string itself.
					if(result.equals("99")){
						reLogin();
					}else{
						mMemberServerCallBackListener.onResponseComplete(0, result, 0, 0);
					}
				}
		    };
		    
		    mBPRequest.setOnResponseListener(bpHandler);
		    mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_memberinfo_update), params, mBPHeaders);
		    
		}else{
			mMemberServerCallBackListener.onResponseComplete(0, "0009", 0, 0);
		}
	}
	
	/**
	 * Uploads a profile photo as a multipart request to the same update URL as updateUserInfo,
	 * with the same string result handling.
	 */
	public void updateUserPhoto(final String key, final String attachFile){
		if(key != null && !key.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", key);
			ArrayList<String> fileDataNames = null;
			ArrayList<String> filePaths = null;
			// Without a file path both lists stay null and are passed to the upload call as null.
			// Otherwise the single file goes under the field name "attachFile".
			if(attachFile != null && !attachFile.equals("")){
				fileDataNames = new ArrayList<String>();
				fileDataNames.add("attachFile");
				filePaths = new ArrayList<String>();
				filePaths.add(attachFile);
			}
			
			LogWrite.i("MemberServerModel", "updateUserPhoto attachFile="+attachFile);
			mBPRequest.setInjectParser(MemberParser.mMemberInfoUpdateParser);
		    IBPHandler bpHandler = new IBPHandler() {
		      
				
				@Override
				public void handleMessage(BPMessage msg) {
					String result;
					
					switch (msg.what) {
					case 0:
						result = (String) msg.obj;
						
		                break;
		                
		            case 1:
		            	result = "0001";
		            	LogWrite.e("MemberServerModel", "updateUserPhoto HTTP_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            case 2:
		            	result = "0002";
		            	LogWrite.e("MemberServerModel", "updateUserPhoto SYSTEM_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            default:
		            	result = "0003";
		            	LogWrite.e("MemberServerModel", "updateUserPhoto ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
		            	break;
		        	}
					if(result.equals("99")){
						reLogin();
					}else{
						mMemberServerCallBackListener.onResponseComplete(0, result, 0, 0);
					}
				}
		    };
		    
		    mBPRequest.setOnResponseListener(bpHandler);
		    // The multipart call also takes an event listener. This one is empty, so the member
		    // listener only hears the final result.
		    IBPHandler bpeHandler = new IBPHandler() {
			      
				
				@Override
				public void handleMessage(BPMessage msg) {
					// Upload progress events are ignored.
				}
		    };
	        mBPRequest.setOnEventLinstener(bpeHandler);
		    mBPRequest.excute_mutiUpload(getDefaultServerURL() + mContext.getString(R.string.url_memberinfo_update), params, mBPHeaders, fileDataNames, filePaths);
		    
		}else{
			mMemberServerCallBackListener.onResponseComplete(0, "0009", 0, 0);
		}
	}
	
	/**
	 * Lists the members who liked a message, paged by strSkip and strMax. key and strMessageId
	 * must be non-empty; otherwise a MessageLikeMemberTO with result "0009" is reported.
	 */
	public void getLikeMember(final String key, final String strSkip, final String strMax, final String strMessageId){
		if(key != null && !key.equals("") && strMessageId != null && !strMessageId.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", key);
			params.put("skipResult", strSkip);
			params.put("maxResult", strMax);
			params.put("messageId", strMessageId);
			
			LogWrite.i("MemberServerModel", "getLikeMember skipResult="+strSkip+",maxResult="+strMax+",messageId="+strMessageId);
			// The parser and the cast in the handler both use MessageLikeMemberTO.
			mBPRequest.setInjectParser(MemberParser.mLikeMemberParser);
		    IBPHandler bpHandler = new IBPHandler() {
		      
				
				@Override
				public void handleMessage(BPMessage msg) {
					MessageLikeMemberTO mlmto;
					
					switch (msg.what) {
					case 0:
						mlmto = (MessageLikeMemberTO) msg.obj;
						
		                break;
		                
		            case 1:
		            	mlmto = new MessageLikeMemberTO();
		            	mlmto.setResult("0001");
		            	LogWrite.e("MemberServerModel", "getLikeMember HTTP_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            case 2:
		            	mlmto = new MessageLikeMemberTO();
		            	mlmto.setResult("0002");
		            	LogWrite.e("MemberServerModel", "getLikeMember SYSTEM_ERROR=" + msg.errorMsg);
		            	break;
		            	
		            default:
		            	mlmto = new MessageLikeMemberTO();
		            	mlmto.setResult("0003");
		            	LogWrite.e("MemberServerModel", "getLikeMember ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
		            	break;
		        	}
					// A "99" result drops the like list and starts reLogin.
					if(mlmto.getResult().equals("99")){
						reLogin();
					}else{
						mMemberServerCallBackListener.onResponseComplete(0, mlmto, 0, 0);
					}
				}
		    };
		    
		    mBPRequest.setOnResponseListener(bpHandler);
		    mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_likeuser), params, mBPHeaders);
		}else{
			MessageLikeMemberTO mlmto = new MessageLikeMemberTO();
			mlmto.setResult("0009");
			mMemberServerCallBackListener.onResponseComplete(0, mlmto, 0, 0);
		}
	}
	
	/**
	 * 재로그인 요청 
	 */
	private void reLogin(){
		// If stored data is missing, email and password stay empty, and the login is still
		// attempted with them.
		String strEmail = "";
		String strPassword = "";
		String strDevice = "android";
		// getMemberLocal is called again for each check and read instead of being kept in a local
		// variable.
		if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getEmail() != null){
			strEmail = LocalDataReader.getMemberLocal(mContext).getEmail();
		}
		if(LocalDataReader.getMemberLocal(mContext) != null && LocalDataReader.getMemberLocal(mContext).getPassword() != null){
			strPassword = LocalDataReader.getMemberLocal(mContext).getPassword();
		}
		
		// Receives the login result. The request that got "99" is not sent again, so the caller
		// learns the outcome only from the FaultTO code.
		IAuthServerCallBackListener callback = new IAuthServerCallBackListener() {
			
			@Override
			public void onResponseComplete(int what, Object object, int arg1, int arg2) {
				FaultTO fto = new FaultTO();
				LoginTO lto = (LoginTO) object;
				// Login result "100" takes the success branch: the new sync key replaces the
				// stored member's key, that member is saved, and code "0007" is reported. Any
				// other result reports "0006".
				if(lto.getResult().equals("100")){
					//로컬 세션값 변경
					CurrentMemberEntity cme = LocalDataReader.getMemberLocal(mContext);
			    	cme.setKey(lto.getSyncKey());
			    	LocalDataWriter.setMember(mContext, cme);
		    		fto.setCode("0007");
				}else{
					fto.setCode("0006");
				}
				// Reported on the member listener, not the auth one, so callers of any method
				// above must be ready for a FaultTO.
				mMemberServerCallBackListener.onResponseComplete(0, fto, 0, 0);
				
			}
			
			@Override
			public Object getResponseObject() {
				return null;
			}
		};
		LogWrite.i("MemberServerModel", "reLogin email="+strEmail+",device="+strDevice+",version="+ViewUtil.getVersionName4Byte(mContext));
		// The login uses the stored credentials, device "android" and the app version from
		// ViewUtil.getVersionName4Byte.
		AuthServerModel asm = new AuthServerModel(mContext, callback);
		asm.login(strEmail, strPassword, strDevice, ViewUtil.getVersionName4Byte(mContext));
	}
}
