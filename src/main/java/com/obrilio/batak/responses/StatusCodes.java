/*
 * Int codes for BaseResponse.statusCode: 0 means success and 1 a general error. Codes 2 to 8 name
 * specific room, seat, user and level errors.
 */
package com.obrilio.batak.responses;

public class StatusCodes {
    public static int SUCCESS = 0;
    public static int ERROR = 1;
    public static int ERROR_ROOM_FULL = 2;
    public static int ERROR_ROOM_NOT_FOUND = 3;
    public static int ERROR_ANOTHER_ROOM_TOKEN = 4;
    public static int ERROR_SEAT_FULL = 5;
    public static int ERROR_USER_NOT_FOUND = 6;
    public static int ERROR_USER_ALREADY_JOINED = 7;
    public static int ERROR_USER_NOT_MIN_LEVEL = 8;
}
