package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SearchSubtitleTask extends Lambda implements Function1 {
    public final Function1 $callback;
    public final Function2 $listener;
    public final OpenSubtitlesUrl $url;
    public final PMediaMCloudPlaylistRequest request;

    public SearchSubtitleTask(OpenSubtitlesUrl url, PMediaMCloudPlaylistRequest request, Function1 callback, Function2 listener) {
        super(1);
        this.$url = url;
        this.request = request;
        this.$callback = callback;
        this.$listener = listener;
    }

    @Override
    public final Object invoke(Object value) {
        String response = (String) value;
        PMediaMCloudPlaylistRequest.searchSubtitle$internalAPICall(this.$url, this.request, this.$callback, this.$listener, response);
        return Unit.INSTANCE;
    }
}
