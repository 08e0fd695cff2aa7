/*
 * Reply holding a Room and a MessageData list, with the same layout as GetRoomResponse. The list
 * getter returns the stored list itself, not a copy.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.MessageData;
import com.obrilio.batak.model.Room;

import java.util.ArrayList;

public class UpdateRoomResponse extends BaseResponse {
  private Room room;
  private ArrayList<MessageData> data;

  public Room getRoom() {
    return room;
  }

  public ArrayList<MessageData> getData() {
    return data;
  }
}
