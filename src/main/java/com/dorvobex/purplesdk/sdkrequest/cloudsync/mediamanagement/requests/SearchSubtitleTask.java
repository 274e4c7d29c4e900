/*
 * One-argument callback that receives a response string. It passes that string to the request's
 * static searchSubtitle$internalAPICall, together with the subtitle URL, the playlist request and
 * the caller's success and error handlers captured at construction.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SearchSubtitleTask extends Lambda implements Function1 {
    public final Function1 onError;
    public final Function2 onSuccess;
    public final OpenSubtitlesUrl url;
    public final PMediaMCloudPlaylistRequest request;

    public SearchSubtitleTask(OpenSubtitlesUrl url, PMediaMCloudPlaylistRequest request, Function1 onError, Function2 onSuccess) {
        super(1);
        this.url = url;
        this.request = request;
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument is cast to String, so a value of another type throws ClassCastException,
        // while null passes through unchanged.
        String response = (String) value;
        PMediaMCloudPlaylistRequest.searchSubtitle$internalAPICall(this.url, this.request, this.onError, this.onSuccess, response);
        return Unit.INSTANCE;
    }
}
