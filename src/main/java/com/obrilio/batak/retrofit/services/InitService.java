/*
 * Retrofit endpoint: init POSTs an InitRequest body to the relative path init and yields a Call of
 * InitResponse.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.retrofit.requests.InitRequest;
import com.obrilio.batak.retrofit.responses.InitResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InitService {
    @POST("init")
    Call<InitResponse> init(@Body InitRequest request);
}
