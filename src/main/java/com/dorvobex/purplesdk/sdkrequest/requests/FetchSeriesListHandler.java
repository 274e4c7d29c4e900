/*
 * Receives the list of SeriesModel passed back by SeriesLoginCoroutine, to which
 * LoginStreamTypeHandler gives this object as listener, and hands it as is to the request's
 * actors-series listener.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.ArrayList;

public final class FetchSeriesListHandler extends Lambda implements Function1 {
    public final PSFetchDataRequest fetchRequest;

    @Override
    public final Object invoke(Object obj) {
        // The cast checks only that the value is an ArrayList; element types are not checked here.
        ArrayList list = (ArrayList) obj;
        // A null list throws here, so the listener is never called with null.
        Intrinsics.checkNotNullParameter(list, "list");
        Function1<ArrayList<SeriesModel>, Unit> hActorsSeriesListener = fetchRequest.getHActorsSeriesListener();
        if (hActorsSeriesListener != null) {
            hActorsSeriesListener.invoke(list);
        }
        return Unit.INSTANCE;
    }

    public FetchSeriesListHandler(PSFetchDataRequest fetchRequest) {
        super(1);
        this.fetchRequest = fetchRequest;
    }
}
