/*
 * Gives member response parsers a shared base. dataParser, the Parser entry point, hands the
 * stream to the subclass's parser method, and subclasses call getMemberItem to turn each JSON
 * member object into a MemberListItemEntity.
 */
package com.evladex.officetalk.members.parser;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.util.HangulUtil;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.OTException;

import java.io.InputStream;

import org.json.JSONObject;

public abstract class MemberBaseParser implements Parser {

    protected abstract Object parser(InputStream is);

    @Override
    public Object dataParser(InputStream is) {
        return parser(is);
    }

    /**
     * Every field comes from optString, so a missing key becomes an empty string, and a member
     * without buddyType takes the name branch. A buddy type of exactly "res" gives group
     * "buddyaccept"; any other type uses the text of HangulUtil's result for the name. A
     * StringIndexOutOfBoundsException from that call is logged and rethrown as OTException with
     * the name, which the MemberParser loops catch so that only that member is skipped.
     */
    protected MemberListItemEntity getMemberItem(JSONObject itemObject) throws OTException {
        MemberListItemEntity item = new MemberListItemEntity();
        item.setBuddyType(itemObject.optString("buddyType"));
        item.setDepartment(itemObject.optString("departmentName"));
        item.setEmail(itemObject.optString("userEmail"));
        item.setJobTitle(itemObject.optString("jobTitle"));
        item.setName(itemObject.optString("userName"));
        item.setPhoto(itemObject.optString("userImage"));
        item.setUserID(itemObject.optString("userId"));
        item.setUserSeq(itemObject.optString("userSeq"));
        item.setSelfIntro(itemObject.optString("selfIntro"));

        if (item.getBuddyType().equals("res")) {
            item.setGroup("buddyaccept");
        } else {
            try {
                item.setGroup(String.valueOf(HangulUtil.getFamilyNameInitialSound(item.getName())));
            } catch (StringIndexOutOfBoundsException e) {
                LogWrite.e("MemberParser", "getMemberItem StringIndexOutOfBoundsException " + e.getMessage());
                throw new OTException("getFamilyNameInitialSound StringIndexOutOfBoundsException " + item.getName());
            }
        }

        return item;
    }

}
