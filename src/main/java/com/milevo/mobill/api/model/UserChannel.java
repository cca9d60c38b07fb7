package com.milevo.mobill.api.model;

/**
 * The channel a user key belongs to; the servers know the game platform's users as "GF".
 */
public enum UserChannel {
    /**
     * The servers know this channel as "GF", so keep the name as it is.
     */
    GF
}
