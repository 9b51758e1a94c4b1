/*
 * Parses a reply-list response into a FeedReplyTO. Each entry of the optional "replyMessages"
 * array becomes a FeedItemEntity through getMessageItem, and the response-wide time display type
 * is copied onto every one. Errors while reading or parsing leave "0008" as the result.
 */
package com.evladex.officetalk.feeds.model.parser;

import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.FeedReplyTO;
import com.evladex.officetalk.util.LogWrite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedReplyParser extends FeedBaseParser {

	@Override
	protected Object parser(InputStream is) {

		StringBuilder sb = new StringBuilder();
		FeedReplyTO frto = new FeedReplyTO();
		
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			int c;

			while ((c = in.read()) != -1) {
				sb.append((char) c);
			}
			LogWrite.d("FeedFunctionParser", "mFeedReplyParser " + sb.toString());
			
			try {
				JSONObject jsonObj = new JSONObject(new JSONTokener(sb.toString()));
				frto.setResult(jsonObj.getString("result"));
				// Unlike the detail and feed parsers, this parser reads timeDisplayType with
				// getString. A response without it fails as a whole with "0008", even when
				// "result" and replies are present.
				String timeDisplayType = jsonObj.getString("timeDisplayType");
				JSONArray replyObject = jsonObj.optJSONArray("replyMessages");
				if (replyObject != null) {
					ArrayList<FeedItemEntity> items = new ArrayList<FeedItemEntity>();
					for (int i = 0; i < replyObject.length(); i++) {
						items.add(getMessageItem(replyObject.getJSONObject(i)));
					}
					
					if(timeDisplayType != null) {
						for(FeedItemEntity fie : items) {
							fie.setTimeDisplayType(timeDisplayType);
						}
					}
					// setItems is skipped when replyMessages is absent, so in that case this
					// parser sets no item list on the result object.
					frto.setItems(items);
				}
			} catch (JSONException e) {
				frto.setResult("0008");
				LogWrite.e("FeedFunctionParser", "mFeedReplyParser JSONException " + e.getMessage());
			}

		} catch (MalformedURLException e) {
			frto.setResult("0008");
			LogWrite.e("FeedFunctionParser", "mFeedReplyParser MalformedURLException " + e.getMessage());
		} catch (IOException e) {
			frto.setResult("0008");
			LogWrite.e("FeedFunctionParser", "mFeedReplyParser IOException " + e.getMessage());
		}

		return frto;
	}
}
