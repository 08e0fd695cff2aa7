package com.obrilio.batak.responses;

import com.obrilio.batak.model.MessageData;
import com.obrilio.batak.model.User;

import java.util.ArrayList;

/**
 * A batch of game messages for a room; user and users are set when the server also sends the
 * room's user list.
 */
public class GetMessageResponse extends BaseResponse {
    private ArrayList<MessageData> data;
    private User user;
    private ArrayList<User> users;

    public ArrayList<MessageData> getData() {
        return data;
    }

    public void setData(ArrayList<MessageData> data) {
        this.data = data;
    }

    public User getUser() {
        return user;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
