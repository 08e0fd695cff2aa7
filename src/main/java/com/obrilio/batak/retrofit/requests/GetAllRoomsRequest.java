/*
 * Request body with a room version string, a user id and an int minimum level.
 */
package com.obrilio.batak.retrofit.requests;

public class GetAllRoomsRequest {
  public String roomVersion;
  public String userId;
  public int minLevel;
}
