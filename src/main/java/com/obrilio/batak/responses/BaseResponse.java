/*
 * Fields shared by server replies: an int status code whose values StatusCodes names, and the room
 * token.
 */
package com.obrilio.batak.responses;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public int statusCode;
    public String roomToken;
}
