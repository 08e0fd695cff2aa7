/*
 * Reply with a User, a Room and a second User held in bot, plus the base fields. user and bot are
 * separate fields with separate getters.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.Room;
import com.obrilio.batak.model.User;

public class UserLeavedRoomResponse extends BaseResponse {
    private User user;
    private Room room;
    private User bot;

    public Room getRoom() {
        return room;
    }

    public User getUser() {
        return user;
    }

    public User getBot() {
        return bot;
    }
}
