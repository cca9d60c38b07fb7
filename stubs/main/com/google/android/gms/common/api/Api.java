/* Stand-in for a Google Play services API (Api), a sign-in service that is not rebuilt: only its type, which
 * GoogleApiClient.Builder.addApi takes with the API's options. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
