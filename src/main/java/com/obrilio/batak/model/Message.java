/*
 * Groups a list of MessageData under one room token and the sending User. Serialization comes from
 * BaseModel.
 */
package com.obrilio.batak.model;

import java.util.ArrayList;

public class Message extends BaseModel {

    private String roomToken;
    private User user;
    private ArrayList<MessageData> messages;

    public void setRoomToken(String roomToken) {
        this.roomToken = roomToken;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public User getUser() {
        return user;
    }

    public ArrayList<MessageData> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MessageData> messages) {
        this.messages = messages;
    }
}
