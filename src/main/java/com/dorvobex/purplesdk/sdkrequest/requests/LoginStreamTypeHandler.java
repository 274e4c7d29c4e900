package com.dorvobex.purplesdk.sdkrequest.requests;

import com.dorvobex.purplesdk.sdknums.PSLoginType;
import com.dorvobex.purplesdk.sdknums.PSStreamType;

import io.nn.neun.AppSession;
import kotlin.jvm.functions.Function2;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.LoginState;
import io.nn.neun.SeriesLoginCoroutine;
import kotlin.Unit;
import io.nn.neun.VodLoginCoroutine;

/**
 * Parses a login response into VOD or series data, but only for ONESTREAM logins.
 */
public final class LoginStreamTypeHandler extends Lambda implements Function2 {
    public final LoginState loginState;
    public final PSFetchDataRequest fetchRequest;
    public final String response;

    public LoginStreamTypeHandler(LoginState loginState, PSFetchDataRequest pSFetchDataRequest, String str) {
        super(2);
        this.loginState = loginState;
        this.fetchRequest = pSFetchDataRequest;
        this.response = str;
    }

    @Override // io.nn.neun.BiListener
    public final Object invoke(Object obj, Object obj2) {
        PSLoginType pSLoginType = (PSLoginType) obj;
        PSStreamType pSStreamType = (PSStreamType) obj2;
        Intrinsics.checkNotNullParameter(pSLoginType, "loginType");
        Intrinsics.checkNotNullParameter(pSStreamType, "streamType");
        // Any other login type returns without calling a listener.
        if (pSLoginType == PSLoginType.ONESTREAM) {
            // The branch is chosen from loginState.streamType.
            PSStreamType streamType = this.loginState.streamType;
            // Stream types other than VOD and SERIES do nothing, so no listener is called for
            // them.
            if (streamType == PSStreamType.VOD) {
                AppSession psAuthData = this.fetchRequest.getPsAuthData();
                String str = this.response;
                VodLoginListener vodLoginListener = new VodLoginListener(this.fetchRequest);
                // getClass() throws NullPointerException here if the auth session is null, before
                // the launch.
                psAuthData.getClass();
                Intrinsics.checkNotNullParameter(pSLoginType, "psLoginType");
                Intrinsics.checkNotNullParameter(str, "res");
                Intrinsics.checkNotNullParameter(vodLoginListener, "listener");
                // The parse runs asynchronously in the session's scope, so this method returns
                // before the listener runs. Mask 3 leaves context and start at their launch
                // defaults.
                BuildersKt.launch(psAuthData.scope, null, null, new VodLoginCoroutine(psAuthData, pSLoginType, str, vodLoginListener, null), 3, null);
            } else if (streamType == PSStreamType.SERIES) {
                AppSession psAuthData2 = this.fetchRequest.getPsAuthData();
                String str2 = this.response;
                FetchSeriesListHandler fetchSeriesListHandler = new FetchSeriesListHandler(this.fetchRequest);
                psAuthData2.getClass();
                Intrinsics.checkNotNullParameter(pSLoginType, "psLoginType");
                Intrinsics.checkNotNullParameter(str2, "res");
                Intrinsics.checkNotNullParameter(fetchSeriesListHandler, "listener");
                // Series results reach the actors-series listener through FetchSeriesListHandler.
                BuildersKt.launch(psAuthData2.scope, null, null, new SeriesLoginCoroutine(psAuthData2, pSLoginType, str2, fetchSeriesListHandler, null), 3, null);
            }
        }
        return Unit.INSTANCE;
    }
}
