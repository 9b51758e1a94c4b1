/*
 * Maps a name to a fixed ten-character string: each position cycles through the name, and each
 * character, shifted by its position and pass, picks one character of KEY_XMPP_CHAT.
 */
package com.evladex.officetalk.muc;

/**
 * 암호화 공통적용
 *
 */
public class EncryptRule {

	// 인코딩을 위한 기본선언
	public final static int CHAT_RULE_CRYPT_SIZE = 10;
	public final static String KEY_XMPP_CHAT = "XMPP_CHAT_KEY_PLACEHOLDER_";

	public static String encryptChatRule(String nameValue) {
		if (nameValue == null || nameValue.length() == 0)
			return "";
		StringBuffer rStr = new StringBuffer();
		for (int idx = 0; idx < CHAT_RULE_CRYPT_SIZE; idx++) {
			int rep = (int) (idx / nameValue.length());
			int pointer = idx - (nameValue.length() * rep);
			char tc = nameValue.charAt(pointer);
			rStr.append(baseChatRule(tc, pointer + 1, rep));
		}
		return rStr.toString();
	}

	private static char baseChatRule(char tc, int pointer, int replacePoint)
	{
		int chai1 = (int) tc + 9 + (replacePoint * 3);
		int chai2 = (chai1 * pointer);
		// For name length 3, idx 4 gives rep 1 and pointer 2; the index 0–25 needs a 26-character
		// key.
		int arrayPointer = chai2 % 26;
		return KEY_XMPP_CHAT.charAt(arrayPointer);
	}

}
