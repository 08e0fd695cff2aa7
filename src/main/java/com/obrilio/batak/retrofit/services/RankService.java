/*
 * Retrofit endpoint: a GET to users/rank, with userId as a query parameter, answered by
 * GetUsersRankListResponse.
 */
package com.obrilio.batak.retrofit.services;

import com.obrilio.batak.retrofit.responses.GetUsersRankListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RankService {
    @GET("users/rank")
    Call<GetUsersRankListResponse> getUsersRankList(@Query("userId") String userId);
}
