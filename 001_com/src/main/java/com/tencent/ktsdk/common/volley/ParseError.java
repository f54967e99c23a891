package com.tencent.ktsdk.common.volley;

/**
 * The answer could not be parsed.
 */
public class ParseError extends VolleyError {
    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
