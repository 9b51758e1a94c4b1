/*
 * Holds two stateless Parser instances shared as constants: one for a message-delete response and
 * one for a poll-view response. Both read the entire stream into a string, parse it as a JSON
 * object, fill a transfer object and return it. On a read or JSON failure they store "0008" as the
 * result code rather than throwing. The poll-view parser converts each option through its own
 * getPollItem, which tolerates missing fields per option.
 */
package com.evladex.officetalk.feeds.model.parser;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.officetalk.feeds.to.MessageDeleteTO;
import com.evladex.officetalk.feeds.to.PollItemEntity;
import com.evladex.officetalk.feeds.to.PollViewTo;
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

public class FeedFunctionParser {
	/**
	 * 메세지 삭제 Parser
	 */
	public static final Parser mMessageDeleteParser = new Parser() {
		@Override
		public Object dataParser(InputStream is) {
			
			StringBuilder sb = new StringBuilder();
			MessageDeleteTO mdto = new MessageDeleteTO();
			
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				int c;

				while ((c = in.read()) != -1) {
					sb.append((char) c);
				}
				LogWrite.d("FeedFunctionParser", "mMessageDeleteParser " + sb.toString());
				
				try {
					JSONObject jsonObj = new JSONObject(sb.toString());
					mdto.setResultCode(jsonObj.getString("result"));
					mdto.setDeleteType(jsonObj.getString("deletedType"));
				} catch (JSONException e) {
					mdto.setResultCode("0008");
					LogWrite.e("FeedFunctionParser", "mMessageDeleteParser JSONException " + e.getMessage());
				}

			} catch (MalformedURLException e) {
				mdto.setResultCode("0008");
				LogWrite.e("FeedFunctionParser", "mMessageDeleteParser MalformedURLException " + e.getMessage());
			} catch (IOException e) {
				mdto.setResultCode("0008");
				LogWrite.e("FeedFunctionParser", "mMessageDeleteParser IOException " + e.getMessage());
			}
	
			return mdto;
		}
	};
	
	/**
	 * 투표보기 Parser
	 */
	public static final Parser mPollViewParser = new Parser() {
		@Override
		public Object dataParser(InputStream is) {

			StringBuilder sb = new StringBuilder();
			PollViewTo pvto = new PollViewTo();
			
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				int c;

				while ((c = in.read()) != -1) {
					sb.append((char) c);
				}
				LogWrite.d("FeedFunctionParser", "mPollViewParser " + sb.toString());
				
				try {
					JSONObject jsonObj = new JSONObject(sb.toString());
					pvto.setResult(jsonObj.getString("result"));

					JSONObject pollsObject = jsonObj.optJSONObject("polls");
					if (pollsObject != null) {
						pvto.setPollTitle(pollsObject.getString("pollTitle"));
						pvto.setPollResultTotalCount(pollsObject.getString("pollResultTotalCount"));
						JSONArray itemsObject = pollsObject.optJSONArray("itemsList");
						if (itemsObject != null) {
							ArrayList<PollItemEntity> items = new ArrayList<PollItemEntity>();
							for (int i = 0; i < itemsObject.length(); i++) {
								items.add(getPollItem(itemsObject.getJSONObject(i)));
							}
							pvto.setItems(items);
						}
					}
				} catch (JSONException e) {
					pvto.setResult("0008");
					LogWrite.e("FeedFunctionParser", "mPollViewParser JSONException " + e.getMessage());
				}

			} catch (MalformedURLException e) {
				pvto.setResult("0008");
				LogWrite.e("FeedFunctionParser", "mPollViewParser MalformedURLException " + e.getMessage());
			} catch (IOException e) {
				pvto.setResult("0008");
				LogWrite.e("FeedFunctionParser", "mPollViewParser IOException " + e.getMessage());
			}

			return pvto;
		}
		// Each field is read with getString, and a missing key is logged rather than thrown. The
		// option is still returned with the fields set before the failure, so one bad option does
		// not fail the whole poll.
		private PollItemEntity getPollItem(JSONObject object) {
			PollItemEntity pie = new PollItemEntity();

			try {

				pie.setPollItemContent(object.getString("pollItemContent"));
				pie.setPollItemSeq(object.getString("pollItemSeq"));
				pie.setPollResultItemCount(object.getString("pollResultItemCount"));

			} catch (JSONException e) {
				LogWrite.e("FeedFunctionParser", "mPollViewParser/getPollItem JSONException " + e.getMessage());
			}
			return pie;
		}
	};
}
