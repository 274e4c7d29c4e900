package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One-argument function that receives a token and starts the subtitle search. It passes the token,
 * the subtitle URL, the request and both callbacks to the request's static
 * searchSubtitle$internalAPICall.
 */
public final class SearchSubtitleLambda extends Lambda implements Function1 {
    public final Function1 onError;
    public final Function2 onSuccess;
    public final OpenSubtitlesUrl url;
    public final PMediaMCloudPlaylistRequest request;

    public SearchSubtitleLambda(OpenSubtitlesUrl url, PMediaMCloudPlaylistRequest request, Function1 onError, Function2 onSuccess) {
        super(1);
        this.url = url;
        this.request = request;
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public final Object invoke(Object obj) {
        // The token is cast but not null-checked here, so a null token is passed straight on.
        String token = (String) obj;

        PMediaMCloudPlaylistRequest.searchSubtitle$internalAPICall(this.url, this.request, this.onError, this.onSuccess, token);

        return Unit.INSTANCE;
    }
}
