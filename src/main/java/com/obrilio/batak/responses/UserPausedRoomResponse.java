/*
 * Reply that adds one User, read-only, to the base fields.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.User;

public class UserPausedRoomResponse extends BaseResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
