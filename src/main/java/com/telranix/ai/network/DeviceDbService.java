package com.telranix.ai.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The device spec database; a null parameter is left out of the query. */
public interface DeviceDbService {
    @GET("v1/device/lookup")
    Call<DeviceDbResponse> lookup(@Query("manufacturer") String manufacturer,
                                  @Query("model") String model,
                                  @Query("product") String product,
                                  @Query("soc") String soc);
}
