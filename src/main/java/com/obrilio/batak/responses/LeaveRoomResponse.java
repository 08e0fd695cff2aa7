/*
 * Reply that holds a Room next to the inherited status and token.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.Room;

public class LeaveRoomResponse extends BaseResponse {
    private Room room;

    public Room getRoom() {
        return room;
    }
}
