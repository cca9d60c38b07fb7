/*
 * Lists the two HTTP methods a request builder can pick; GET is the builder's default.
 */
package com.milevo.mobill.net;

public enum HttpMethod {
    GET, POST
}
