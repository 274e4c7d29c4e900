/*
 * Starts loading content after a OneStream login, choosing the coroutine from the stream type
 * stored in the LoginState. VOD launches VodLoginCoroutine with a VodLoginListener, and series
 * launches SeriesLoginCoroutine with a FetchSeriesListHandler. Both run on the AppSession's scope
 * and receive the login type and the stored response string. Other login types or stream types
 * launch nothing.
 */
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

public final class LoginStreamTypeHandler extends Lambda implements Function2 {
    public final LoginState loginState;
    public final PSFetchDataRequest fetchRequest;
    /**
     * Response text captured at construction and passed unchanged to whichever coroutine is
     * launched.
     */
    public final String response;

    public LoginStreamTypeHandler(LoginState loginState, PSFetchDataRequest fetchRequest, String response) {
        super(2);
        this.loginState = loginState;
        this.fetchRequest = fetchRequest;
        this.response = response;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PSLoginType loginType = (PSLoginType) obj;
        PSStreamType requestedStreamType = (PSStreamType) obj2;
        Intrinsics.checkNotNullParameter(loginType, "loginType");
        // The streamType argument is only null-checked; the branch below uses the stream type held
        // on the LoginState instead.
        Intrinsics.checkNotNullParameter(requestedStreamType, "streamType");
        if (loginType == PSLoginType.ONESTREAM) {
            PSStreamType streamType = this.loginState.streamType;
            if (streamType == PSStreamType.VOD) {
                AppSession psAuthData = this.fetchRequest.getPsAuthData();
                String response = this.response;
                VodLoginListener vodLoginListener = new VodLoginListener(this.fetchRequest);
                // getClass makes a null AppSession throw here, and the checks below reject null
                // values before anything is launched.
                psAuthData.getClass();
                Intrinsics.checkNotNullParameter(loginType, "psLoginType");
                Intrinsics.checkNotNullParameter(response, "res");
                Intrinsics.checkNotNullParameter(vodLoginListener, "listener");
                // The two nulls with 3 leave launch's context and start mode at their defaults;
                // results come back later through the VodLoginListener, not as a return value.
                BuildersKt.launch(psAuthData.scope, null, null, new VodLoginCoroutine(psAuthData, loginType, response, vodLoginListener, null), 3, null);
            } else if (streamType == PSStreamType.SERIES) {
                AppSession psAuthData = this.fetchRequest.getPsAuthData();
                String response = this.response;
                FetchSeriesListHandler fetchSeriesListHandler = new FetchSeriesListHandler(this.fetchRequest);
                psAuthData.getClass();
                Intrinsics.checkNotNullParameter(loginType, "psLoginType");
                Intrinsics.checkNotNullParameter(response, "res");
                Intrinsics.checkNotNullParameter(fetchSeriesListHandler, "listener");
                // The series list arrives later through FetchSeriesListHandler, which passes it to
                // the request's actors-series listener.
                BuildersKt.launch(psAuthData.scope, null, null, new SeriesLoginCoroutine(psAuthData, loginType, response, fetchSeriesListHandler, null), 3, null);
            }
        }
        return Unit.INSTANCE;
    }
}
