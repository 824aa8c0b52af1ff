/* Stand-in for the Parse SDK: the outcome of a logout (see ParseUser). */
package com.parse;

public interface LogOutCallback {
    void done(ParseException e);
}
