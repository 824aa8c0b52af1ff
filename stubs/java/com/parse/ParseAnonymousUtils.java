/*
 * Stand-in for the Parse SDK: anonymous login. The stand-in server makes a new user with a random
 * object id (10 characters), user name (25 characters) and session token ("r:" and 32 hex digits)
 * and logs it in; when Parse was not initialized with an application id, the login fails with
 * ParseException 1 (internal server error).
 */
package com.parse;

import java.security.SecureRandom;

public final class ParseAnonymousUtils {
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private ParseAnonymousUtils() {}

    public static void logIn(LogInCallback callback) {
        if (!Parse.knowsApp()) {
            Parse.later(() -> callback.done(null, Parse.unknownApp()));
            return;
        }
        ParseUser user = new ParseUser(random(ALNUM, 10), random(ALNUM, 25), "r:" + random("0123456789abcdef", 32));
        ParseUser.logIn(user);
        Parse.later(() -> callback.done(user, null));
    }

    private static String random(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }
}
