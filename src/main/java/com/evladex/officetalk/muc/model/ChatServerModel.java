/*
 * Wraps the chat server's HTTP endpoints (adding a buddy, sending messages, listing chats, loading
 * history, removing chats, creating and leaving rooms, listing room members, uploading an
 * attachment and confirming read messages) and turns each outcome into one callback on the
 * listener given to the constructor. Each public call checks its inputs, builds a parameter map,
 * installs a parser and a response handler on a request object, and posts to the default server
 * URL joined with an endpoint path from string resources. Handlers map the request status to a
 * result: the parsed object on success, or "0001", "0002" or "0003" for HTTP, system and unknown
 * failures. "0009" means the call was rejected before sending. A parsed result of "99" skips the
 * listener and starts a re-login, whose outcome reaches the listener as a FaultTO instead. Only
 * the attachment upload uses its own request and headers, and it also reports upload stages to an
 * optional second listener.
 */
package com.evladex.officetalk.muc.model;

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
import com.evladex.officetalk.muc.parser.ChatParser;
import com.evladex.officetalk.muc.to.AddRoomTO;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatListSTO;
import com.evladex.officetalk.muc.to.ChatMemberTO;
import com.evladex.officetalk.muc.to.FaultTO;
import com.evladex.officetalk.muc.to.SendMessageTO;
import com.evladex.officetalk.muc.to.UploadFileTO;
import com.evladex.officetalk.server.base.ServerModel;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.StringUtil;
import com.evladex.officetalk.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 1:1또는 그룹 채팅에 관련된 비즈니스 모델
 */
public class ChatServerModel extends ServerModel {

    /**
     * One request object shared by every call except the upload. Each method sets its parser and
     * response listener on it right before executing, so each call replaces whatever parser and
     * listener the previous call left there.
     */
    private BPHttpRequest mBPRequest;
    /**
     * Built once in the constructor and reused for every post made through the shared request.
     */
    private HeaderInfo mBPHeaders;
    /**
     * Receives every final result, including precondition rejections, failures and re-login
     * outcomes. It is used without a null check, so the constructor must be given a non-null
     * listener.
     */
    private IChatServerCallBackListener mChatServerCallBackListener;
    /**
     * Optional receiver for upload stage events. It stays null until setFileUploadListener is
     * called, and while it is null those events are dropped.
     */
    private IChatServerFileCallbackListener mChatServerFileCallBackListener = null;

    /**
     * @param iTalkServerCallBackListener
     *        callback 인터페이스
     * @param context
     *        컨텍스트
     */
    public ChatServerModel(IChatServerCallBackListener iTalkServerCallBackListener, Context context) {
        // The context is stored before the headers are built because the Accept value below is
        // read from its string resources.
        this.mChatServerCallBackListener = iTalkServerCallBackListener;
        this.mContext = context;
        this.mBPHeaders = new HeaderInfo();
        this.mBPRequest = new BPHttpRequest();
        // The body is declared as UTF-8 XML and the Accept value comes from the header_json
        // resource. Every call that goes through mBPHeaders shares these settings.
        this.mBPHeaders.setContentType("application/xml; charset=utf-8");
        this.mBPHeaders.setCharSet("utf-8");
        this.mBPHeaders.setAccept(this.mContext.getString(R.string.header_json));
    }

    /**
     * 1:1채팅에서 버디 추가하는 모델
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방 시퀀스
     * @param buddySeq
     *        채팅방에 추가할 사용자 시퀀스
     */
    public void addBuddy(String key, String roomSeq, String buddySeq) {

        // key가 없거나, roomSeq와 buddySeq 두개 모두 값이 없는 경우에는 요청을 나가지 않음
        if (key == null || key.equals("") || roomSeq == null && buddySeq == null) {
            // Because && binds tighter than ||, the request is skipped only when the key is null
            // or empty, or when roomSeq and buddySeq are both null. An empty roomSeq with a null
            // buddySeq still goes out. The rejection is passed as a bare String, the same type a
            // successful addBuddy delivers.
            mChatServerCallBackListener.onResponseComplete(0, "0009", 0, 0);
            return;
        }

        // Both sequence values are put even when one is null, since a HashMap stores a null value
        // like any other entry.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("roomSeq", roomSeq);
        params.put("buddySeq", buddySeq);
        LogWrite.i("ChatServerModel", "addBuddy roomSeq=" + roomSeq + ",buddySeq=" + buddySeq);
        // The parser is installed before excute_post because its output is what arrives in msg.obj
        // for status 0. For this call that output is cast to String.
        mBPRequest.setInjectParser(ChatParser.mAddBuddyParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                String result = "";
                // msg.what is the request status: 0 carries the parsed body, 1 is an HTTP error, 2
                // a system error, and any other value is treated as unknown. Each failure is
                // logged with msg.errorMsg and replaced by a fixed code.
                switch (msg.what) {
                case 0:
                    result = (String) msg.obj;
                    break;
                case 1:
                    result = "0001";
                    LogWrite.e("ChatServerModel", "addBuddy HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    result = "0002";
                    LogWrite.e("ChatServerModel", "addBuddy SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    result = "0003";
                    LogWrite.e("ChatServerModel", "addBuddy ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                // A result of "99" goes to reLogin, and the listener never receives an addBuddy
                // result for this call. It later receives a FaultTO with "0006" or "0007" from the
                // re-login callback instead.
                if(result.equals("99")){
                    // 재로그인
                    reLogin();
                } else {
                    // Every callback in this class passes 0 as what, arg1 and arg2, so the
                    // listener can tell results apart only by the object it receives.
                    mChatServerCallBackListener.onResponseComplete(0, result, 0, 0);
                }
            }
        };

        // This listener replaces the one left by the previous call on the shared request. It must
        // be set before excute_post for this call's response to reach this handler.
        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        // The URL is the base server URL from ServerModel followed by the endpoint path resource
        // for this operation.
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_addbuddy);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 버디에게 메시지를 보낸다.
     * 
     * @param key
     *        key
     * @param buddySeq
     *        메시지 받을 사용자 시퀀스
     * @param message
     *        메시지
     * @param attId
     *        채팅 첨부 아이디
     * @param attName
     *        채팅 첨부 명
     * @param resource
     *        디바이스정보
     * @param randomKey
     *        난수
     */
    public void sendBuddyMessage(String key, String buddySeq, String message, String attId, String attName,
            String resource, String randomKey) {
        // Passes "" as roomSeq so only buddySeq names the target. For example,
        // sendBuddyMessage(key, "12", "hi", null, null, res, rk) posts buddySeq=12 with an empty
        // roomSeq.
        sendMessage(key, buddySeq, "", message, attId, attName, resource, randomKey);
    }

    /**
     * 그룹에 메시지를 보낸다.
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방 시퀀스
     * @param message
     *        메시지
     * @param attId
     *        채팅 첨부 아이디
     * @param attName
     *        채팅 첨부 명
     * @param resource
     *        디바이스정보
     * @param randomKey
     *        난수
     */
    public void sendRoomMessage(String key, String roomSeq, String message, String attId, String attName,
            String resource, String randomKey) {
        // Mirrors sendBuddyMessage: buddySeq is sent empty and roomSeq carries the target.
        sendMessage(key, "", roomSeq, message, attId, attName, resource, randomKey);
    }

    /**
     * 1:1, Group 채팅에서 메시지를 보내는 모델
     * 
     * @param key
     *        key
     * @param buddySeq
     *        1:1채팅일 경우 : 버디 시퀀스
     * @param roomSeq
     *        그룹채팅일 경우 : 채팅방 시퀀스
     * @param message
     *        메시지
     * @param attId
     *        채팅첨부아이디(null 가능)
     * @param attName
     *        채팅첨부명(null 가능)
     * @param resource
     *        device 정보
     * @param randomKey
     *        random key
     */
    private void sendMessage(String key, String buddySeq, String roomSeq, String message, String attId, String attName,
            String resource, String randomKey) {

        // 두개 모두 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("")
                || (buddySeq == null || buddySeq.equals("")) && (roomSeq == null || roomSeq.equals(""))) {
            // Unlike addBuddy, both sequences are tested for null and for empty, so the ""
            // supplied by the wrappers counts as missing. The rejection is wrapped in a
            // SendMessageTO so the listener sees the same type as a real send result.
            SendMessageTO smto = new SendMessageTO();
            smto.setResult("0009");
            mChatServerCallBackListener.onResponseComplete(0, smto, 0, 0);
            return;
        }

        /**
         * 메시지 파라미터
         */
        HashMap<String, String> params = new HashMap<String, String>();
        // All eight fields are always put, including the empty sequence from the wrapper and any
        // null attachment fields for a text-only message.
        params.put("key", key);
        params.put("buddySeq", buddySeq);
        params.put("roomSeq", roomSeq);
        params.put("message", message);
        params.put("resource", resource);
        params.put("randomKey", randomKey);
        params.put("attId", attId); // 채팅첨부아이디
        params.put("attName", attName); // 채팅첨부명

        LogWrite.i("ChatServerModel", "sendMessage buddySeq=" + buddySeq + ",roomSeq=" + roomSeq
                + ",message=" + message + ",resource=" + resource + ",randomKey=" + randomKey + ",attId=" + attId
                + ",attName=" + attName);
        // The send parser must yield a SendMessageTO in msg.obj, because status 0 casts to it and
        // reads getResult from it.
        mBPRequest.setInjectParser(ChatParser.mSendMessageParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                SendMessageTO smto;
                switch (msg.what) {
                case 0:
                    // On success the parsed object is forwarded as it is, and its own result code
                    // decides between the listener and re-login.
                    smto = (SendMessageTO) msg.obj;

                    break;
                case 1:
                    smto = new SendMessageTO();
                    smto.setResult("0001");
                    LogWrite.e("ChatServerModel", "sendMessage HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    smto = new SendMessageTO();
                    smto.setResult("0002");
                    LogWrite.e("ChatServerModel", "sendMessage SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    smto = new SendMessageTO();
                    smto.setResult("0003");
                    LogWrite.e("ChatServerModel", "sendMessage ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                // getResult is read from the parsed object and from the failure objects built
                // above alike. A parser-produced "99" leads to reLogin, while "0001" to "0003"
                // always reach the listener.
                if (smto.getResult().equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, smto, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        // One endpoint serves both buddy and room messages; the two wrappers differ only in which
        // sequence they leave empty.
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_send);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 채팅 리스트를 가져오는 모델
     * 
     * @param key
     *        key
     * @param skipResult
     *        start count
     * @param maxResult
     *        end count
     */
    public void getChatList(String key, String skipResult, String maxResult) {

        // key 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("")) {
            // Only the key is checked here. skipResult and maxResult are sent as given, even when
            // null.
            ChatListSTO clst = new ChatListSTO();
            clst.setResult("0009");
            mChatServerCallBackListener.onResponseComplete(0, clst, 0, 0);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        // The paging values are strings passed through untouched, so the caller is responsible for
        // formatting them.
        params.put("skipResult", skipResult);
        params.put("maxResult", maxResult);

        LogWrite.i("ChatServerModel", "getChatList skipResult=" + skipResult + ",maxResult="
                + maxResult);

        mBPRequest.setInjectParser(ChatParser.mChatListParser);
        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                ChatListSTO clst;
                switch (msg.what) {
                case 0:
                    // The chat list parser must return a ChatListSTO, because this cast and the
                    // getResult check that follows rely on it.
                    clst = (ChatListSTO) msg.obj;
                    break;
                case 1:
                    clst = new ChatListSTO();
                    clst.setResult("0001");
                    LogWrite.e("ChatServerModel", "getChatList HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    clst = new ChatListSTO();
                    clst.setResult("0002");
                    LogWrite.e("ChatServerModel", "getChatList SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    clst = new ChatListSTO();
                    clst.setResult("0003");
                    LogWrite.e("ChatServerModel", "getChatList ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                // A "99" result triggers re-login instead of delivering the list. Any other code,
                // including the local failure codes, goes to the listener.
                if (clst.getResult().equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, clst, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_list);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 버디의 채팅 이력을 가져오는 모델
     * 
     * @param key
     *        key
     * @param buddySeq
     *        버디시퀀스
     * @param skipResult
     *        start count
     * @param maxResult
     *        end count
     */
    public void getBuddyChatHistory(String key, String buddySeq, String skipResult, String maxResult) {
        // Passes "" as roomSeq, so getChatHistory identifies the conversation by buddySeq alone.
        getChatHistory(key, buddySeq, "", skipResult, maxResult);
    }

    /**
     * 채팅방의 채팅 이력을 가져온다
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방시퀀스
     * @param skipResult
     *        start count
     * @param maxResult
     *        end count
     */
    public void getRoomChatHistory(String key, String roomSeq, String skipResult, String maxResult) {
        // Passes "" as buddySeq, so the room sequence alone selects the history.
        getChatHistory(key, "", roomSeq, skipResult, maxResult);
    }

    /**
     * 1:1, 그룹의 채팅이력을 가져오는 모델
     * 
     * @param key
     * @param buddySeq
     * @param roomSeq
     * @param skipResult
     * @param maxResult
     */
    private void getChatHistory(String key, String buddySeq, String roomSeq, String skipResult, String maxResult) {

        // 두개 모두 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("")
                || (buddySeq == null || buddySeq.equals("")) && (roomSeq == null || roomSeq.equals(""))) {
            // The same null-or-empty test as in sendMessage guards history loads. The rejection
            // arrives as a ChatHistoryTO carrying "0009".
            ChatHistoryTO chto = new ChatHistoryTO();
            chto.setResult("0009");
            mChatServerCallBackListener.onResponseComplete(0, chto, 0, 0);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("buddySeq", buddySeq);
        params.put("roomSeq", roomSeq);
        params.put("skipResult", skipResult);
        params.put("maxResult", maxResult);

        LogWrite.i("ChatServerModel", "getChatHistory buddySeq=" + buddySeq + ",roomSeq=" + roomSeq
                + ",skipResult=" + skipResult + ",maxResult=" + maxResult);

        // For status 0 the history parser's output is cast to ChatHistoryTO, so that parser must
        // produce one.
        mBPRequest.setInjectParser(ChatParser.mChatHistoryParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                ChatHistoryTO chto;
                switch (msg.what) {
                case 0:
                    chto = (ChatHistoryTO) msg.obj;
                    break;
                case 1:
                    chto = new ChatHistoryTO();
                    chto.setResult("0001");
                    LogWrite.e("ChatServerModel", "getChatList HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    chto = new ChatHistoryTO();
                    chto.setResult("0002");
                    LogWrite.e("ChatServerModel", "getChatList SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    chto = new ChatHistoryTO();
                    chto.setResult("0003");
                    LogWrite.e("ChatServerModel", "getChatList ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                if (chto.getResult().equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, chto, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        // Buddy and room histories both use the url_chat_history endpoint.
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_history);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 1:1 채팅 대화내용 삭제 모델
     * 
     * @param key
     *        key
     * @param buddySeq
     *        버디시퀀스
     */
    public void removeBuddyChat(String key, String buddySeq) {
        // Sends buddySeq with an empty roomSeq, which passes the check in removeChat because
        // buddySeq is non-empty.
        removeChat(key, buddySeq, "");
    }

    /**
     * 그룹채팅 대화내용 삭제 모델
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방시퀀스
     */
    public void removeRoomChat(String key, String roomSeq) {
        // Sends roomSeq with an empty buddySeq.
        removeChat(key, "", roomSeq);
    }

    /**
     * 1:1, 그룹채팅 대화내용 삭제 모델
     * 
     * @param key
     * @param buddySeq
     * @param roomSeq
     */
    private void removeChat(String key, String buddySeq, String roomSeq) {

        // 두개 모두 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("")
                || (buddySeq == null || buddySeq.equals("")) && (roomSeq == null || roomSeq.equals(""))) {
            // Like addBuddy, removeChat reports "0009" as a bare String, matching the String its
            // parser yields on success.
            mChatServerCallBackListener.onResponseComplete(0, "0009", 0, 0);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("buddySeq", buddySeq);
        params.put("roomSeq", roomSeq);

        LogWrite.i("ChatServerModel", "removeChat buddySeq=" + buddySeq + ",roomSeq=" + roomSeq);

        // The remove parser's output is cast to String in the handler, so the listener receives a
        // plain result code for a removal.
        mBPRequest.setInjectParser(ChatParser.mChatRemoveParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                String result = "";
                switch (msg.what) {
                case 0:
                    result = (String) msg.obj;
                    break;
                case 1:
                    result = "0001";
                    LogWrite.e("ChatServerModel", "removeChat HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    result = "0002";
                    LogWrite.e("ChatServerModel", "removeChat SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    result = "0003";
                    LogWrite.e("ChatServerModel", "removeChat ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                if (result.equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, result, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_remove);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 1:1채팅방을 생성하기 위해 채팅방 시퀀스 받기
     * 
     * @param key
     *        key
     * @param memberSeq
     *        멤버 시퀀스
     */
    public void addRoom(String key, String memberSeq) {

        // 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("") || memberSeq == null || memberSeq.equals("")) {
            // Both key and memberSeq must be non-empty. Otherwise an AddRoomTO with "0009" is
            // reported and nothing is sent.
            AddRoomTO art = new AddRoomTO();
            art.setResult("0009");
            mChatServerCallBackListener.onResponseComplete(0, art, 0, 0);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        // Only this one member sequence is sent. The parsed AddRoomTO is passed to the listener
        // unchanged on success.
        params.put("memberSeq", memberSeq);

        LogWrite.i("ChatServerModel", "addRoom memberSeq=" + memberSeq);

        mBPRequest.setInjectParser(ChatParser.mAddRoomParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                AddRoomTO art;
                switch (msg.what) {
                case 0:
                    art = (AddRoomTO) msg.obj;
                    break;
                case 1:
                    art = new AddRoomTO();
                    art.setResult("0001");
                    LogWrite.e("ChatServerModel", "addRoom HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    art = new AddRoomTO();
                    art.setResult("0002");
                    LogWrite.e("ChatServerModel", "addRoom SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    art = new AddRoomTO();
                    art.setResult("0003");
                    LogWrite.e("ChatServerModel", "addRoom ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                if (art.getResult().equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, art, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_muc_addroom);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 그룹채팅방에 참여하고있는 멤버 정보 가져오기
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방 시퀀스
     */
    public void getRoomMember(String key, String roomSeq) {
        // 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("") || roomSeq == null || roomSeq.equals("")) {
            // A missing key or room sequence yields a ChatMemberTO with "0009" without contacting
            // the server.
            ChatMemberTO cmt = new ChatMemberTO();
            cmt.setResult("0009");
            mChatServerCallBackListener.onResponseComplete(0, cmt, 0, 0);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("roomSeq", roomSeq);

        LogWrite.i("ChatServerModel", "getRoomMember roomSeq=" + roomSeq);

        mBPRequest.setInjectParser(ChatParser.mRoomMemberParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                ChatMemberTO cmt = new ChatMemberTO();
                switch (msg.what) {
                case 0:
                    // On success the member list is the ChatMemberTO built by the room member
                    // parser.
                    cmt = (ChatMemberTO) msg.obj;
                    break;
                case 1:
                    cmt = new ChatMemberTO();
                    cmt.setResult("0001");
                    LogWrite.e("ChatServerModel", "getRoomMember HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    cmt = new ChatMemberTO();
                    cmt.setResult("0002");
                    LogWrite.e("ChatServerModel", "getRoomMember SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    cmt = new ChatMemberTO();
                    cmt.setResult("0003");
                    LogWrite.e("ChatServerModel", "getRoomMember ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                if (cmt.getResult().equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, cmt, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_muc_member);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 그룹채팅방에서 나가기
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방 시퀀스
     */
    public void leaveRoom(String key, String roomSeq) {
        // 값이 없거나 빈값인 경우에는 요청을 나가지 않음
        if (key == null || key.equals("") || roomSeq == null || roomSeq.equals("")) {
            // Leaving reports "0009" as a bare String, the same type as the parsed leave result.
            mChatServerCallBackListener.onResponseComplete(0, "0009", 0, 0);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("roomSeq", roomSeq);

        LogWrite.i("ChatServerModel", "leaveRoom roomSeq=" + roomSeq);

        mBPRequest.setInjectParser(ChatParser.mLeaveRoomParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                String result = "";
                switch (msg.what) {
                case 0:
                    // The leave parser's result is a String code, handled like the codes from
                    // addBuddy and removeChat.
                    result = (String) msg.obj;
                    break;
                case 1:
                    result = "0001";
                    LogWrite.e("ChatServerModel", "leaveRoom HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    result = "0002";
                    LogWrite.e("ChatServerModel", "leaveRoom SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    result = "0003";
                    LogWrite.e("ChatServerModel", "leaveRoom ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                if (result.equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, result, 0, 0);
                }
            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_muc_leave);
        mBPRequest.excute_post(url, params, mBPHeaders);

    }

    /**
     * 파일 업로드 상태 리스너 설정
     * 
     * @param fcbl
     *        파일콜백인터페이스
     */
    public void setFileUploadListener(IChatServerFileCallbackListener fcbl) {
        // The stage handler reads this field at each event, so a listener set during an upload
        // receives only the events after the call. Passing null silences them again.
        mChatServerFileCallBackListener = fcbl;
    }

    /**
     * 채팅 첨부파일
     * 
     * @param key
     *        key
     * @param filepath
     *        파일패스
     * @param chatSeq
     *        채팅시퀀스
     * @param chatType
     *        채팅타입
     */
    public void uploadChatAttach(String key, String filepath, String chatSeq, String chatType) {

        // Header Info 설정
        HeaderInfo headers = new HeaderInfo();
        // The upload builds its own request and headers instead of using mBPRequest. Another chat
        // call that installs new handlers on the shared request therefore leaves this upload's
        // handlers in place.
        BPHttpRequest request = new BPHttpRequest();
        // These headers repeat the constructor's values but belong to this request only.
        headers.setContentType("application/xml; charset=utf-8");
        headers.setCharSet("utf-8");
        headers.setAccept(mContext.getString(R.string.header_json));

        HashMap<String, String> params = new HashMap<String, String>();
        // The value StringUtil derives from filepath is sent as the "file" parameter, while the
        // full path goes into filePaths for the upload itself.
        String file = StringUtil.getFileNameExtractFromPath(filepath);

        params.put("key", key);
        params.put("file", file);
        // chatSeq is sent under the name targetUserSeq.
        params.put("targetUserSeq", chatSeq);

        LogWrite.i("ChatServerModel", "uploadChatAttach filepath=" + filepath + ",chatSeq=" + chatSeq
                + ",chatType=" + chatType);
        LogWrite.i("ChatServerModel", "uploadChatAttach params=file=" + file + ",targetUserSeq=" + chatSeq);

        // 멀티 업로드 파라미터 추가
        ArrayList<String> fileDataNames = new ArrayList<String>();
        // fileDataNames and filePaths are passed side by side with one entry each, so "attachFile"
        // is paired with filepath.
        fileDataNames.add("attachFile");
        LogWrite.i("ChatServerModel", "uploadChatAttach fileDataNames=" + fileDataNames);

        // 파일명 리스트 생성
        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.add(filepath);
        LogWrite.i("ChatServerModel", "uploadChatAttach filePaths=" + filePaths);

        // The parser is set on the local request, not on the shared one.
        request.setInjectParser(ChatParser.mUploadChatAttachParser);

        /**
         * 파일업로드 응답 핸들러
         */
        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                UploadFileTO ufto;
                switch (msg.what) {
                case 0:
                    // On success the parsed UploadFileTO is forwarded, subject to the same "99"
                    // check as the other calls.
                    ufto = (UploadFileTO) msg.obj;
                    break;
                case 1:
                    ufto = new UploadFileTO();
                    ufto.setResult("0001");
                    LogWrite.e("ChatServerModel", "uploadChatAttach HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    ufto = new UploadFileTO();
                    ufto.setResult("0002");
                    LogWrite.e("ChatServerModel", "uploadChatAttach SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    ufto = new UploadFileTO();
                    ufto.setResult("0003");
                    LogWrite.e("ChatServerModel", "uploadChatAttach ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                if (ufto.getResult().equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    // The final upload result goes to the main listener. The file listener only
                    // receives stage events.
                    mChatServerCallBackListener.onResponseComplete(0, ufto, 0, 0);
                }

            }
        };

        // 각 단계별 핸들러 등록 (0:ready, 1:start, 2:doing, 3:end, 4:finish)
        IBPHandler _bpeHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {

                // Each stage is forwarded with msg.what, obj, arg1 and arg2 unchanged, so their
                // meaning is whatever the request class puts there. Values outside 0 to 4 are
                // ignored.
                switch (msg.what) {
                case 0:

                    // The null check runs on every event because the file listener is optional and
                    // may be set or cleared at any time.
                    if (mChatServerFileCallBackListener != null) {
                        mChatServerFileCallBackListener.onStatusReady(msg.what, msg.obj, msg.arg1, msg.arg2);
                    }

                    break;
                case 1:

                    if (mChatServerFileCallBackListener != null) {
                        mChatServerFileCallBackListener.onStatusStart(msg.what, msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case 2:

                    if (mChatServerFileCallBackListener != null) {
                        mChatServerFileCallBackListener.onStatusDoing(msg.what, msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case 3:

                    if (mChatServerFileCallBackListener != null) {
                        mChatServerFileCallBackListener.onStatusEnd(msg.what, msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case 4:

                    if (mChatServerFileCallBackListener != null) {
                        mChatServerFileCallBackListener.onStatusFinish(msg.what, msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
                }
            }
        };

        // Both handlers are registered before excute_mutiUpload, so they are in place when stage
        // events and the final result are delivered.
        request.setOnEventLinstener(_bpeHandler);
        request.setOnResponseListener(_bpHandler);
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_save_attach);
        request.excute_mutiUpload(url, params, headers, fileDataNames, filePaths);
    }

    /**
     * 현재 대화방의 메시지를 읽었다는 confirm 정보 - 그룹채팅
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방시퀀스
     * @param messageId
     *        마지막 메시지
     */
    public void confirmChatRoom(String key, String roomSeq, String messageId) {
        // Passes null rather than "" for buddySeq, so confirmChat leaves that parameter out
        // entirely.
        confirmChat(key, roomSeq, null, messageId);
    }

    /**
     * 현재 대화방의 메시지를 읽었다는 confirm 정보 - 1:1 채팅
     * 
     * @param key
     *        key
     * @param buddySeq
     *        버디시퀀스
     * @param messageId
     *        마지막 메시지
     */
    public void confirmChatSingle(String key, String buddySeq, String messageId) {
        // Passes null for roomSeq, so only buddySeq and messageId identify the read position.
        confirmChat(key, null, buddySeq, messageId);
    }

    /**
     * 현재 대화방의 메시지를 읽었다는 confirm 정보
     * 
     * @param key
     *        key
     * @param roomSeq
     *        채팅방시퀀스
     * @param buddySeq
     *        버디시퀀스
     * @param messageId
     *        마지막 메시지
     */
    private void confirmChat(String key, String roomSeq, String buddySeq, String messageId) {
        // There is no rejection path with "0009" here. The request is sent with whatever key and
        // messageId are given.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        // Null sequences are omitted rather than sent empty. For example, confirmChatRoom(key,
        // "5", "m1") produces key, roomSeq=5 and messageId=m1 with no buddySeq entry.
        if (roomSeq != null) {
            params.put("roomSeq", roomSeq);
        }
        if (buddySeq != null) {
            params.put("buddySeq", buddySeq);
        }
        params.put("messageId", messageId);

        LogWrite.i("ChatServerModel", "confirmChat roomSeq=" + roomSeq + ",buddySeq=" + buddySeq
                + ",messageId=" + messageId);

        mBPRequest.setInjectParser(ChatParser.mChatConfirmParser);

        IBPHandler _bpHandler = new IBPHandler() {

            @Override
            public void handleMessage(BPMessage msg) {
                String result = "";
                switch (msg.what) {
                case 0:
                    // On success the confirm parser's output is cast to String and delivered as a
                    // plain code.
                    result = (String) msg.obj;
                    break;
                case 1:
                    result = "0001";
                    LogWrite.e("ChatServerModel", "confirmChat HTTP_ERROR=" + msg.errorMsg);
                    break;
                case 2:
                    result = "0002";
                    LogWrite.e("ChatServerModel", "confirmChat SYSTEM_ERROR=" + msg.errorMsg);
                    break;
                default:
                    result = "0003";
                    LogWrite.e("ChatServerModel", "confirmChat ERR_C_HTTP_UNKNOWN=" + msg.errorMsg);
                    break;
                }
                // A confirmation answered with "99" also triggers re-login, so a read confirmation
                // can produce a FaultTO callback.
                if (result.equals("99")) {
                    // 재로그인
                    reLogin();
                } else {
                    mChatServerCallBackListener.onResponseComplete(0, result, 0, 0);
                }

            }
        };

        mBPRequest.setOnResponseListener(_bpHandler); // 핸들러 초기화
        String url = getDefaultServerURL() + mContext.getString(R.string.url_chat_confirm);
        mBPRequest.excute_post(url, params, mBPHeaders);
    }

    /*
     * 재로그인
     */
    private void reLogin() {
        // Email and password start empty and stay empty when the stored member or the field is
        // null. Login is attempted anyway.
        String email = "";
        String password = "";
        String device = "android";

        // The stored member is fetched again for each check and each read, and each null check
        // guards the read that follows it.
        if (LocalDataReader.getMemberLocal(mContext) != null
                && LocalDataReader.getMemberLocal(mContext).getEmail() != null) {
            email = LocalDataReader.getMemberLocal(mContext).getEmail();
        }

        if (LocalDataReader.getMemberLocal(mContext) != null
                && LocalDataReader.getMemberLocal(mContext).getPassword() != null) {
            password = LocalDataReader.getMemberLocal(mContext).getPassword();
        }

        IAuthServerCallBackListener callback = new IAuthServerCallBackListener() {

            @Override
            public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2) {
                // The re-login callback turns the login outcome into a FaultTO for the chat
                // listener.
                FaultTO fto = new FaultTO();
                // _object is cast to LoginTO, and a result of "100" counts as a successful login.
                LoginTO lto = (LoginTO) _object;
                if (lto.getResult().equals("100")) {
                    // 로그인 성공
                    CurrentMemberEntity cme = LocalDataReader.getMemberLocal(mContext);
                    cme.setKey(lto.getSyncKey());

                    LocalDataWriter.setMember(mContext, cme);

                    // "0007" marks a successful re-login and "0006" a failed one. In both cases
                    // the listener gets a FaultTO, not the result type of the original call.
                    fto.setCode("0007");
                } else {
                    fto.setCode("0006");
                }
                mChatServerCallBackListener.onResponseComplete(0, fto, 0, 0);

            }

            @Override
            public Object getResponseObject() {
                // No response object is provided to the auth model; only onResponseComplete is
                // used here.
                return null;
            }
        };

        // A new AuthServerModel is created for each re-login, using this model's context and the
        // callback above.
        AuthServerModel asm = new AuthServerModel(mContext, callback);
        // Logs in with the stored credentials, the fixed device "android" and the version string
        // from ViewUtil.
        asm.login(email, password, device, ViewUtil.getVersionName4Byte(mContext));

    }

}
