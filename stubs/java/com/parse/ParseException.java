/* Stand-in for the Parse SDK: a failed request, with Parse's error code in its message. */
package com.parse;

public class ParseException extends Exception {
    public static final int INTERNAL_SERVER_ERROR = 1;

    public ParseException(int code, String message) {
        // Unlike the Parse SDK's ParseException, which keeps the code apart for getCode() and the
        // message alone, this stub puts the code in front of the message.
        super(code + " " + message);
    }
}
