/*
 * Pairs an error code string with an untyped payload object. Callers must cast getObject to
 * whatever type the producer stored.
 */
package com.evladex.officetalk.muc.to;

public class FaultTO {
    private String mCode;
    private Object mObject;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }


    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        this.mObject = object;
    }
}
