// Stand-in for Play services base (com.google.android.gms.common.api.Api): a token naming an API.
package com.google.android.gms.common.api;

public final class Api<O> {
}
