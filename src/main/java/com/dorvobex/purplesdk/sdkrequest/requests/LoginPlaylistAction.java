/*
 * Finishes an M3U playlist login in one of two ways depending on whether cloud sync is on: with
 * sync it builds a parameter map and hands it to addCloudSyncUserPlaylist with the LoginState;
 * without sync it records the login event and calls the success listener with 1.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import com.dorvobex.purplesdk.sdkcore.PurpleSDK;
import com.dorvobex.purplesdk.sdknums.AddPlaylistType;
import com.dorvobex.purplesdk.sdknums.PSLoginType;

import io.nn.neun.CountlyEvent;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.LoginState;
import kotlin.jvm.functions.Function1;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.Map;

public final class LoginPlaylistAction extends Lambda implements kotlin.jvm.functions.Function0 {
    public final PSLoginRequest loginRequest;
    public final LoginState loginState;

    @Override
    public final Object invoke() {
        if (PurpleSDK.Companion.isCloudSyncOn()) {
            // The map starts with type set to the M3U playlist type and is mutable so the name and
            // URL can be added next.
            Map params = MapsKt.mutableMapOf(TuplesKt.to("type", AddPlaylistType.M3U.getType()));
            // String.valueOf turns a null playlist name or URL into the text "null" instead of
            // leaving the entry out.
            params.put("playlist_name", String.valueOf(loginRequest.getPsData().playlistData.getPlaylistName()));
            params.put("m3u_url", String.valueOf(loginRequest.getPsData().playlistData.getDomainUrl()));
            loginRequest.addCloudSyncUserPlaylist(params, loginState);
        } else {
            // Record the login event, then report success
            CountlyEvent psCountlyEvent = loginRequest.getPsCountlyEvent();
            PSLoginType loginType = loginState.loginType;
            // A missing login type is recorded as null rather than throwing.
            psCountlyEvent.record(loginType != null ? loginType.name() : null);
            Function1 hSuccessListener = loginRequest.hSuccessListener;
            if (hSuccessListener != null) {
                hSuccessListener.invoke(1);
            }
        }
        return Unit.INSTANCE;
    }

    public LoginPlaylistAction(PSLoginRequest loginRequest, LoginState loginState) {
        super(0);
        this.loginRequest = loginRequest;
        this.loginState = loginState;
    }
}
