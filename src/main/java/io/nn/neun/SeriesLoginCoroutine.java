/*
 * Runs as a coroutine body. invoke builds a fresh copy through create and calls invokeSuspend,
 * which parses res, maps each entry with ModelMapper for the login type and posts the list to
 * listener on the main thread. The list is posted even when parsing fails.
 */
package io.nn.neun;

import com.dorvobex.purplesdk.dummy_models.SeriesModelDummy;
import com.dorvobex.purplesdk.sdkcore.LaunchOnMainKt;
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel;
import com.dorvobex.purplesdk.sdknums.PSLoginType;
import com.dorvobex.purplesdk.sdkrequest.requests.InvokeSuspendAction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine block that reads a 1-Stream content answer ({"content": [series...]}) into SeriesModels
 * and hands the list to the listener on the main thread. A reply without content gives an empty
 * list.
 */
public final class SeriesLoginCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AppSession appSession;
    public final PSLoginType psLoginType;
    public final String res;
    public final Function1 listener;

    public SeriesLoginCoroutine(AppSession appSession, PSLoginType psLoginType, String res, Function1 listener, Continuation continuation) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, continuation);
        this.appSession = appSession;
        this.psLoginType = psLoginType;
        this.res = res;
        this.listener = listener;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets its own instance holding the same captured values.
        return new SeriesLoginCoroutine(appSession, psLoginType, res, listener, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SeriesLoginCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure rather than a value.
        ResultKt.throwOnFailure(obj);
        ArrayList<SeriesModel> list = new ArrayList<>();
        try {
            // optJSONArray gives null when content is missing or not an array, which leaves the
            // list empty.
            JSONArray content = new JSONObject(res).optJSONArray("content");
            if (content != null) {
                // Jackson reads all entries into SeriesModelDummy objects first, and each is then
                // turned into a SeriesModel for psLoginType.
                for (SeriesModelDummy series : new ObjectMapper().readValue(content.toString(), SeriesModelDummy[].class)) {
                    list.add(ModelMapper.toSeriesModel(series, psLoginType));
                }
            }
        } catch (Exception e) {
            // Failures are only printed: bad JSON leaves the list empty, and a mapping error
            // midway leaves the rows mapped before it.
            e.printStackTrace();
        }
        LaunchOnMainKt.launchOnMainBlock(new InvokeSuspendAction(() -> {
            listener.invoke(list);
            return Unit.INSTANCE;
        }, null));
        return Unit.INSTANCE;
    }
}
