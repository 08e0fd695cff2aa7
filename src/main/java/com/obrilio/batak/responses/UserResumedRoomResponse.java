/*
 * Reply holding a single User next to the inherited status and token.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.User;

public class UserResumedRoomResponse extends BaseResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
