/*
 * Request body with the room token, the owning User, the maximum user count and a string-to-string
 * map of room properties.
 */
package com.obrilio.batak.retrofit.requests;

import com.obrilio.batak.model.User;

import java.util.HashMap;

public class CreateRoomRequest {
  public String roomToken;
  public User ownerUser;
  public int maxUserCount;
  public HashMap<String, String> properties;
}
