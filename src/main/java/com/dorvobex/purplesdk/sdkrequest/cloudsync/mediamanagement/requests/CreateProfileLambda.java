/*
 * Six-argument function object that creates a profile through the cloud API. invoke casts and
 * null-checks the playlist id, profile name, pin, profile image and parental pin, and puts them in
 * a mutable body. It adds the device id from the config when one is present. It then launches a
 * CreateProfileApiCall on the repository's coroutine scope against the profiles endpoint, with the
 * login request's CreateProfileCallback receiving the result. invoke returns Unit before the call
 * completes.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.BuildersKt;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.CreateProfileApiCall;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.MapsKt;
import io.nn.neun.MediaManagementCloudApiRepository;
import io.nn.neun.MNRequestParams;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.Map;

public final class CreateProfileLambda extends Lambda implements Function6 {
    public final MNRequestParams config;
    /**
     * Unlike the other lambdas here, this one works for a PMediaMCloudLoginRequest, not a playlist
     * request.
     */
    public final PMediaMCloudLoginRequest request;

    public CreateProfileLambda(PMediaMCloudLoginRequest request, MNRequestParams config) {
        super(6);
        this.config = config;
        this.request = request;
    }

    public Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        String baseUrl = (String) p1;
        String playlistId = (String) p2;
        String profileName = (String) p3;
        String pin = (String) p4;
        String profileImage = (String) p5;
        String parentalPin = (String) p6;

        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(playlistId, "playlistId");
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        Intrinsics.checkNotNullParameter(pin, "pin");
        Intrinsics.checkNotNullParameter(profileImage, "profileImage");
        Intrinsics.checkNotNullParameter(parentalPin, "parentalPin");

        // The map is mutable because the optional device id may be added after it is built.
        Map<String, Object> hMap = MapsKt.mutableMapOf(TuplesKt.to("playlist_id", playlistId),
                TuplesKt.to("profile_name", profileName),
                TuplesKt.to("pin", pin),
                TuplesKt.to("profile_image", profileImage),
                TuplesKt.to("parental_pin", parentalPin));

        // A null device id leaves the deviceId key out of the body entirely, rather than sending a
        // null value.
        String deviceId = config.m_deviceId;
        if (deviceId != null) {
            hMap.put("deviceId", deviceId);
        }

        MediaManagementCloudApiRepository repository = request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.profilesUrl(baseUrl);
        // CreateProfileCallback is an inner class of the login request, so it is created through
        // request.new and also gets the request as an argument.
        PMediaMCloudLoginRequest.CreateProfileCallback callback = request.new CreateProfileCallback(request);
        // Runs the API call on the repository's coroutine scope with default context and start
        BuildersKt.launch(repository.scope, null, null, new CreateProfileApiCall(repository, url, hMap, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
