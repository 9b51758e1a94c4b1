/*
 * Parses a single-message detail response into a FeedDetailTO. The whole stream is read into a
 * string, "result" is required, and each entry of the optional "message" array goes through
 * getMessageItem. A read or JSON error leaves the result code "0008" on the returned object
 * instead of throwing.
 */
package com.evladex.officetalk.feeds.model.parser;

import com.evladex.officetalk.feeds.to.FeedDetailTO;
import com.evladex.officetalk.util.LogWrite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedDetailParser extends FeedBaseParser {

	@Override
	protected Object parser(InputStream is) {
		StringBuilder sb = new StringBuilder();
		FeedDetailTO fdto = new FeedDetailTO();

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			int c;
			String timeDisplayType = null;

			// Reads one char at a time until read returns -1. InputStreamReader here decodes with
			// the platform default charset.
			while (true) {
				c = in.read();
				if (c==-1) {
					break;
				}
				sb.append((char) c);
			}
			LogWrite.d("FeedDetailParser", "data=" + sb.toString());

			try {
				JSONObject jsonObj = new JSONObject(new JSONTokener(sb.toString()));
				fdto.setResult(jsonObj.getString("result"));
				// timeDisplayType is optional here. It is fetched only when the response has that
				// key.
				if(jsonObj.has("timeDisplayType")) {
					timeDisplayType = jsonObj.getString("timeDisplayType");
				}

				JSONArray messagesObject = jsonObj.optJSONArray("message");
				if (messagesObject != null) {
					for (int i = 0; i < messagesObject.length(); i++) {
						// Each message is passed to setItem. timeDisplayType is applied afterwards
						// through getItem, so it lands on whatever item setItem kept.
						fdto.setItem(getMessageItem(messagesObject.getJSONObject(i)));
					}
					if(timeDisplayType != null) {
						fdto.getItem().setTimeDisplayType(timeDisplayType);
					}
				}

			} catch (JSONException e) {
				// Reached when the body is not JSON or "result" is missing; "0008" overwrites any
				// result already set.
				fdto.setResult("0008");
				LogWrite.e("FeedDetailParser", "JSONException " + e.getMessage());
			}

		} catch (MalformedURLException e) {
			fdto.setResult("0008");
			LogWrite.e("FeedDetailParser", "MalformedURLException " + e.getMessage());
		} catch (IOException e) {
			fdto.setResult("0008");
			LogWrite.e("FeedDetailParser", "mIOException " + e.getMessage());
		}

		return fdto;
	}
}
