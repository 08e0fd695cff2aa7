/*
 * Serializable reply with a list of Room objects plus int counts of rooms and online users.
 */
package com.obrilio.batak.retrofit.responses;

import com.obrilio.batak.model.Room;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAllRoomsResponse implements Serializable {
  public ArrayList<Room> rooms;
  public int roomCount;
  public int onlineUserCount;
}
