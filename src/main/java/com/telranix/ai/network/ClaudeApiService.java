package com.telranix.ai.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** The Anthropic Messages API; the path is relative to a base URL ending in '/'. */
public interface ClaudeApiService {
    @POST("v1/messages")
    Call<ClaudeResponse> createMessage(@Header("x-api-key") String apiKey,
                                       @Header("anthropic-version") String version,
                                       @Body ClaudeRequest request);
}
