/*
 * Turns XML responses into the app's entity objects, with one method per response shape. Each
 * method builds a fresh Android pull parser over its reader and walks events until the document
 * ends or a stop tag or failure sets done. Most methods read a result tag as an integer through
 * ConvertUtil and compare it to SUCCESS; on a mismatch they drop the partial object, record the
 * code and stop. getResult and getDomainCheck return the result instead. mParserType and
 * m_iErrorCode are instance state that later calls on the same object overwrite, the error code
 * only in the cases noted below.
 */
package com.evladex.officetalk.datamanager;

import android.util.Xml;

import com.evladex.officetalk.alarm.to.AlarmHistoryDataSet;
import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.muc.to.DirectMsgEntity;
import com.evladex.officetalk.util.ConvertUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {

	/**
	 * Result code meaning success. The parsers compare each integer result tag against it and
	 * treat any other value as failure.
	 */
	public static final int SUCCESS = 100;
	public static final int NONKEY = 99;
	public static final int NOTDOMAIN = 82;
	/**
	 * Starts at SUCCESS and is not reset per call. Most parsers write it only when a result
	 * differs from SUCCESS, so after a successful parse it still holds whatever an earlier call
	 * left.
	 */
	private int m_iErrorCode = SUCCESS;
	/**
	 * Holds the type argument of the last parse call and is -1 until one runs. Nothing in this
	 * class branches on it.
	 */
	private int mParserType = -1;

	public int getErrorCode() {
		return m_iErrorCode;
	}

	public int getParserType() {
		return mParserType;
	}

	/**
	 * Builds the logged-in member from a loginResult response. Returns null when result is not
	 * SUCCESS or when no loginResult tag appears.
	 */
	public CurrentMemberEntity getCurrentMember(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		CurrentMemberEntity clsCurrentMember = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		mParserType = type;
		int eventType = parser.getEventType();
		Boolean done = false;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {

			String name = null;

			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();

				// The entity exists only after this tag opens, so the field tags below are
				// expected inside loginResult. The null check keeps a repeated loginResult from
				// discarding fields already read.
				if (name.equalsIgnoreCase("loginResult")) {
					if (clsCurrentMember == null) {
						clsCurrentMember = new CurrentMemberEntity();
					}
				} else if (name.equalsIgnoreCase("result")) {
					// nextText consumes the element's text and leaves the parser on its END_TAG,
					// so the following next() moves past it and the END_TAG branch never sees leaf
					// elements read this way.
					int iErrorCode = ConvertUtil.parseInt(parser.nextText());
					if (SUCCESS != iErrorCode) {
						clsCurrentMember = null;
						m_iErrorCode = iErrorCode;
						done = true;
					}
				} else if (name.equalsIgnoreCase("syncKey")) {
					clsCurrentMember.setKey(parser.nextText());
				} else if (name.equalsIgnoreCase("serviceUserSeq")) {
					clsCurrentMember.setUserSeq(parser.nextText());
				} else if (name.equalsIgnoreCase("buddyReqCount")) {
					clsCurrentMember.setBuddyCount(parser.nextText());
				} else if (name.equalsIgnoreCase("protocolVersion")) {
					clsCurrentMember.setProtocalVersion(parser.nextText());
				} else if (name.equalsIgnoreCase("appVersion")) {
					clsCurrentMember.setAppVersion(parser.nextText());
				} else if (name.equalsIgnoreCase("appUpgrade")) {
					clsCurrentMember.setAppUpgrade(parser.nextText());
				} else if (name.equalsIgnoreCase("appUpgradeMsg")) {
					clsCurrentMember.setAppUpgradeMessage(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				name = parser.getName();
				// Stops at the close of loginResult so content after it is not read.
				if (name.equalsIgnoreCase("loginResult")) {
					done = true;
				}
				break;
			}

			eventType = parser.next();
		}

		return clsCurrentMember;
	}

	/**
	 * Returns one CommunityEntity per communityList element, an empty list when none appear, or
	 * null on a failing result.
	 */
	public ArrayList<CommunityEntity> getCommunityList(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		ArrayList<CommunityEntity> arrCommunity = null;
		CommunityEntity clsCe = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		int eventType = parser.getEventType();
		Boolean done = false;
		mParserType = type;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// A fresh parser reports START_DOCUMENT first, so the list is created before any
				// tag is handled.
				arrCommunity = new ArrayList<CommunityEntity>();
				break;

			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("result")) {
					int iErrorCode = ConvertUtil.parseInt(parser.nextText());
					if (SUCCESS != iErrorCode) {
						arrCommunity = null;
						m_iErrorCode = iErrorCode;
						done = true;
					}
				} else if (name.equalsIgnoreCase("communityList")) {
					clsCe = new CommunityEntity();
				} else if (clsCe != null) {
					if (name.equalsIgnoreCase("communityName")) {
						clsCe.setName(parser.nextText());
					} else if (name.equalsIgnoreCase("fullPath")) {
						clsCe.setImageURL(parser.nextText());
					} else if (name.equalsIgnoreCase("communitySeq")) {
						clsCe.setCommunitySeq(parser.nextText());
					} else if (name.equalsIgnoreCase("communityType")) {
						clsCe.setCommunityType(parser.nextText());
					} else if (name.equalsIgnoreCase("communityDesc")) {
						clsCe.setCommunityDesc(parser.nextText());
					} else if (name.equalsIgnoreCase("memberCount")) {
						clsCe.setMemberCount(parser.nextText());
					} else if (name.equalsIgnoreCase("publicFlag")) {
						clsCe.setPublicFlag(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("communityList")) {
					// Adds the finished entity, then clears it so later tags cannot edit an entity
					// already in the list.
					arrCommunity.add(clsCe);
					clsCe = null;
				} else if (name.equalsIgnoreCase("community")) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}

		return arrCommunity;
	}

	/**
	 * Returns the text of the first alarmNotConfirmCount as it stands, or null when the tag is
	 * absent or the result fails.
	 */
	public String getAlarmCount(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		String alarmCount = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		int eventType = parser.getEventType();
		Boolean done = false;
		mParserType = type;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {

			String name = null;

			switch (eventType) {

			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("result")) {
					int iErrorCode = ConvertUtil.parseInt(parser.nextText());
					if (SUCCESS != iErrorCode) {
						alarmCount = null;
						m_iErrorCode = iErrorCode;
						done = true;
					}
				} else if (name.equalsIgnoreCase("alarmNotConfirmCount")) {
					alarmCount = parser.nextText().toString();
					done = true;
				}

				break;
			}

			eventType = parser.next();
		}

		return alarmCount;
	}

	/**
	 * Builds one page of alarm history: a data set holding its items plus a flag for whether more
	 * pages exist. Returns null on a failing result or when no alarmHistoryResult tag appears.
	 */
	public AlarmHistoryDataSet getAlarmEntity(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		AlarmHistoryDataSet alarmEntity = null;
		ArrayList<AlarmHistoryEntity> insertItems = null;
		AlarmHistoryEntity objAlarmItemEntity = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		int eventType = parser.getEventType();
		Boolean done = false;
		// Shared across all items. Each timeDisplayType tag overwrites it, and the last value seen
		// is copied onto every item when the result closes. For two items carrying A then B, both
		// end with B.
		String timeDisplayType = "";
		mParserType = type;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;

			switch (eventType) {

			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("result")) {
					int iErrorCode = ConvertUtil.parseInt(parser.nextText());
					if (SUCCESS != iErrorCode) {
						alarmEntity = null;
						m_iErrorCode = iErrorCode;
						done = true;
					}
					// 다음 페이지 호출 여부
				} else if (name.equalsIgnoreCase("hasNext")) {
					// Only an exact uppercase Y sets more; y, yes or an empty value give false.
					// Expects alarmHistoryResult to have opened first, since the data set is
					// created there.
					if (parser.nextText().equals("Y")) {
						alarmEntity.setMore(true);
					} else {
						alarmEntity.setMore(false);
					}
				} else if (name.equalsIgnoreCase("alarmHistoryResult")) {
					alarmEntity = new AlarmHistoryDataSet();
					insertItems = new ArrayList<AlarmHistoryEntity>();
				} else if (name.equalsIgnoreCase("item")) {
					objAlarmItemEntity = new AlarmHistoryEntity();
				}

				// Runs after the branch above for the same tag, so an item tag itself matches none
				// of these names and reads no text.
				if (objAlarmItemEntity != null) {
					if (name.equalsIgnoreCase("alarmConfirm")) {
						objAlarmItemEntity.setAlarmConfirm(parser.nextText());
					} else if (name.equalsIgnoreCase("alarmCreateTime")) {
						objAlarmItemEntity.setAlarmCreateTime(parser.nextText());
					} else if (name.equalsIgnoreCase("alarmHistorySeq")) {
						objAlarmItemEntity.setAlarmHistorySeq(parser.nextText());
					} else if (name.equalsIgnoreCase("authorSeq")) {
						objAlarmItemEntity.setAuthorSeq(parser.nextText());
					} else if (name.equalsIgnoreCase("communitySeq")) {
						objAlarmItemEntity.setCommunitySeq(parser.nextText());
					} else if (name.equalsIgnoreCase("fromUserSeq")) {
						objAlarmItemEntity.setFromUserSeq(parser.nextText());
					} else if (name.equalsIgnoreCase("fullPath")) {
						// The fullPath tag fills the sender's full path on the item.
						objAlarmItemEntity.setFromUserFullPath(parser.nextText());
					} else if (name.equalsIgnoreCase("msgText")) {
						objAlarmItemEntity.setMsgText(parser.nextText());
					} else if (name.equalsIgnoreCase("msgType")) {
						objAlarmItemEntity.setMsgType(parser.nextText());
					} else if (name.equalsIgnoreCase("toUserSeq")) {
						objAlarmItemEntity.setToUserSeq(parser.nextText());
					} else if (name.equalsIgnoreCase("typeValue")) {
						objAlarmItemEntity.setTypeValue(parser.nextText());
					} else if (name.equalsIgnoreCase("communityName")) {
						objAlarmItemEntity.setCommunityName(parser.nextText());
					} else if (name.equalsIgnoreCase("toUserName")) {
						objAlarmItemEntity.setToUserName(parser.nextText());
					} else if (name.equalsIgnoreCase("fromUserName")) {
						objAlarmItemEntity.setFromUserName(parser.nextText());
					} else if (name.equalsIgnoreCase("authorUserName")) {
						objAlarmItemEntity.setAuthorUserName(parser.nextText());
					} else if (name.equalsIgnoreCase("fromUserJobTitle")) {
						objAlarmItemEntity.setFromUserJobTitle(parser.nextText());
					} else if (name.equalsIgnoreCase("timeDisplayType")) {
						timeDisplayType = parser.nextText();
					}
				}

				break;

			case XmlPullParser.END_TAG:

				name = parser.getName();

				// Applies the shared display type and attaches the list before stopping. If the
				// document ends without this close tag, the returned data set has no list set on
				// it.
				if (name.equalsIgnoreCase("alarmHistoryResult") && insertItems != null) {

					for (AlarmHistoryEntity ahe : insertItems) {
						ahe.setTimeDisplayType(timeDisplayType);
					}
					alarmEntity.setInsert(insertItems);
					done = true;
				} else if (name.equalsIgnoreCase("item") && objAlarmItemEntity != null && insertItems != null) {
					insertItems.add(objAlarmItemEntity);
				}
				break;
			}

			eventType = parser.next();
		}
		return alarmEntity;
	}

	public SettingEntity getAlarmSetting(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		SettingEntity alarmSetting = null;
		// Begins at NONKEY, and a SUCCESS result does not overwrite it. After a normal parse
		// getErrorCode reports NONKEY; only a different failing code replaces it.
		m_iErrorCode = NONKEY;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		int eventType = parser.getEventType();
		Boolean done = false;
		mParserType = type;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {

			String name = null;

			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("result")) {
					int iErrorCode = ConvertUtil.parseInt(parser.nextText());
					if (SUCCESS != iErrorCode) {
						alarmSetting = null;
						m_iErrorCode = iErrorCode;
						done = true;
					}
				} else if (name.equalsIgnoreCase("alramResult")) {
					// The setting object exists from this tag on, so setting tags are expected to
					// follow it.
					alarmSetting = new SettingEntity();
				} else if (name.equalsIgnoreCase("buddy")) {
					alarmSetting.setBuddy(parser.nextText());
				} else if (name.equalsIgnoreCase("like")) {
					alarmSetting.setLike(parser.nextText());
				} else if (name.equalsIgnoreCase("reply")) {
					alarmSetting.setReply(parser.nextText());
				} else if (name.equalsIgnoreCase("simpc")) {
					// The simpc tag fills the sync-PC setting.
					alarmSetting.setSyncPc(parser.nextText());
				} else if (name.equalsIgnoreCase("talk")) {
					alarmSetting.setTalk(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				name = parser.getName();
				// Closing message ends parsing.
				if (name.equalsIgnoreCase("message")) {
					done = true;
				}
			}
			eventType = parser.next();
		}

		return alarmSetting;
	}

	/**
	 * Returns the raw text of the first result tag, or an empty string if there is none. Unlike
	 * the other parsers it neither converts the value to an integer nor touches the error code.
	 */
	public String getDomainCheck(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		String strReturn = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		int eventType = parser.getEventType();
		Boolean done = false;
		mParserType = type;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {

			String name = null;

			switch (eventType) {

			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("result")) {
					strReturn = parser.nextText();
					done = true;
				}

				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				// Closing serviceResult without a result tag ends parsing, so the empty string is
				// returned.
				if (name.equalsIgnoreCase("serviceResult")) {
					done = true;
				}
				break;
			}

			eventType = parser.next();
		}

		return strReturn;
	}

	/**
	 * Returns the first result as an integer, or -1 if none appears before message closes. Unlike
	 * the other parsers it writes that value to the error code even when it is SUCCESS.
	 */
	public int getResult(InputStreamReader objISReader, int type) throws IOException, XmlPullParserException {

		int iReturn = -1;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(objISReader);
		int eventType = parser.getEventType();
		Boolean done = false;
		mParserType = type;

		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;

			switch (eventType) {

			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("result")) {
					int iErrorCode = ConvertUtil.parseInt(parser.nextText());
					iReturn = iErrorCode;
					m_iErrorCode = iErrorCode;
					done = true;
				}

				break;

			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("message")) {
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}

		return iReturn;
	}

	/**
	 * Fills the given entity in place and returns the same reference. Being static, it touches no
	 * instance state, so it does not change getErrorCode or getParserType.
	 */
	public static DirectMsgEntity getChatBody(String rawString, DirectMsgEntity dme) throws IOException, XmlPullParserException {

		DirectMsgEntity directMsg = dme;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(rawString));
		int eventType = parser.getEventType();
		Boolean done = false;

		// No tag sets done, so the whole string is read and a repeated type, value or fileName tag
		// overwrites the earlier value.
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {

			String name = null;

			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equalsIgnoreCase("type")) {
					directMsg.setMessageType(parser.nextText());
				}

				// These checks are separate ifs, but each name matches at most one, so at most one
				// nextText runs per tag.
				if (name.equalsIgnoreCase("value")) {
					directMsg.setSendFileValue(parser.nextText());
				}

				if (name.equalsIgnoreCase("fileName")) {
					directMsg.setSendFileName(parser.nextText());
				}

				break;
			}

			eventType = parser.next();

		}

		return directMsg;
	}
}
