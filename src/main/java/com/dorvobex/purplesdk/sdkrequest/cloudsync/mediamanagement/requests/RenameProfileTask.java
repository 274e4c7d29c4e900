/*
 * Renames a cloud profile. It sends the profile id and the new name as profile_id and profile_name
 * to a rename URL built from the base URL alone. The call runs as a RenameProfileApiCall launched
 * on the repository's scope, and its result goes to a RenameProfileCallback tied to the login
 * request.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.RenameProfileApiCall;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class RenameProfileTask extends Lambda implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public RenameProfileTask(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        String profileName = (String) third;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        // The profile id travels in the parameter map here, whereas the PIN change builds it into
        // the URL.
        Map params = MapsKt.mapOf(new Pair[]{TuplesKt.to("profile_id", profileId), TuplesKt.to("profile_name", profileName)});
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.renameProfileUrl(baseUrl);
        PMediaMCloudLoginRequest.RenameProfileCallback callback = this.request.new RenameProfileCallback(this.request);
        BuildersKt.launch(repository.scope, null, null, new RenameProfileApiCall(repository, url, params, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
