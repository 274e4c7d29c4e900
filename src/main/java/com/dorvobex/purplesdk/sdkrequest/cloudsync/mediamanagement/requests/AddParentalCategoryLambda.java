/*
 * Nine-argument function object that records a parental control setting for one item and its
 * category in the cloud. invoke unpacks the content details, category id and name, and the lock
 * and hide flags, and rejects null reference arguments. It puts them in a HashMap body and
 * launches an AddParentalControlCategoryApiCall on the repository's coroutine scope against the
 * parental control endpoint. An AddParentalControlToCloudListener for the same request receives
 * the outcome.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdknums.PSContentType;

import io.nn.neun.AddParentalControlCategoryApiCall;
import io.nn.neun.BuildersKt;
import io.nn.neun.ApiEndpoints;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.Unit;

import java.util.HashMap;

public final class AddParentalCategoryLambda extends Lambda implements Function9 {
    public final PMediaMCloudPlaylistRequest request;

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5,
                         Object p6, Object p7, Object p8, Object p9) {
        String baseUrl = (String) p1;
        String profileId = (String) p2;
        PSContentType contentType = (PSContentType) p3;
        String contentId = (String) p4;
        String contentUrl = (String) p5;
        String categoryId = (String) p6;
        String categoryName = (String) p7;
        // Unboxing means a null p8 or p9 throws NullPointerException on these two lines. The
        // checkNotNull calls below cover only the seven reference arguments.
        boolean lock = (Boolean) p8;
        boolean hide = (Boolean) p9;

        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(contentUrl, "contentUrl");
        Intrinsics.checkNotNullParameter(categoryId, "categoryId");
        Intrinsics.checkNotNullParameter(categoryName, "categoryName");

        // A HashMap gives no fixed key order in the body. The category name is stored under
        // category_title, and lock and hide are stored as boxed Booleans.
        HashMap<String, Object> hMap = new HashMap();
        hMap.put("profile_id", profileId);
        hMap.put("content_type", contentType.getType());
        hMap.put("content_id", contentId);
        hMap.put("content_url", contentUrl);
        hMap.put("category_id", categoryId);
        hMap.put("category_title", categoryName);
        hMap.put("lock", lock);
        hMap.put("hide", hide);

        MediaManagementCloudApiRepository repository = request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.parentalControlUrl(baseUrl);
        AddParentalControlToCloudListener callback = new AddParentalControlToCloudListener(request);
        // Runs the API call on the repository's coroutine scope with default context and start
        BuildersKt.launch(repository.scope, null, null, new AddParentalControlCategoryApiCall(repository, url, hMap, callback, null), 3, null);
        return Unit.INSTANCE;
    }

    /**
     * The arity 9 given to Lambda matches the nine parameters of invoke.
     */
    public AddParentalCategoryLambda(PMediaMCloudPlaylistRequest playlistRequest) {
        super(9);
        this.request = playlistRequest;
    }
}
