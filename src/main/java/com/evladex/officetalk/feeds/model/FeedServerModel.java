/*
 * Sends feed, notice, message-detail, reply, delete and poll requests and image downloads, and
 * hands each outcome to one IFeedServerCallBackListener. Every request method reuses the single
 * BPHttpRequest and HeaderInfo: it sets a parser where needed, installs a new IBPHandler, then
 * calls an excute method, so the parser and handler in place at that call are the ones just set.
 * Each transfer-object handler passes on the parsed msg.obj for msg.what 0, and for 1, 2 or any
 * other value a new object carrying "0001", "0002" or "0003". The listener always receives
 * requestType 0, so it can only tell replies apart by the entity's class.
 */
package com.evladex.officetalk.feeds.model;

import android.content.Context;
import android.util.Log;

import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.officetalk.R;
import com.evladex.officetalk.feeds.model.parser.FeedDetailParser;
import com.evladex.officetalk.feeds.model.parser.FeedFunctionParser;
import com.evladex.officetalk.feeds.model.parser.FeedParser;
import com.evladex.officetalk.feeds.model.parser.FeedReplyParser;
import com.evladex.officetalk.feeds.to.FeedDetailTO;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedReplyTO;
import com.evladex.officetalk.feeds.to.MessageDeleteTO;
import com.evladex.officetalk.feeds.to.PollViewTo;
import com.evladex.officetalk.server.base.ServerModel;
import com.evladex.officetalk.util.LogWrite;

import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FeedServerModel extends ServerModel {

	/**
	 * Receives every reply; the handlers always pass requestType 0 and 0 for both extra ints.
	 */
	private IFeedServerCallBackListener mFeedServerCallBackListener;
	/**
	 * One request object shared by all calls; each method replaces its response listener, and
	 * every method except getImageFile also replaces its parser, before executing.
	 */
	private BPHttpRequest mBPRequest;
	/**
	 * Shared headers sent with every request, the image download included: an XML body in UTF-8
	 * and an Accept value taken from the header_json string resource.
	 */
	private HeaderInfo mBPHeaders;

	public FeedServerModel(Context context, IFeedServerCallBackListener feedServerCallBackListener) {
		// mContext is the field inherited from ServerModel, and it has to be set before the string
		// resource lookup below.
		this.mContext = context;
		this.mFeedServerCallBackListener = feedServerCallBackListener;

		mBPHeaders = new HeaderInfo();
		mBPRequest = new BPHttpRequest();
		mBPHeaders.setContentType("application/xml; charset=utf-8");
		mBPHeaders.setCharSet("utf-8");
		mBPHeaders.setAccept(mContext.getString(R.string.header_json));
	}

	/**
	 * Posts a form with the session key, community and message id to the message-delete URL. The
	 * listener gets a MessageDeleteTO: the parsed one on msg.what 0, otherwise a new one whose
	 * code is set through setResultCode instead of the setResult the other transfer objects use.
	 */
	public void messageDelete(String sessionKey, String communitySeq, String messageId){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("key", sessionKey);
		params.put("communitySeq", communitySeq);
		params.put("messageId", messageId);

		LogWrite.i("FeedServerModel", "messageDelete communitySeq="+communitySeq+",messagId="+messageId);

		// A static parser instance from FeedFunctionParser, shared between calls rather than
		// created per call as getFeed does.
		mBPRequest.setInjectParser(FeedFunctionParser.mMessageDeleteParser);

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				MessageDeleteTO mdto = null;

				// 1 is logged as HTTP_ERROR, 2 as SYSTEM_ERROR and any other value as unknown;
				// every handler below uses the same mapping.
				switch(msg.what) {
				case 0:						
					mdto = (MessageDeleteTO)msg.obj;
					break;
				case 1:
					mdto = new MessageDeleteTO();
					mdto.setResultCode("0001");
					LogWrite.e("FeedServerModel", "messageDelete HTTP_ERROR="+msg.errorMsg);
					break;
				case 2:
					mdto = new MessageDeleteTO();
					mdto.setResultCode("0002");
					LogWrite.e("FeedServerModel", "messageDelete SYSTEM_ERROR="+msg.errorMsg);
					break;
				default:
					mdto = new MessageDeleteTO();
					mdto.setResultCode("0003");
					LogWrite.e("FeedServerModel", "messageDelete ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
					break;
				}
				// Reached from every branch, so on failure the listener still gets a non-null
				// MessageDeleteTO.
				mFeedServerCallBackListener.onResponseComplete(0, mdto, 0, 0);	
	        }
        };

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_message_delete), params, mBPHeaders);
	}

	/**
	 * Unlike the form-posting methods, sends an XML body built by makeFeedSendPacket through
	 * excute_postCustomBody. This method's parameters put skipResult before maxResult, but
	 * makeFeedSendPacket takes maxResult first, and the call below swaps them to match.
	 */
	public void getFeed(String sessionKey, String feedType, String skipResult, String maxResult, String minMessageId, String maxMessageId,String communitySeq, String targetUserSeq){
		StringBuilder params = new StringBuilder(makeFeedSendPacket(sessionKey, maxResult, skipResult, feedType, maxMessageId,communitySeq,targetUserSeq));
		LogWrite.i("FeedServerModel", "getFeed type="+feedType+",skip="+skipResult+",max="+maxResult+",maxMessageId="+maxMessageId);
		// A new FeedParser for each call, unlike the static parsers used for delete and polls.
		mBPRequest.setInjectParser(new FeedParser());

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				FeedEntity fe = null;

				switch(msg.what) {
				case 0:				
					fe = (FeedEntity)msg.obj;
					break;
				case 1:
					fe = new FeedEntity();
					fe.setResult("0001");
					LogWrite.e("FeedServerModel", "getFeed HTTP_ERROR="+msg.errorMsg);
					break;
				case 2:
					fe = new FeedEntity();
					fe.setResult("0002");
					LogWrite.e("FeedServerModel", "getFeed SYSTEM_ERROR="+msg.errorMsg);
					break;
				default:
					fe = new FeedEntity();
					fe.setResult("0003");
					LogWrite.e("FeedServerModel", "getFeed ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
					break;
				}
				mFeedServerCallBackListener.onResponseComplete(0, fe, 0, 0);	
	        }
        };
        // Built once so that the URL logged is the same one requested.
        String url = getDefaultServerURL() + mContext.getString(R.string.url_feedlist);
        LogWrite.i("FeedServerModel", "getFeed url="+url);

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_postCustomBody(url, params, mBPHeaders);
	}

	/**
	 * Fetches one user's posts through getFeed with type "user". That type is what allows
	 * makeFeedSendPacket to include targetUserSeq, and the null maxMessageId and communitySeq
	 * leave those elements out.
	 */
	public void getUserPost(String sessionKey, String skipResult, String maxResult, String targetUserSeq){

		getFeed(sessionKey, "user", skipResult, maxResult,null,null,null,targetUserSeq);
	}
	
	/**
	 * Posts form fields to the notice-list URL and replies with a FeedEntity parsed by a
	 * FeedParser, as getFeed does, but without an XML body. maxMessageId goes into the map even
	 * when null, since HashMap accepts null values.
	 */
	public void getNotice(String sessionKey, String skipResult, String maxResult, String maxMessageId){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("key", sessionKey);
		params.put("skipResult", skipResult);
		params.put("maxResult", maxResult);
		params.put("maxMessageId",maxMessageId);

		LogWrite.i("FeedServerModel", "getNotice skip="+skipResult+",max="+maxResult+",maxMessageId="+maxMessageId);

		mBPRequest.setInjectParser(new FeedParser());

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				FeedEntity fe = null;

				switch(msg.what) {
				case 0:						
					fe = (FeedEntity)msg.obj;
					break;
				case 1:
					fe = new FeedEntity();
					fe.setResult("0001");
					LogWrite.e("FeedServerModel", "getNotice HTTP_ERROR="+msg.errorMsg);
					break;
				case 2:
					fe = new FeedEntity();
					fe.setResult("0002");
					LogWrite.e("FeedServerModel", "getNotice SYSTEM_ERROR="+msg.errorMsg);
					break;
				default:
					fe = new FeedEntity();
					fe.setResult("0003");
					LogWrite.e("FeedServerModel", "getNotice ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
					break;
				}
				mFeedServerCallBackListener.onResponseComplete(0, fe, 0, 0);	
	        }
        };

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_noticelist), params, mBPHeaders);
	}
	

	/**
	 * Fetches the detail of one message. hasReply is always sent as "0"; replies come from
	 * getFeedReply, which posts to a separate URL.
	 */
	public void getFeedDatail(String sessionKey, String messageId){
	
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("key", sessionKey);
		params.put("messageId", messageId);
		params.put("hasReply", "0");

		LogWrite.i("FeedServerModel", "getFeedDatail messageId="+messageId);

		mBPRequest.setInjectParser(new FeedDetailParser());

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				FeedDetailTO fdto = null;

				switch(msg.what) {
				case 0:
					fdto = (FeedDetailTO)msg.obj;
					break;
				case 1:
					fdto = new FeedDetailTO();
					fdto.setResult("0001");
					LogWrite.e("FeedServerModel", "getFeedDatail HTTP_ERROR="+msg.errorMsg);					
					break;
				case 2:
					fdto = new FeedDetailTO();
					fdto.setResult("0002");
					LogWrite.e("FeedServerModel", "getFeedDatail SYSTEM_ERROR="+msg.errorMsg);
					break;
				default:
					fdto = new FeedDetailTO();
					fdto.setResult("0003");
					LogWrite.e("FeedServerModel", "getFeedDatail ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
					break;
				}
				mFeedServerCallBackListener.onResponseComplete(0, fdto, 0, 0);	
	        }
        };

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_message), params, mBPHeaders);
	}
	
	/**
	 * Pages through a message's replies using skipResult and maxResult, and replies with a
	 * FeedReplyTO.
	 */
	public void getFeedReply(String sessionKey, String messageId, String skipResult, String maxResult){

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("key", sessionKey);
		params.put("messageId", messageId);
		params.put("skipResult", skipResult);
		params.put("maxResult", maxResult);

		LogWrite.i("FeedServerModel", "getFeedReply messageId="+messageId);

		mBPRequest.setInjectParser(new FeedReplyParser());

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				FeedReplyTO frto = null;

				switch(msg.what) {
					case 0:
						frto = (FeedReplyTO)msg.obj;
						break;
					case 1:
						frto = new FeedReplyTO();
						frto.setResult("0001");
						LogWrite.e("FeedServerModel", "getFeedReply HTTP_ERROR="+msg.errorMsg);
						break;
					case 2:
						frto = new FeedReplyTO();
						frto.setResult("0002");
						LogWrite.e("FeedServerModel", "getFeedReply SYSTEM_ERROR="+msg.errorMsg);
						break;
					default:
						frto = new FeedReplyTO();
						frto.setResult("0003");
						LogWrite.e("FeedServerModel", "getFeedReply ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
						break;
				}
				mFeedServerCallBackListener.onResponseComplete(0, frto, 0, 0);
			}
		};

		mBPRequest.setOnResponseListener(_bpHandler);
		mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_message_reply), params, mBPHeaders);
	}

	/**
	 * Fetches a poll and replies with a PollViewTo.
	 */
	public void getPollView(String sessionKey, String pollSeq){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("key", sessionKey);
		params.put("pollSeq", pollSeq);
		
		LogWrite.i("FeedServerModel", "getPollView pollSeq="+pollSeq);

		mBPRequest.setInjectParser(FeedFunctionParser.mPollViewParser);

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				PollViewTo pvto = null;

				switch(msg.what) {
				case 0:						
					pvto = (PollViewTo)msg.obj;
					break;
				case 1:
					pvto = new PollViewTo();
					pvto.setResult("0001");
					LogWrite.e("FeedServerModel", "getPollView HTTP_ERROR="+msg.errorMsg);
					break;
				case 2:
					pvto = new PollViewTo();
					pvto.setResult("0002");
					LogWrite.e("FeedServerModel", "getPollView SYSTEM_ERROR="+msg.errorMsg);
					break;
				default:
					pvto = new PollViewTo();
					pvto.setResult("0003");
					LogWrite.e("FeedServerModel", "getPollView ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
					break;
				}
				mFeedServerCallBackListener.onResponseComplete(0, pvto, 0, 0);	
	        }
        };

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_poll_view), params, mBPHeaders);
	
	}

	/**
	 * Submits the chosen poll item. It uses the same static poll parser and PollViewTo as
	 * getPollView, so the listener cannot tell a join reply from a view reply by class.
	 */
	public void joinPoll(String sessionKey, String pollSeq, String pollItemSeq){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("key", sessionKey);
		params.put("pollSeq", pollSeq);
		params.put("pollItemSeq", pollItemSeq);

		LogWrite.i("FeedServerModel", "joinPoll pollSeq="+pollSeq+",pollItemSeq="+pollItemSeq);

		mBPRequest.setInjectParser(FeedFunctionParser.mPollViewParser);

		IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				PollViewTo pvto = null;

				switch(msg.what) {
				case 0:						
					pvto = (PollViewTo)msg.obj;
					break;
				case 1:
					pvto = new PollViewTo();
					pvto.setResult("0001");
					LogWrite.e("FeedServerModel", "joinPoll HTTP_ERROR="+msg.errorMsg);
					break;
				case 2:
					pvto = new PollViewTo();
					pvto.setResult("0002");
					LogWrite.e("FeedServerModel", "joinPoll SYSTEM_ERROR="+msg.errorMsg);
					break;
				default:
					pvto = new PollViewTo();
					pvto.setResult("0003");
					LogWrite.e("FeedServerModel", "joinPoll ERR_C_HTTP_UNKNOWN="+msg.errorMsg);
					break;
				}
				mFeedServerCallBackListener.onResponseComplete(0, pvto, 0, 0);	
	        }
        };

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_post(getDefaultServerURL() + mContext.getString(R.string.url_poll_join), params, mBPHeaders);
	
	}
	
	/**
	 * Downloads imageUrl into fileName using the shared headers. It sets no parser, and the
	 * listener gets a String instead of a transfer object: "100" on msg.what 0, the branch logged
	 * as SUCCESS, and otherwise "0001", "0002" or "0003".
	 */
	public void getImageFile(String imageUrl, String fileName){

    	IBPHandler _bpHandler = new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				String result = null;
				switch(msg.what) {
					case 0:						
						Log.i("INFO", "getImageFile SUCCESS obj="+msg.obj);
						result = "100";
						break;
					case 1:
						result = "0001";
						Log.i("INFO", "getImageFile HTTP_ERROR "+msg.errorMsg);
						break;
					case 2:
						result = "0002";
						Log.i("INFO", "getImageFile SYSTEM_ERROR "+msg.errorMsg);
						break;
					default:
						// Unlike the other handlers, this unknown case is not logged.
						result = "0003";
						break;
				}
				mFeedServerCallBackListener.onResponseComplete(0,result,0,0);	
	        }
        };

        mBPRequest.setOnResponseListener(_bpHandler);
        mBPRequest.excute_fileDownload(imageUrl, fileName,mBPHeaders);
	}


    /**
     * Builds the XML body for getFeed and returns null if the DOM builder or the transformer
     * fails, because both checked exceptions are caught silently. The root <message> always holds
     * key, maxResult, skipResult and type, in that order. maxMessageId and communitySeq follow
     * only when non-null, and targetUserSeq only when non-null and the type is "user". Example:
     * getUserPost("k","0","20","7") yields key k, maxResult 20, skipResult 0, type user and
     * targetUserSeq 7, indented.
     */
    private String makeFeedSendPacket(String strKey, String strMaxResult, String strSkipResult, String strFeedType, String strMaxMessageId,String strCommunitySeq, String targetUserSeq){

    	String strReturn = null;
    	
    	try{
    		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();  
            DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document  document = documentBuilder.newDocument();  

            Element  root  =  document.createElement("message");  
            document.appendChild(root); 
            
            // Every element is created here, but the optional ones join the tree only when
            // appended below.
            Element  key  =  document.createElement("key");  
            Element  type  =  document.createElement("type");  
            Element  skipResult = document.createElement("skipResult");  
            Element  maxResult = document.createElement("maxResult");  
            Element  comSeq = document.createElement("communitySeq");
            Element  userSeq = document.createElement("targetUserSeq");
            Element  maxMessageId = document.createElement("maxMessageId");
            
            root.appendChild(key);
            // Under the DOM rules, setting null text content leaves the element empty, so a null
            // key or count still produces the element, as <key/>.
            key.setTextContent(strKey);
            
            root.appendChild(maxResult);
            maxResult.setTextContent(strMaxResult);
            
            root.appendChild(skipResult);
            skipResult.setTextContent(strSkipResult);
            
            root.appendChild(type);
            type.setTextContent(strFeedType);
            
            if(strMaxMessageId!=null){
                root.appendChild(maxMessageId);
                maxMessageId.setTextContent(strMaxMessageId);
            }
            
            if(strCommunitySeq!=null){
                root.appendChild(comSeq);
                comSeq.setTextContent(strCommunitySeq);
            }
            
            // targetUserSeq is tested first, so the feed type is dereferenced only when a target
            // user is given.
            if(targetUserSeq!=null && strFeedType.equals("user")){
            	root.appendChild(userSeq);
                userSeq.setTextContent(targetUserSeq);
            }
            
            TransformerFactory transformerFactory =TransformerFactory.newInstance();  
            Transformer transformer = transformerFactory.newTransformer();  
            // INDENT adds line breaks and indentation; the transformer's defaults also write an
            // XML declaration at the top.
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");  
            Source  xmlsource = new DOMSource(document);  
            StringWriter stringWriter = new StringWriter();  
            Result  xmlResult = new StreamResult(stringWriter);  
            transformer.transform(xmlsource, xmlResult);  

            strReturn = stringWriter.toString();
    	}catch(ParserConfigurationException e){
    	}catch(TransformerException e){
    	}
    	
    	return strReturn;
    }


}
