/*
 * Reply carrying a Room alongside the base status code and token.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.Room;

public class JoinRoomResponse extends BaseResponse {
    private Room room;

    public Room getRoom() {
        return room;
    }
}
