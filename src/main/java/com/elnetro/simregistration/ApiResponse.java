package com.elnetro.simregistration;

import org.json.JSONObject;

/** Callbacks of an ApiRequest, run on the main thread. */
public interface ApiResponse {
    void HandleResponse(int code, JSONObject response);

    void ErrorResponse(int code, String errorMessage);
}
