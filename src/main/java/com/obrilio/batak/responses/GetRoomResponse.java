/*
 * Reply with a Room and a list of MessageData beside the base fields. getData returns the list
 * itself, so a caller's changes alter this object.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.MessageData;
import com.obrilio.batak.model.Room;

import java.util.ArrayList;

public class GetRoomResponse extends BaseResponse {
    private Room room;
    private ArrayList<MessageData> data;

    public Room getRoom() {
        return room;
    }

    public ArrayList<MessageData> getData() {
        return data;
    }
}
