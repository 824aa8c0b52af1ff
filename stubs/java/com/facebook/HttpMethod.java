/* Stand-in for the Facebook SDK: the method of a Graph API request. */
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK also has POST and DELETE.
     */
    GET
}
