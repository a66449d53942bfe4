// Stand-in for Play services' common API (not on these machines): a scope that sign-in options name.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
