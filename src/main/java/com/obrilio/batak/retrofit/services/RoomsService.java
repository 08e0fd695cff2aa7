/*
 * Both calls are POSTs with a request body sent to a path relative to the Retrofit base URL.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.responses.BaseResponse;
import com.obrilio.batak.retrofit.requests.CreateRoomRequest;
import com.obrilio.batak.retrofit.requests.GetAllRoomsRequest;
import com.obrilio.batak.retrofit.responses.GetAllRoomsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The online rooms list and room creation, used by RoomsActivity.
 */
public interface RoomsService {
    @POST("rooms")
    Call<GetAllRoomsResponse> getAllRooms(@Body GetAllRoomsRequest request);

    /**
     * Typed as BaseResponse, so only BaseResponse's fields are read from the reply to a creation.
     */
    @POST("rooms/create")
    Call<BaseResponse> createRoom(@Body CreateRoomRequest request);
}
