/*
 * Turns chat-server HTTP reply bodies into result codes and transfer objects, and turns a pushed
 * direct-service message into a DirectServiceRecvTO. Each Parser constant reads the whole stream
 * into a string, logs it, parses one top-level JSON object and reads its "result" code. Only when
 * that code is "100" (or "100"/"212" for room members) does it read further fields or item lists.
 * A read or JSON failure sets the result to "0008" instead of throwing, so callers test the code
 * rather than catch exceptions. Four parsers return the bare code as a String and the rest return
 * a transfer object that carries it; the anonymous classes hold no fields, so each call works only
 * on its own locals.
 */
package com.evladex.officetalk.muc.parser;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.officetalk.muc.to.AddRoomTO;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatListSItem;
import com.evladex.officetalk.muc.to.ChatListSTO;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.to.ChatMemberTO;
import com.evladex.officetalk.muc.to.DirectServiceRecvChatInfoItem;
import com.evladex.officetalk.muc.to.DirectServiceRecvTO;
import com.evladex.officetalk.muc.to.SendMessageTO;
import com.evladex.officetalk.muc.to.UploadFileTO;
import com.evladex.officetalk.util.LogWrite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static constants or a static method, so the class is used without an instance
 * and keeps no state between calls.
 */
public class ChatParser {

    // 친구 추가
    public static final Parser mAddBuddyParser = new Parser() {
        // Returns the server's result code as a String, typed as Object by the Parser interface,
        // so callers cast it. It returns "0008" when the body cannot be read, is not a JSON
        // object, or lacks a "result" key.
        @Override
        public Object dataParser(InputStream in) {

            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            // Starts at the failure code, and each catch below resets it, so the value differs
            // from "0008" only after getString succeeds.
            String result = "0008";
            try {
                // InputStreamReader built without a charset decodes with the platform default
                // charset, so a body sent in another encoding can have non-ASCII text misread.
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                // read() returns -1 only at end of stream, so the loop drains the whole body
                // before any parsing starts; the int is cast to char only after that check.
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                // Logs the full raw body on every call, before parsing, so malformed replies are
                // still visible in the log.
                LogWrite.d("ChatServerModel", "mAddBuddyParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    // The top-level value must be a JSON object. An empty body or a non-object
                    // value throws JSONException, which ends in "0008".
                    JSONObject jsonObj = new JSONObject(jt);
                    // getString throws JSONException when "result" is absent, which routes to the
                    // "0008" branch below.
                    result = jsonObj.getString("result");
                } catch (JSONException e) {
                    result = "0008";
                    LogWrite.e("ChatServerModel", "mAddBuddyParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so its catch has to come
                // before the IOException catch to compile; both produce the same "0008" code.
                result = "0008";
                LogWrite.e("ChatServerModel", "mAddBuddyParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mAddBuddyParser IOException " + e.getMessage());
            }

            return result;
        }
    };

    // 메세지
    public static final Parser mSendMessageParser = new Parser() {
        // Returns a SendMessageTO whose result holds the server code, with the message id read
        // only on success.
        @Override
        public Object dataParser(InputStream in) {

            SendMessageTO send = new SendMessageTO();
            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mSendMessageParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    send.setResult(jsonObj.getString("result"));

                    // On "100" the messageId key is required: if it is missing, getString throws
                    // and the result set just above is overwritten with "0008". So a returned
                    // "100" always comes with a messageId.
                    if (send.getResult().equals("100")) {
                        send.setMessageId(jsonObj.getString("messageId"));
                    }
                } catch (JSONException e) {
                    send.setResult("0008");
                    LogWrite.e("ChatServerModel", "mSendMessageParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                send.setResult("0008");
                LogWrite.e("ChatServerModel", "mSendMessageParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                send.setResult("0008");
                LogWrite.e("ChatServerModel", "mSendMessageParser IOException " + e.getMessage());
            }
            return send;
        }
    };

    // 대화목록
    public static final Parser mChatListParser = new Parser() {
        // Returns a ChatListSTO with the code and, on "100", one ChatListSItem for each entry
        // under "item". A "100" reply without an "item" key adds no items and keeps result "100".
        @Override
        public Object dataParser(InputStream in) {

            ChatListSTO clsto = new ChatListSTO();
            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mChatListParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    clsto.setResult(jsonObj.getString("result"));

                    if (clsto.getResult().equals("100")) {

                        // This tests the parsed key, so "item" inside a message value does not
                        // lead into the parsing below.
                        if (jsonObj.has("item")) {

                            // For an array or object value, optString gives that value's JSON
                            // text, and for a string value it gives the raw string. Both branches
                            // below therefore re-parse text rather than reuse the parsed value.
                            String itemValues = jsonObj.optString("item");

                            // "item" may be either an array or a single object
                            if ((itemValues.indexOf("[") <= 1) && itemValues.indexOf("[") != -1) {
                                JSONArray j_array = new JSONArray(jsonObj.optString("item"));
                                int array_length = j_array.length();
                                // An empty array adds nothing. getJSONObject throws on a
                                // non-object element, giving "0008" while items added before it
                                // stay in clsto.
                                for (int i = 0; i < array_length; i++) {
                                    clsto.addChatItem(getChatListItem(j_array.getJSONObject(i)));
                                }
                            } else {
                                // A value that is neither array text nor object text, such as a
                                // number, makes this constructor throw and the result becomes
                                // "0008".
                                JSONObject value = new JSONObject(jsonObj.optString("item"));
                                clsto.addChatItem(getChatListItem(value));
                            }

                        }
                    }
                } catch (JSONException e) {
                    clsto.setResult("0008");
                    LogWrite.e("ChatServerModel", "mChatListParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                clsto.setResult("0008");
                LogWrite.e("ChatServerModel", "mChatListParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                clsto.setResult("0008");
                LogWrite.e("ChatServerModel", "mChatListParser IOException " + e.getMessage());
            }

            return clsto;
        }

        // Copies one entry field by field. optString returns "" for a missing key, so absent
        // fields become empty strings and never fail the parse. Three keys differ from the setter
        // names: memberName feeds setMemberNames, joinYn feeds setJoinOK, and createdTime feeds
        // setCreateTime.
        private ChatListSItem getChatListItem(JSONObject itemObject) {
            ChatListSItem item = new ChatListSItem();
            item.setBuddyName(itemObject.optString("buddyName"));
            item.setBuddySeq(itemObject.optString("buddySeq"));
            item.setMessageId(itemObject.optString("messageId"));
            item.setMessage(itemObject.optString("message"));
            item.setRoomSeq(itemObject.optString("roomSeq"));
            item.setMemberNames(itemObject.optString("memberName"));
            item.setMemberCount(itemObject.optString("memberCount"));
            item.setJoinOK(itemObject.optString("joinYn"));
            item.setCreateTime(itemObject.optString("createdTime"));
            item.setCombineName(itemObject.optString("combineName"));
            item.setUserImage(itemObject.optString("userImage"));
            item.setAttId(itemObject.optString("attId"));
            item.setAttName(itemObject.optString("attName"));
            return item;
        }

    };

    // 대화내역
    public static final Parser mChatHistoryParser = new Parser() {
        // Returns a ChatHistoryTO with the code, the "hasNext" paging value and the history items.
        // Unlike the chat list, a "100" reply here must also carry hasNext.
        @Override
        public Object dataParser(InputStream in) {
            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            ChatHistoryTO chto = new ChatHistoryTO();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mChatHistoryParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    chto.setResult(jsonObj.getString("result"));

                    if (chto.getResult().equals("100")) {
                        // hasNext is read with getString before any item is parsed. A "100" reply
                        // without it therefore ends as "0008" with no items added.
                        chto.setHasNext(jsonObj.getString("hasNext"));
                        // The same key test and array-or-object rule as in the chat list apply
                        // here.
                        if (jsonObj.has("item")) {

                            String itemValues = jsonObj.optString("item");

                            // "item" may be either an array or a single object
                            if ((itemValues.indexOf("[") <= 1) && itemValues.indexOf("[") != -1) {
                                JSONArray j_array = new JSONArray(jsonObj.optString("item"));
                                int array_length = j_array.length();
                                for (int i = 0; i < array_length; i++) {
                                    // As in the chat list, a non-object array element stops the
                                    // loop with "0008" and keeps the items already added.
                                    chto.addChatHistoryItem(getChatHistoryItem(j_array.getJSONObject(i)));
                                }
                            } else {
                                JSONObject value = new JSONObject(jsonObj.optString("item"));
                                chto.addChatHistoryItem(getChatHistoryItem(value));
                            }
                        }
                    }
                } catch (JSONException e) {
                    chto.setResult("0008");
                    LogWrite.e("ChatServerModel", "mChatHistoryParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                chto.setResult("0008");
                LogWrite.e("ChatServerModel", "mChatHistoryParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                chto.setResult("0008");
                LogWrite.e("ChatServerModel", "mChatHistoryParser IOException " + e.getMessage());
            }

            return chto;
        }

        // Maps one history entry. chatConfirm feeds setReaded and photoSmallFullPath feeds the
        // thumbnail path; missing keys become "".
        private ChatHistoryItem getChatHistoryItem(JSONObject itemObject) {
            ChatHistoryItem item = new ChatHistoryItem();
            item.setMessageId(itemObject.optString("messageId"));
            item.setSendUserName(itemObject.optString("sendUserName"));
            item.setSendUserSeq(itemObject.optString("sendUserSeq"));
            item.setMessage(itemObject.optString("message"));
            item.setMessageType(itemObject.optString("messageType"));
            item.setDisplayTime(itemObject.optString("displayTime"));
            item.setCreatedTime(itemObject.optString("createdTime"));
            item.setUserImage(itemObject.optString("userImage"));
            item.setAttId(itemObject.optString("attId"));
            item.setAttName(itemObject.optString("attName"));
            // optString returns "" rather than null for a missing key, so this setter runs in both
            // cases, and the path becomes "" when the key is absent.
            if (itemObject.optString("photoSmallFullPath") != null)
                item.setThumnailPath(itemObject.optString("photoSmallFullPath"));
            item.setReaded(itemObject.optString("chatConfirm"));
            return item;
        }
    };

    // 대화 삭제
    public static final Parser mChatRemoveParser = new Parser() {
        // Same flow as the add-buddy parser: it returns only the code String, or "0008" on any
        // read or JSON failure.
        @Override
        public Object dataParser(InputStream in) {

            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            String result = "0008";
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mChatRemoveParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    // Only the code is read, so any other fields in the reply are ignored.
                    result = jsonObj.getString("result");
                } catch (JSONException e) {
                    result = "0008";
                    LogWrite.e("ChatServerModel", "mChatRemoveParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mChatRemoveParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mChatRemoveParser IOException " + e.getMessage());
            }
            return result;
        }
    };

    // 대화방 만들기
    public static final Parser mAddRoomParser = new Parser() {
        // Returns an AddRoomTO whose roomSeq is read only on success.
        @Override
        public Object dataParser(InputStream in) {
            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            AddRoomTO art = new AddRoomTO();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mAddRoomParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    art.setResult(jsonObj.getString("result"));
                    // On "100" roomSeq is required; without it getString throws and the result
                    // becomes "0008", so a returned "100" always has a roomSeq.
                    if (art.getResult().equals("100")) {
                        art.setRoomSeq(jsonObj.getString("roomSeq"));
                    }
                } catch (JSONException e) {
                    art.setResult("0008");
                    LogWrite.e("ChatServerModel", "mAddRoomParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                art.setResult("0008");
                LogWrite.e("ChatServerModel", "mAddRoomParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                art.setResult("0008");
                LogWrite.e("ChatServerModel", "mAddRoomParser IOException " + e.getMessage());
            }

            return art;
        }

    };

    // 대화방 멤버
    public static final Parser mRoomMemberParser = new Parser() {
        // Returns a ChatMemberTO whose member list is filled for both "100" and "212". A caller
        // can therefore get members with either code.
        @Override
        public Object dataParser(InputStream in) {
            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            ChatMemberTO cmt = new ChatMemberTO();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mRoomMemberParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    cmt.setResult(jsonObj.getString("result"));

                    // With any other code the "member" key is not examined, even when it is
                    // present.
                    if (cmt.getResult().equals("100") ||
                            cmt.getResult().equals("212")) {
                        // The key test and array-or-object rule work as in the chat list.
                        if (jsonObj.has("member")) {

                            String itemValues = jsonObj.optString("member");

                            // "member" may be either an array or a single object
                            if ((itemValues.indexOf("[") <= 1) && itemValues.indexOf("[") != -1) {
                                JSONArray j_array = new JSONArray(jsonObj.optString("member"));
                                int array_length = j_array.length();
                                for (int i = 0; i < array_length; i++) {
                                    // A non-object element ends the loop with "0008" and keeps the
                                    // members already added.
                                    cmt.addMemberItem(getChatMemberItem(j_array.getJSONObject(i)));
                                }
                            } else {
                                JSONObject value = new JSONObject(jsonObj.optString("member"));
                                cmt.addMemberItem(getChatMemberItem(value));
                            }
                        }
                    }
                } catch (JSONException e) {
                    cmt.setResult("0008");
                    LogWrite.e("ChatServerModel", "mRoomMemberParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                cmt.setResult("0008");
                LogWrite.e("ChatServerModel", "mRoomMemberParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                cmt.setResult("0008");
                LogWrite.e("ChatServerModel", "mRoomMemberParser IOException " + e.getMessage());
            }
            return cmt;
        }

        // Maps one member entry. optString turns each missing field into "" instead of failing.
        private ChatMemberItem getChatMemberItem(JSONObject itemObject) {
            ChatMemberItem item = new ChatMemberItem();
            item.setRoomSeq(itemObject.optString("roomSeq"));
            item.setMemberSeq(itemObject.optString("memberSeq"));
            item.setMemberName(itemObject.optString("memberName"));
            item.setMemberImage(itemObject.optString("memberImage"));
            item.setJobTitle(itemObject.optString("jobTitle"));
            item.setJoinTime(itemObject.optString("joinTime"));
            return item;
        }

    };

    // 대화방 나가기
    public static final Parser mLeaveRoomParser = new Parser() {
        // Returns the code String for a leave-room reply, and "0008" on any read or JSON failure.
        @Override
        public Object dataParser(InputStream in) {

            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            String result = "0008";
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mLeaveRoomParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    result = jsonObj.getString("result");
                } catch (JSONException e) {
                    result = "0008";
                    LogWrite.e("ChatServerModel", "mLeaveRoomParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mLeaveRoomParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mLeaveRoomParser IOException " + e.getMessage());
            }

            return result;
        }
    };

    // 대화확인

    public static final Parser mChatConfirmParser = new Parser() {
        // Returns the code String for a chat-confirm reply, and "0008" on any read or JSON
        // failure.
        @Override
        public Object dataParser(InputStream in) {

            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;
            String result = "0008";
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }
                data = sb.toString();
                LogWrite.d("ChatServerModel", "mChatConfirmParser " + data);
                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);
                    result = jsonObj.getString("result");
                } catch (JSONException e) {
                    result = "0008";
                    LogWrite.e("ChatServerModel", "mChatConfirmParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mChatConfirmParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                result = "0008";
                LogWrite.e("ChatServerModel", "mChatConfirmParser IOException " + e.getMessage());
            }

            return result;
        }
    };


    // Chat 첨부
    public static final Parser mUploadChatAttachParser = new Parser() {
        // Returns an UploadFileTO. On "100" both attId and photoSmallFullPath must be present.
        @Override
        public Object dataParser(InputStream in) {
            StringBuilder sb = new StringBuilder();
            String data = null;
            Reader reader = null;

            UploadFileTO uft = new UploadFileTO();

            try {
                reader = new BufferedReader(new InputStreamReader(in));
                int letter;
                while ((letter = reader.read()) != -1) {
                    sb.append((char) letter);
                }

                data = sb.toString();

                LogWrite.d("ChatServerModel", "mUploadChatAttachParser " + data);


                JSONTokener jt = new JSONTokener(data);
                try {
                    JSONObject jsonObj = new JSONObject(jt);

                    uft.setResult(jsonObj.getString("result"));

                    if (uft.getResult().equals("100")) {

                        // attId is set before the thumbnail path is read, so a reply missing only
                        // photoSmallFullPath ends with result "0008" but attId already filled.
                        uft.setAttId(jsonObj.getString("attId"));
                        uft.setThumbnailPath(jsonObj.getString("photoSmallFullPath")); // for thumbnail view.

                    }

                } catch (JSONException e) {
                    uft.setResult("0008");
                    LogWrite.e("ChatServerModel", "mUploadChatAttachParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                uft.setResult("0008");
                LogWrite.e("ChatServerModel", "mUploadChatAttachParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                uft.setResult("0008");
                LogWrite.e("ChatServerModel", "mUploadChatAttachParser IOException " + e.getMessage());
            }

            return uft;
        }

    };

    /**
     * Parses one pushed message from a String, not a stream. It returns null only for an
     * unrecognized type. When parsing throws, it returns the object filled up to the failing step,
     * so callers need to check both for null and for which fields were set.
     */
    public static DirectServiceRecvTO getDirectServiceRecvTO(String result) {
        DirectServiceRecvTO dsrt = new DirectServiceRecvTO();

        LogWrite.d("DirectMsgService", "getDirectServiceRecvTO " + result);

        try {
            JSONObject js = new JSONObject(result);

            // type, subtype, value and msg are read with getString, so each is required. A missing
            // one throws, and the later fields and chat info stay unset.
            dsrt.setType(js.getString("type"));
            dsrt.setSubType(js.getString("subtype"));
            dsrt.setValue(js.getString("value"));
            dsrt.setMessage(js.getString("msg"));
            // chatinfo
            if (dsrt.getType().equals("chat") || dsrt.getType().equals("presence")) {
                DirectServiceRecvChatInfoItem dsrci = new DirectServiceRecvChatInfoItem();
                JSONObject value = new JSONObject(js.optString("chatinfo"));
                // The nested keys are lower-case (fromseq, msgid, roomseq), except
                // photoSmallFullPath; each missing one becomes "".
                dsrci.setFromSeq(value.optString("fromseq"));
                dsrci.setFromName(value.optString("fromname"));
                dsrci.setFromImg(value.optString("fromimg"));
                dsrci.setFromDept(value.optString("fromdept"));
                dsrci.setFromTitle(value.optString("fromtitle"));
                dsrci.setResouce(value.optString("resource"));
                dsrci.setMessageId(value.optString("msgid"));
                dsrci.setMsgType(value.optString("msgtype"));
                dsrci.setRoomSeq(value.optString("roomseq"));
                dsrci.setAttId(value.optString("attid"));
                dsrci.setAttName(value.optString("attname"));
                dsrci.setThumnailPath(value.optString("photoSmallFullPath"));

                dsrt.setChatInfo(dsrci);
            } else if (dsrt.getType().equals("confirm")) {
                // A confirm carries only the message id and the sender's seq, so the other
                // chat-info fields are not set.
                DirectServiceRecvChatInfoItem dsrci = new DirectServiceRecvChatInfoItem();
                JSONObject value = new JSONObject(js.optString("chatinfo"));
                dsrci.setMessageId(value.optString("msgid"));
                dsrci.setFromSeq(value.optString("fromseq"));

                dsrt.setChatInfo(dsrci);

            } else if (dsrt.getType().equals("msg") || dsrt.getType().equals("buddy")
                    || dsrt.getType().equals("group") || dsrt.getType().equals("dept")
                    || dsrt.getType().equals("admin")) {
                // known types without chat info
            } else {
                // Any type outside the listed ones, including a different letter case such as
                // "Chat", is logged and turned into null.
                LogWrite.e("DirectMsgService", "getDirectServiceRecvTO unknownType type=" + dsrt.getType());
                dsrt = null;
            }
        } catch (Exception e) {
            // Catches every Exception, so a malformed message never propagates from here. dsrt
            // keeps whatever was set before the failure and is not null.
            LogWrite.e("DirectMsgService", "getDirectServiceRecvTO Exception=" + e.getMessage());
        }

        return dsrt;
    }
}
