package com.milevo.mobill.api.model;

/**
 * A row of the active-search table (app id, user id, active flag); the DAO reads and writes its
 * columns directly, so the row object carries nothing.
 */
public class ActiveSearchUnconsume {
}
