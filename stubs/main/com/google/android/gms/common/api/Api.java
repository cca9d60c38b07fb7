/* Stand-in for a Google Play services API name (Api), a sign-in service that is not rebuilt. */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
