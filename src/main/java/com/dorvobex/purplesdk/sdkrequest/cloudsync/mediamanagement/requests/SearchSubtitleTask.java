package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl;

import io.nn.neun.cx5;
import io.nn.neun.db4;
import io.nn.neun.h7c;
import io.nn.neun.tb4;

public final class SearchSubtitleTask extends cx5 implements db4 {
    public final db4 $callback;
    public final tb4 $listener;
    public final OpenSubtitlesUrl $url;
    public final PMediaMCloudPlaylistRequest request;

    public SearchSubtitleTask(OpenSubtitlesUrl url, PMediaMCloudPlaylistRequest request, db4 callback, tb4 listener) {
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
        return h7c.a;
    }
}
