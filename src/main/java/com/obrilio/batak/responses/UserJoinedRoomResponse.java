/*
 * Reply that adds a User and a Room to the base status code and room token, each read through its
 * own getter.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.User;

public class UserJoinedRoomResponse extends BaseResponse {
    private User user;
    private Room room;

    public Room getRoom() {
        return room;
    }

    public User getUser() {
        return user;
    }
}
