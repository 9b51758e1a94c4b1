package com.evladex.officetalk.util;

/**
 * A checked exception of the app carrying an error message.
 */
public class OTException extends Exception
{
    public OTException(String msg)
    {
        super(msg);
    }

    public String getErrorMsg()
    {
        return getMessage();
    }
}
