/*
 * Reply that adds a message string, read-only through its getter, to the base fields.
 */
package com.obrilio.batak.responses;

public class ErrorResponse extends BaseResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
