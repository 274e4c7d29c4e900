/*
 * Shared one-argument callback that accepts a String response from a movie lookup, discards it and
 * returns Unit.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class NoOpMovieCallback extends Lambda implements Function1 {
    public static final NoOpMovieCallback hInstance = new NoOpMovieCallback();

    public NoOpMovieCallback() {
        super(1);
    }

    public Object invoke(Object o) {
        // The cast still throws ClassCastException if a non-String value arrives.
        String response = (String) o;
        return Unit.INSTANCE;
    }
}
