package com.evladex.officetalk.util;

/**
 * The message a PlaymateHandler receives: a code, a payload and an optional text.
 */
public class PlaymateMessage
{
    public int what;
    public Object obj;
    public String talk;
}
