/*
 * Retrofit endpoint: setLogStatus POSTs a SetLogStatusRequest body to the relative path
 * setLogStatus and yields a SetLogStatusResponse.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.retrofit.requests.SetLogStatusRequest;
import com.obrilio.batak.retrofit.responses.SetLogStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SetLogStatusService {
    @POST("setLogStatus")
    Call<SetLogStatusResponse> setLogStatus(@Body SetLogStatusRequest request);
}
