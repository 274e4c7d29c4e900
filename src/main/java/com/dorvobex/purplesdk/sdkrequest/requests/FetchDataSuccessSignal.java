package com.dorvobex.purplesdk.sdkrequest.requests;

import io.nn.neun.LambdaBase;
import io.nn.neun.Listener;
import io.nn.neun.Unit;

public final class FetchDataSuccessSignal extends LambdaBase implements io.nn.neun.ErrorCallback {
    public final PSFetchDataRequest fetchRequest;

    @Override // io.nn.neun.ErrorCallback
    public final Object invoke() {
        Listener<Integer, Unit> hSuccessListener = fetchRequest.getHSuccessListener();
        if (hSuccessListener != null) {
            hSuccessListener.invoke(3);
        }
        return Unit.INSTANCE;
    }

    public FetchDataSuccessSignal(PSFetchDataRequest pSFetchDataRequest) {
        super(0);
        this.fetchRequest = pSFetchDataRequest;
    }
}
