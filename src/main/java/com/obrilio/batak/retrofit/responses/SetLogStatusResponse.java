package com.obrilio.batak.retrofit.responses;

import com.obrilio.batak.responses.BaseResponse;

/**
 * Carries only the inherited statusCode and roomToken.
 */
public class SetLogStatusResponse extends BaseResponse {
  // No need other data in response
}
