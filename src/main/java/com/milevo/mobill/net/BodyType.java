package com.milevo.mobill.net;

/**
 * How a request's parameters are sent: form-encoded, or as one JSON object.
 */
enum BodyType {
    /**
     * JSONRequestRunner picks JSON only when the builder enables a JSON body.
     */
    NORMAL, JSON
}
