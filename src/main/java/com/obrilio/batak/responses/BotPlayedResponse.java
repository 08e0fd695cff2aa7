/*
 * Reply that adds a single User, read by getter, to the base fields.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.User;

public class BotPlayedResponse extends BaseResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
