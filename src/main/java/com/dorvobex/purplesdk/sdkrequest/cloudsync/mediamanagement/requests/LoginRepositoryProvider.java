package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiRepository;
import io.nn.neun.ab4;
import io.nn.neun.cx5;
import io.nn.neun.hn9;
import io.nn.neun.kv5;
import io.nn.neun.wu5;

public final class LoginRepositoryProvider extends cx5 implements ab4 {
    public final PMediaMCloudLoginRequest request;

    public LoginRepositoryProvider(PMediaMCloudLoginRequest request) {
        super(0);
        this.request = request;
    }

    // Resolves the repository from the component's own scope, else from the root scope
    @Override
    public final Object invoke() {
        wu5 component = request;
        return (ApiRepository) ((component instanceof kv5) ? ((kv5) component).c().o(hn9.d(ApiRepository.class), null, null) : component.getKoin().I().h().o(hn9.d(ApiRepository.class), null, null));
    }
}
