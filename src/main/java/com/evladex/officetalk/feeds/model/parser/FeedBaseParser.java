/*
 * Builds FeedItemEntity objects from message JSON. dataParser hands the stream to the subclass's
 * parser, and the subclasses call getMessageItem on each message object. getMessageItem copies the
 * flat fields with optString, then runs five helpers that each read one optional array (documents,
 * images, attachments, polls, links) into the same item. Each helper has its own try block, so a
 * missing or broken section does not stop the others, and getMessageItem always returns the item.
 */
package com.evladex.officetalk.feeds.model.parser;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.PollItemEntity;
import com.evladex.officetalk.util.LogWrite;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedBaseParser implements Parser {
	
	/**
	 * Forwards straight to the subclass hook, so all reading, decoding and error handling live in
	 * parser.
	 */
	@Override
	public Object dataParser(InputStream is) {

		return parser(is);
	}

	protected abstract Object parser(InputStream is);

	/**
	 * optString returns an empty string for an absent key, so a message missing any of these
	 * fields still yields an item with empty strings.
	 */
	protected FeedItemEntity getMessageItem(JSONObject messageObject) {
		FeedItemEntity item = new FeedItemEntity();
		item.setName(messageObject.optString("userName"));
		item.setUserID(messageObject.optString("userId"));
		item.setUserSeq(messageObject.optString("serviceUserSeq"));
		item.setMessageSeq(messageObject.optString("messageId"));
		item.setTime(messageObject.optString("createdTime"));
		item.setCommunitySeq(messageObject.optString("communitySeq"));
		item.setCommunityName(messageObject.optString("communityName"));
		item.setImageURL(messageObject.optString("userImage"));
		// Only the exact string "0" maps to "N". Any other value maps to "Y", including the empty
		// string optString gives for a missing key. recommendFlag follows the same rule.
		item.setBookmark(messageObject.optString("bookmarkId").equals("0") ? "N" : "Y");
		item.setLiked(messageObject.optString("recommendFlag").equals("0") ? "N" : "Y");
		item.setMessage(messageObject.optString("twText"));
		item.setReplyCnt(messageObject.optString("replyCount"));
		item.setLikeCnt(messageObject.optString("recommendPoint"));
		item.setDeviceType(messageObject.optString("deviceType"));

		// All three file helpers feed the same item through addAttachFiles with a type tag ("DOC",
		// "IMG", "ETC"). Only images pass a fullPath; the others pass null.
		setDocfilesItem(messageObject, item);
		setImagefilesItem(messageObject, item);
		setAttachfilesItem(messageObject, item);
		setPollsItem(messageObject, item);
		setLinksItem(messageObject, item);

		return item;
	}

	/**
	 * getJSONArray throws when the key is absent, and the catch below handles that case.
	 * setIsFiles runs before the loop, so even an empty array marks the item as having files. If
	 * one entry fails, the entries added before it stay on the item.
	 */
	private void setDocfilesItem(JSONObject messageObject, FeedItemEntity item) {
		try {

			JSONArray docfilesObject = messageObject.getJSONArray("docfiles");
			if (docfilesObject != null) {
				item.setIsFiles(true);
				for (int j = 0; j < docfilesObject.length(); j++) {

					JSONObject docfileObject = docfilesObject.getJSONObject(j);
					String docId = docfileObject.optString("docId");
					String docName = docfileObject.optString("docName");
					String docSize = docfileObject.optString("docSize");

					item.addAttachFiles(docId, docName, docSize, null, "DOC");

				}
			}
		} catch (JSONException e) {
			// An exception whose message contains "No value for" is dropped without logging, so a
			// message that lacks this array is not reported. Other JSON errors are logged.
			if (!e.getMessage().contains("No value for"))
				LogWrite.e("FeedFunctionParser", "setDocfilesItem JSONException - " + e.getMessage());
		} catch (Exception e) {
			// Any other exception is logged and swallowed, so getMessageItem goes on to the next
			// section.
			LogWrite.e("FeedFunctionParser", "setDocfilesItem Exception - " + e.getMessage());
		}
	}

	/**
	 * Same flow as the document helper, but each image also carries fullPath.
	 */
	private void setImagefilesItem(JSONObject messageObject, FeedItemEntity item) {
		try {

			JSONArray imagesfilesObject = messageObject.getJSONArray("imagesfiles");
			if (imagesfilesObject != null) {
				item.setIsFiles(true);
				for (int j = 0; j < imagesfilesObject.length(); j++) {

					JSONObject imagesfileObject = imagesfilesObject.getJSONObject(j);
					String imageId = imagesfileObject.optString("imageId");
					String photoName = imagesfileObject.optString("photoName");
					String photoSize = imagesfileObject.optString("photoSize");
					String fullPath = imagesfileObject.optString("fullPath");

					item.addAttachFiles(imageId, photoName, photoSize, fullPath, "IMG");
				}
			}
		} catch (JSONException e) {
			if (!e.getMessage().contains("No value for"))
				LogWrite.e("FeedFunctionParser", "setDocfilesItem JSONException - " + e.getMessage());
		} catch (Exception e) {
			LogWrite.e("FeedFunctionParser", "setDocfilesItem Exception - " + e.getMessage());
		}
	}

	private void setAttachfilesItem(JSONObject messageObject, FeedItemEntity item) {
		try {

			JSONArray attachfilesObject = messageObject.getJSONArray("attachfiles");
			if (attachfilesObject != null) {
				item.setIsFiles(true);
				for (int j = 0; j < attachfilesObject.length(); j++) {

					JSONObject attachfileObject = attachfilesObject.getJSONObject(j);
					String attachId = attachfileObject.optString("attachId");
					String attName = attachfileObject.optString("attName");
					String attSize = attachfileObject.optString("attSize");

					item.addAttachFiles(attachId, attName, attSize, null, "ETC");

				}
			}
		} catch (JSONException e) {
			if (!e.getMessage().contains("No value for"))
				LogWrite.e("FeedFunctionParser", "setDocfilesItem JSONException - " + e.getMessage());
		} catch (Exception e) {
			LogWrite.e("FeedFunctionParser", "setDocfilesItem Exception - " + e.getMessage());
		}
	}

	/**
	 * The poll flag is set before reading entries, so an empty array still sets it. For each poll
	 * that has itemsList, the poll setters run once and a fresh list of options is handed to
	 * setPollItems.
	 */
	private void setPollsItem(JSONObject messageObject, FeedItemEntity item) {
		try {

			JSONArray pollsObject = messageObject.getJSONArray("polls");
			if (pollsObject != null) {
				item.setIsPolls(true);
				for (int j = 0; j < pollsObject.length(); j++) {

					JSONObject pollObject = pollsObject.getJSONObject(j);
					item.setPollSeq(pollObject.optString("pollSeq"));
					item.setPollTotalCount(pollObject.optString("pollResultTotalCount"));
					item.setPollJoin(pollObject.optString("pollJoin"));
					item.setPollTitle(pollObject.optString("pollTitle"));
					// itemsList is required inside each poll. getJSONArray throws when it is
					// missing, which jumps to the catch and skips any later polls; the fields
					// already set for this poll stay.
					JSONArray itemsObject = pollObject.getJSONArray("itemsList");
					if (itemsObject != null) {
						ArrayList<PollItemEntity> piel = new ArrayList<PollItemEntity>();
						for (int k = 0; k < itemsObject.length(); k++) {
							piel.add(setPollItems(itemsObject.getJSONObject(k), item));
						}
						item.setPollItems(piel);
					}
				}
			}
		} catch (JSONException e) {
			if (!e.getMessage().contains("No value for"))
				LogWrite.e("FeedFunctionParser", "setPollsItem JSONException - " + e.getMessage());
		} catch (Exception e) {
			LogWrite.e("FeedFunctionParser", "setPollsItem Exception - " + e.getMessage());
		}
	}

	/**
	 * Reads each option with optString, so missing keys become empty strings. Unlike the poll-view
	 * parser's getPollItem, it never fails on a missing field.
	 */
	private PollItemEntity setPollItems(JSONObject object, FeedItemEntity item) {
		PollItemEntity pie = new PollItemEntity();
		pie.setPollItemContent(object.optString("pollItemContent"));
		pie.setPollItemSeq(object.optString("pollItemSeq"));
		pie.setPollResultItemCount(object.optString("pollResultItemCount"));

		return pie;
	}

	/**
	 * Links set no flag. For each entry the three link setters are called in array order, so with
	 * several links the item receives each link's values in turn.
	 */
	private void setLinksItem(JSONObject messageObject, FeedItemEntity item) {
		try {

			JSONArray linksObject = messageObject.getJSONArray("links");
			if (linksObject != null) {
				for (int j = 0; j < linksObject.length(); j++) {
					JSONObject linkObject = linksObject.getJSONObject(j);
					item.setLinkUrl(linkObject.optString("linkUrl"));
					item.setLinkTitle(linkObject.optString("linkTitle"));
					item.setLinkImage(linkObject.optString("linkImage"));
				}
			}
		} catch (JSONException e) {
			if (!e.getMessage().contains("No value for"))
				LogWrite.e("FeedFunctionParser", "setLinksItem JSONException - " + e.getMessage());
		} catch (Exception e) {
			LogWrite.e("FeedFunctionParser", "setLinksItem Exception - " + e.getMessage());
		}
	}
}
