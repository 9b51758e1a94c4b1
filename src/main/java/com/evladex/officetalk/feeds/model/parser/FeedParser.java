/*
 * Parses a feed-list response into a FeedEntity. The body is read fully into a string, and
 * "result" is always required. Only when it equals "100" are the paging flag, the optional time
 * display type and the "insert" messages read. Read or JSON failures set the result to "0008", and
 * the entity is returned either way.
 */
package com.evladex.officetalk.feeds.model.parser;

import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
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

public class FeedParser extends FeedBaseParser {

	@Override
	protected Object parser(InputStream is) {
		StringBuilder sb = new StringBuilder();
		FeedEntity fe = new FeedEntity();
		
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			int c;
			String timeDisplayType = null;
			while ((c = in.read()) != -1) {
				sb.append((char) c);
			}
			LogWrite.d("FeedFunctionParser", "mFeedParser " + sb.toString());
			
			try {
				JSONObject jsonObj = new JSONObject(new JSONTokener(sb.toString()));
				fe.setResult(jsonObj.getString("result"));
				// 조회성공 시
				if(fe.getResult().equals("100")){
					
					// hasNext is required on success: "Y" gives true and any other value gives
					// false. A missing key throws, replacing "100" with "0008".
					fe.setMore(jsonObj.getString("hasNext").equals("Y")?true:false);
					// 시간표시 타입
					if(jsonObj.has("timeDisplayType")) {
						timeDisplayType = jsonObj.getString("timeDisplayType");
					}

					// Both insert and its message array are optional, and setInsert is only called
					// when the array exists. Each built item gets the shared timeDisplayType when
					// the response carried one.
					JSONObject insertObject = jsonObj.optJSONObject("insert");
					ArrayList<FeedItemEntity> insertItems;
					if (insertObject != null) {
						insertItems = new ArrayList<FeedItemEntity>();
						JSONArray messagesObject = insertObject.optJSONArray("message");
						if (messagesObject != null) {
							for (int i = 0; i < messagesObject.length(); i++) {
								insertItems.add(getMessageItem(messagesObject.getJSONObject(i)));
							}
							
							if(timeDisplayType != null) {
								for(FeedItemEntity fie : insertItems) {
									fie.setTimeDisplayType(timeDisplayType);
								}
							}
							fe.setInsert(insertItems);
						}
					}
				}
			} catch (JSONException e) {
				fe.setResult("0008");
				LogWrite.e("FeedFunctionParser", "mFeedParser JSONException " + e.getMessage());
			}

		} catch (MalformedURLException e) {
			fe.setResult("0008");
			LogWrite.e("FeedFunctionParser", "mFeedParser MalformedURLException " + e.getMessage());
		} catch (IOException e) {
			fe.setResult("0008");
			LogWrite.e("FeedFunctionParser", "mFeedParser IOException " + e.getMessage());
		}

		return fe;
	}

}
