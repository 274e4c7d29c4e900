package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.collections.MapsKt;
import io.nn.neun.MNRequestParams;
import io.nn.neun.DefaultProfileApiCall;
import io.nn.neun.ApiEndpoints;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function2;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Two-argument function that asks the server to create a default profile for a playlist. It takes
 * a base URL and a playlist id, and builds parameters from the id and, if present, the device id
 * in MNRequestParams. It launches DefaultProfileApiCall on the repository's scope, and a
 * CreateDefaultProfileCallback on the owning login request gets the result. invoke returns Unit
 * without waiting.
 */
public final class PlaylistParamsLambda extends Lambda implements Function2 {
    public final MNRequestParams config;
    public final PMediaMCloudLoginRequest request;

    public PlaylistParamsLambda(PMediaMCloudLoginRequest request, MNRequestParams config) {
        super(2);
        this.config = config;
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String playlistId = (String) obj2;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(playlistId, "playlistId");

        // The map is mutable so that deviceId can be added below. mutableMapOf keeps insertion
        // order, so playlist_id comes first.
        Map<String, Object> params = MapsKt.mutableMapOf(TuplesKt.to("playlist_id", playlistId));
        String deviceId = this.config.m_deviceId;
        // deviceId is added only when it is set. For example, playlistId "p7" with no device id
        // gives {playlist_id=p7}, and with device id "d2" it gives {playlist_id=p7, deviceId=d2}.
        if (deviceId != null) {
            params.put("deviceId", deviceId);
        }
        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.defaultProfileUrl(baseUrl);
        PMediaMCloudLoginRequest.CreateDefaultProfileCallback listener = this.request.new CreateDefaultProfileCallback(this.request);

        // Throws NullPointerException when the repository getter returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(listener, "callback");
        BuildersKt.launch(repository.scope, null, null, new DefaultProfileApiCall(repository, url, params, listener, null), 3, null);
        return Unit.INSTANCE;
    }
}
