package com.evladex.officetalk.members.to;

/**
 * Result plus the profile of one member. info stays null until set.
 */
public class MemberInfoTO {

    private String result;
    private IndividualEntity info;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public IndividualEntity getInfo() {
        return info;
    }

    public void setInfo(IndividualEntity info) {
        this.info = info;
    }
}
