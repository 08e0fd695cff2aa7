/*
 * Reply that adds one Room, with only a getter, to the base fields.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.Room;

public class GetUsersResponse extends BaseResponse {
    private Room room;

    public Room getRoom() {
        return room;
    }
}
