/*
 * Turns member-related server responses into result objects through four shared parser instances.
 * Each one reads the whole stream into a string, logs it, parses it as a JSON object and copies
 * fields into its result. A JSON or I/O failure replaces the result code with "0008", and the
 * object is still returned with whatever was filled before the failure. Three of the parsers
 * return transfer objects, while the update parser returns only the result code string.
 */
package com.evladex.officetalk.members.parser;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.officetalk.members.to.IndividualEntity;
import com.evladex.officetalk.members.to.MemberInfoTO;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.members.to.MemberTO;
import com.evladex.officetalk.members.to.MessageLikeMemberTO;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.OTException;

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

public class MemberParser {

    /**
     * Parses a member change response into a MemberTO. It holds the result, the revision, an
     * optional hasNext, and either inserted or deleted members, each built with getMemberItem.
     */
    public static final MemberBaseParser mMemberParser = new MemberBaseParser() {

        @Override
        protected Object parser(InputStream is) {
            StringBuilder sb = new StringBuilder();
            MemberTO mto = new MemberTO();
            try {
                // The stream is read one character at a time, decoded with the platform default
                // charset, until read returns -1. It is not closed here, so the caller keeps
                // ownership of it.
                BufferedReader in = new BufferedReader(new InputStreamReader(is));

                int c;

                while ((c = in.read()) != -1) {
                    sb.append((char) c);
                }

                LogWrite.d("MemberServerModel", "mMemberParser " + sb.toString());
                try {
                    // The top-level value must be a JSON object. A missing "result" or "revision"
                    // throws JSONException, which turns the result into "0008".
                    JSONObject jsonObj = new JSONObject(sb.toString());
                    // The result is stored before revision is read, so a missing revision still
                    // sends control to the JSONException path, which overwrites the result with
                    // "0008".
                    mto.setResult(jsonObj.getString("result"));
                    mto.setRevision(jsonObj.getString("revision"));
                    // This tests the parsed keys. The lookup runs only when the key is present.
                    if (jsonObj.has("hasNext"))
                        mto.setHasNext(jsonObj.getString("hasNext"));

                    // Member lists are read only for result "100"; any other code returns with
                    // both lists empty.
                    if (mto.getResult().equals("100")) {
                        // Insert and delete are exclusive. When the response has an "insert" key,
                        // the delete block is never read.
                        if (jsonObj.has("insert")) {
                            // The insert value is checked as text for "item" anywhere in it and
                            // then reparsed as its own object. Without that substring nothing is
                            // added.
                            if (jsonObj.getString("insert").contains("item")) {
                                JSONObject jo = new JSONObject(jsonObj.optString("insert"));
                                String value = jo.getString("item");
                                // "item" holds either a single object or an array of objects
                                if (value.indexOf("[") > 1 || value.indexOf("[") == -1) {
                                    JSONObject itemObject = new JSONObject(jo.optString("item"));
                                    try {
                                        // A member that getMemberItem rejects is logged and
                                        // skipped, so the rest of the response still counts as
                                        // success.
                                        mto.addInsertMember(getMemberItem(itemObject));
                                    } catch (OTException e) {
                                        LogWrite.e("MemberParser", "addInsertMember OTException " + e.getMessage());
                                    }
                                } else {
                                    JSONArray j_array = new JSONArray(jo.optString("item"));
                                    int array_length = j_array.length();

                                    // Only OTException is caught per element. A non-object element
                                    // makes getJSONObject throw JSONException, which ends the
                                    // whole parse with "0008" while members added before it stay
                                    // in the list.
                                    for (int i = 0; i < array_length; i++) {
                                        try {
                                            mto.addInsertMember(getMemberItem(j_array.getJSONObject(i)));
                                        } catch (OTException e) {
                                            LogWrite.e("MemberParser", "addInsertMember OTException " + e.getMessage());
                                        }

                                    }
                                }
                            }
                        } else if (jsonObj.has("delete")) {
                            // Uses the same shape test as the insert block, but fills the delete
                            // list instead.
                            if (jsonObj.getString("delete").contains("item")) {

                                JSONObject jo = new JSONObject(jsonObj.optString("delete"));
                                String value = jo.getString("item");
                                if (value.indexOf("[") > 1 || value.indexOf("[") == -1) {
                                    JSONObject itemObject = new JSONObject(jo.optString("item"));
                                    try {
                                        mto.addDeleteMember(getMemberItem(itemObject));
                                    } catch (OTException e) {
                                        LogWrite.e("MemberParser", "addInsertMember OTException " + e.getMessage());
                                    }
                                } else {
                                    JSONArray j_array = new JSONArray(jo.optString("item"));
                                    int array_length = j_array.length();

                                    for (int i = 0; i < array_length; i++) {
                                        try {
                                            mto.addDeleteMember(getMemberItem(j_array.getJSONObject(i)));
                                        } catch (OTException e) {
                                            LogWrite.e("MemberParser", "addInsertMember OTException " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Reached for any JSONException, including those from the required result and
                    // revision keys, after earlier fields may already be set.
                    mto.setResult("0008");
                    LogWrite.e("MemberServerModel", "mMemberParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                mto.setResult("0008");
                LogWrite.e("MemberServerModel", "mMemberParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                mto.setResult("0008");
                LogWrite.e("MemberServerModel", "mMemberParser IOException " + e.getMessage());
            }
            return mto;
        }

    };

    /**
     * Parses a single member profile response into a MemberInfoTO, building an IndividualEntity
     * from the optional item object.
     */
    public static final Parser mMemberInfoParser = new Parser() {

        @Override
        public Object dataParser(InputStream is) {
            StringBuilder sb = new StringBuilder();
            MemberInfoTO mito = new MemberInfoTO();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(is));

                int c;

                while ((c = in.read()) != -1) {
                    sb.append((char) c);
                }

                LogWrite.d("MemberParser", "mMemberInfoParser " + sb.toString());
                try {
                    // JSONTokener feeds the same text to the parser. A body whose top-level value
                    // is not an object throws JSONException and yields "0008".
                    JSONObject jsonObj = new JSONObject(new JSONTokener(sb.toString()));
                    mito.setResult(jsonObj.getString("result"));

                    // optJSONObject gives null when item is missing or is not an object. In that
                    // case only the result is set and no info is attached.
                    JSONObject itemObject = jsonObj.optJSONObject("item");
                    if (itemObject != null) {
                        IndividualEntity ie = new IndividualEntity();
                        ie.setBuddyCnt(itemObject.optString("buddyCount"));
                        ie.setBuddyType(itemObject.optString("buddyType"));
                        ie.setDepartment(itemObject.optString("departmentName"));
                        ie.setEmail(itemObject.optString("userEmail"));
                        // followFlag is required: without it getString throws, the result becomes
                        // "0008" and no info is set. Only the exact text "1" marks the member as
                        // followed, so "0" or "true" both give false.
                        ie.setFollowCheck(itemObject.getString("followFlag").equals("1"));
                        ie.setFollower(itemObject.optString("followCount"));
                        ie.setFollowing(itemObject.optString("followingCount"));
                        ie.setJobTitle(itemObject.optString("jobTitle"));
                        ie.setMobileNo(itemObject.optString("mobileNo"));
                        ie.setName(itemObject.optString("userName"));
                        ie.setPhoto(itemObject.optString("userImage"));
                        ie.setPostCnt(itemObject.optString("postCount"));
                        ie.setUserID(itemObject.optString("userId"));
                        ie.setUserSeq(itemObject.optString("userSeq"));
                        ie.setSelfIntro(itemObject.optString("selfIntro"));
                        mito.setInfo(ie);
                    }

                } catch (JSONException e) {
                    mito.setResult("0008");
                    LogWrite.e("MemberParser", "mMemberInfoParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                mito.setResult("0008");
                LogWrite.e("MemberParser", "mMemberInfoParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                mito.setResult("0008");
                LogWrite.e("MemberParser", "mMemberInfoParser IOException " + e.getMessage());
            }
            return mito;
        }

    };

    /**
     * Parses a response whose item array holds members into a MessageLikeMemberTO, using
     * getMemberItem for each entry.
     */
    public static final MemberBaseParser mLikeMemberParser = new MemberBaseParser() {

        @Override
        public Object parser(InputStream is) {
            StringBuilder sb = new StringBuilder();
            MessageLikeMemberTO mlmto = new MessageLikeMemberTO();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(is));

                int c;

                while ((c = in.read()) != -1) {
                    sb.append((char) c);
                }

                LogWrite.d("MemberParser", "mLikeMemberParser " + sb.toString());
                try {
                    JSONObject jsonObj = new JSONObject(new JSONTokener(sb.toString()));
                    mlmto.setResult(jsonObj.getString("result"));

                    // Unlike in mMemberParser, a missing hasNext is stored as an empty string and
                    // is not left null.
                    mlmto.setHasNext(jsonObj.optString("hasNext"));

                    // If item is missing or is not an array, the transfer object keeps its initial
                    // empty list. Otherwise that list is replaced with the members that parsed.
                    JSONArray itemObject = jsonObj.optJSONArray("item");
                    if (itemObject != null) {
                        ArrayList<MemberListItemEntity> memberItems = new ArrayList<MemberListItemEntity>();

                        for (int i = 0; i < itemObject.length(); i++) {
                            try {
                                // Members rejected by getMemberItem are logged and left out, so
                                // the list can be shorter than the array.
                                memberItems.add(getMemberItem(itemObject.getJSONObject(i)));
                            } catch (OTException e) {
                                LogWrite.e("MemberParser", "mLikeMemberParser OTException " + e.getErrorMsg());
                            }
                        }
                        mlmto.setMemberItems(memberItems);
                    }
                } catch (JSONException e) {
                    mlmto.setResult("0008");
                    LogWrite.e("MemberParser", "mMemberInfoParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                mlmto.setResult("0008");
                LogWrite.e("MemberParser", "mMemberInfoParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                mlmto.setResult("0008");
                LogWrite.e("MemberParser", "mMemberInfoParser IOException " + e.getMessage());
            }
            return mlmto;
        }
    };

    /**
     * Reads only the result code of an update response and returns it as a String rather than a
     * transfer object.
     */
    public static final Parser mMemberInfoUpdateParser = new Parser() {

        @Override
        public Object dataParser(InputStream is) {
            StringBuilder sb = new StringBuilder();
            String result = null;
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(is));

                int c;

                while ((c = in.read()) != -1) {
                    sb.append((char) c);
                }
                LogWrite.d("MemberParser", "mMemberInfoUpdateParser " + sb.toString());

                try {
                    JSONObject jsonObj = new JSONObject(new JSONTokener(sb.toString()));
                    // The returned value is either this server code or "0008" from one of the
                    // catch blocks below.
                    result = jsonObj.getString("result");

                } catch (JSONException e) {
                    result = "0008";
                    LogWrite.e("MemberParser", "mMemberInfoUpdateParser JSONException " + e.getMessage());
                }
            } catch (MalformedURLException e) {
                result = "0008";
                LogWrite.e("MemberParser", "mMemberInfoUpdateParser MalformedURLException " + e.getMessage());
            } catch (IOException e) {
                result = "0008";
                LogWrite.e("MemberParser", "mMemberInfoUpdateParser IOException " + e.getMessage());
            }
            return result;
        }
    };

}
