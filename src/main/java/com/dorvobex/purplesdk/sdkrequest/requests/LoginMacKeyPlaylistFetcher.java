/*
 * Posts a MAC id and MAC key as a multipart form to the URL stored in the login data's macData,
 * and routes the response to MacKeyPlaylistCallback together with the request and its LoginState.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.LoginState;
import okhttp3.MultipartBody;
import io.nn.neun.SdkRepository;
import kotlin.Unit;

public final class LoginMacKeyPlaylistFetcher extends Lambda implements Function2 {
    public final PSLoginRequest loginRequest;
    public final LoginState loginState;

    public LoginMacKeyPlaylistFetcher(PSLoginRequest loginRequest, LoginState loginState) {
        super(2);
        this.loginRequest = loginRequest;
        this.loginState = loginState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the MAC id and the second the MAC key; swapping them sends each
        // value under the other form field.
        String macId = (String) obj;
        String macKey = (String) obj2;
        Intrinsics.checkNotNullParameter(macId, "macId");
        Intrinsics.checkNotNullParameter(macKey, "macKey");
        SdkRepository psApiRepository = this.loginRequest.getPsApiRepository();
        // The target URL comes from getMackey() on the stored MAC data, not from the macKey
        // argument, which only fills the mac_key form field.
        String portalUrl = this.loginRequest.getPsData().macData.getMackey();
        // These repeat the null checks above and change nothing once those have passed.
        Intrinsics.checkNotNullParameter(macId, "macId");
        Intrinsics.checkNotNullParameter(macKey, "macKey");
        // Posts the MAC credentials as a form body
        psApiRepository.sendPost(portalUrl, new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("mac_id", macId).addFormDataPart("mac_key", macKey).build(), null, new MacKeyPlaylistCallback(this.loginRequest, this.loginState));
        return Unit.INSTANCE;
    }
}
