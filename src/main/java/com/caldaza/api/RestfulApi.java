package com.caldaza.api;

import com.caldaza.component.GameConfigManager;
import com.caldaza.model.ForceLogoutResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** The game server's API, at the base URL in the SDK settings. */
public class RestfulApi {

    interface Service {
        @GET("api/check-force-logout")
        Call<ForceLogoutResponse> checkForceLogout();
    }

    private static RestfulApi instance;

    private final Service service;

    private RestfulApi(String baseUrl) {
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    public static synchronized RestfulApi getInstance() {
        if (instance == null) {
            instance = new RestfulApi(GameConfigManager.getInstance().getGameConfig().getBaseUrl());
        }
        return instance;
    }

    /** Drops the instance, so that the next {@link #getInstance()} reads the settings afresh. */
    public static synchronized void removeInstance() {
        instance = null;
    }

    public Call<ForceLogoutResponse> getCheckForceLogout() {
        return service.checkForceLogout();
    }
}
