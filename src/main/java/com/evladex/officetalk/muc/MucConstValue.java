package com.evladex.officetalk.muc;

/**
 * String constants shared by the chat code. Some values repeat across groups ("S", "group"), so
 * compare a value only against constants from its own group.
 */
public class MucConstValue {

	// Message state constants
	public static final String MESSAGE_STATE_SENDING = "I";
	public static final String MESSAGE_STATE_SUCCESS = "S";
	public static final String MESSAGE_STATE_FAIL = "F";
	public static final String MESSAGE_STATE_UPLOADING = "U";

	/** Muc 1:1 문자메시지 타입. */
	public static final String MESSAGE_TYPE_SINGLE = "single";
	/** Muc 1:N 문자메시지 타입. */
	public static final String MESSAGE_TYPE_GROUP = "group";
	/** Muc 그룹 문자메시지 타입. */
	public static final String MESSAGE_TYPE_CHAT = "chat";
	/** Muc 대화방 참여자 입장 메시지 타입. */
	public static final String MESSAGE_TYPE_ROOM_JOIN = "roomjoin";
	/** Muc 대화방 참여자 퇴장 메시지 타입. */
	public static final String MESSAGE_TYPE_ROOM_LEAVE = "roomleave";
	/** Muc 대화방 메시지 발송 확인 메시지 타입. */
	public static final String MESSAGE_TYPE_CONFIRM = "confirm";
	/** Muc 파일전송 타입  */
	public static final String MESSAGE_TYPE_SEND_FILE = "sendfile";
	/** Muc 채팅방 목록변경 타입  */
	public static final String MESSAGE_TYPE_CHANGE_CHATLIST = "change_chatlist";
	/** Muc 친구, 그룹원 online/offline 처리 타입 */
	public static final String MESSAGE_TYPE_PRESENCE = "presence";
	
	/**
	 * Room types matched against ChatListCItem.getChatType(). The room list treats only TYPE_MULTI
	 * specially and handles everything else as a one-to-one room.
	 */
	public static final String TYPE_SINGLE = "S";
	public static final String TYPE_MULTI = "M";

	// Multi-User Chat 초대 메시지를 구분하기 위한 타입값
	public static final String XMPP_NOTY_MSG = "msg";
	public static final String XMPP_NOTY_LIKE = "like";
	public static final String XMPP_NOTY_REPLY = "reply";
	public static final String XMPP_NOTY_ACCEPT = "accept";
	public static final String XMPP_NOTY_GROUP = "group";
	public static final String XMPP_NOTY_DEPARTMENT = "dept";
	public static final String XMPP_NOTY_BUDDY = "buddy";
	public static final String XMPP_NOTY_ADMIN = "admin";
	public static final String XMPP_NOTY_INVITE = "invite";
	public static final String XMPP_NOTY_JOIN = "join";
	public static final String XMPP_NOTY_REQUEST = "request";
	public static final String XMPP_NOTY_RESPONSE = "response";

	public static final String MESSAGE_TYPE_CHAT_MSG = null;
}
