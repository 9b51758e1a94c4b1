package com.evladex.officetalk.server.base;

/**
 * Base of the server error code sets (see ChatErrorMsg).
 */
public class ErrorMsg {
}
