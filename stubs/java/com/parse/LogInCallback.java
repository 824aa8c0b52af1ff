/* Stand-in for the Parse SDK: the outcome of a login (see ParseAnonymousUtils). */
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
