/*
 * Handles the result of an OMDB search made for a subtitle query, choosing a path by whether the
 * model has an IMDb id. Without one, it asks PScrapper to find or upload the movie or episode and
 * passes SearchSubtitleLambda or SearchSubtitleTask as the callback, carrying the same URL,
 * request and listeners. With an id, it starts the subtitle search at once through
 * searchSubtitle$internalAPICall. It then gives PScrapper the search model as JSON, with a no-op
 * callback. Stream types other than VOD and SERIES get no scrapper call.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import android.app.Activity;

import com.google.gson.Gson;
import com.dorvobex.imdbscrapper.PScrapper;
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl;
import com.dorvobex.purplesdk.sdkmodels.SearchOMDBModel;
import com.dorvobex.purplesdk.sdknums.PSStreamType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class OmdbSearchHandler extends Lambda implements Function1 {
    public final OpenSubtitlesUrl openSubtitlesUrl;
    public final Activity activity;
    public final PMediaMCloudPlaylistRequest request;
    /**
     * The failure and success listeners come from the caller and are passed on, not invoked here.
     */
    public final Function1 hFailListener;
    public final Function2 successListener;

    public OmdbSearchHandler(OpenSubtitlesUrl openSubtitlesUrl, Activity activity, PMediaMCloudPlaylistRequest request, Function1 hFailListener, Function2 successListener) {
        super(1);
        this.openSubtitlesUrl = openSubtitlesUrl;
        this.activity = activity;
        this.request = request;
        this.hFailListener = hFailListener;
        this.successListener = successListener;
    }

    public Object invoke(Object o) {
        SearchOMDBModel searchModel = (SearchOMDBModel) o;
        Intrinsics.checkNotNullParameter(searchModel, "searchModel");
        // In this branch, the subtitle search is not started directly; it is left to the scrapper
        // callback objects.
        if (searchModel.getImdbID() == null) {
            if (openSubtitlesUrl.getStreamType() == PSStreamType.VOD) {
                // String.valueOf turns a null query into the text "null" instead of throwing.
                PScrapper.INSTANCE.findOrUploadMovie(String.valueOf(openSubtitlesUrl.getQuery()), true, null,
                        new SearchSubtitleLambda(openSubtitlesUrl, request, hFailListener, successListener));
            }else if (openSubtitlesUrl.getStreamType() == PSStreamType.SERIES) {
                // Season and episode are sent as strings, so a null season becomes "null" as well.
                // The title and the model JSON are null here.
                PScrapper.INSTANCE.findOrUploadEpisode(activity, String.valueOf(openSubtitlesUrl.getQuery()), null, String.valueOf(openSubtitlesUrl.getSeason()), String.valueOf(openSubtitlesUrl.getEpisode()), true, null,
                        new SearchSubtitleTask(openSubtitlesUrl, request, hFailListener, successListener));
            }
        } else {
            // The subtitle search starts before the scrapper call below and does not depend on it.
            PMediaMCloudPlaylistRequest.searchSubtitle$internalAPICall(openSubtitlesUrl, request,
                    hFailListener, successListener, searchModel.getImdbID());

            if (openSubtitlesUrl.getStreamType() == PSStreamType.VOD) {
                // The whole search model is serialised with a new Gson instance. The scrapper's
                // String reply is dropped by the shared no-op callback.
                PScrapper.INSTANCE.findOrUploadMovie(String.valueOf(openSubtitlesUrl.getQuery()), true, new Gson().toJson(searchModel), NoOpMovieCallback.hInstance);
            }else if (openSubtitlesUrl.getStreamType() == PSStreamType.SERIES) {
                // The episode call also passes the OMDB title. String.valueOf turns a missing
                // title into "null".
                PScrapper.INSTANCE.findOrUploadEpisode(activity, String.valueOf(openSubtitlesUrl.getQuery()), String.valueOf(searchModel.getTitle()),
                        String.valueOf(openSubtitlesUrl.getSeason()), String.valueOf(openSubtitlesUrl.getEpisode()), true, new Gson().toJson(searchModel), NoOpEpisodeCallback.hInstance);
            }
        }

        return Unit.INSTANCE;
    }
}
