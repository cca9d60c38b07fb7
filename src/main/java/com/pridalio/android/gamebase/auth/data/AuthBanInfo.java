package com.pridalio.android.gamebase.auth.data;

/**
 * The ban information under its former name.
 *
 * @deprecated Use {@link BanInfo}.
 */
@Deprecated
public class AuthBanInfo extends BanInfo {
}
