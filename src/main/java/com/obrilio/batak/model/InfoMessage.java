/*
 * Wraps one MessageData with the room token it belongs to, and serializes through BaseModel.
 */
package com.obrilio.batak.model;

public class InfoMessage extends BaseModel {

    private String roomToken;
    private MessageData message;

    public void setRoomToken(String roomToken) {
        this.roomToken = roomToken;
    }

    public String getRoomToken() {
        return roomToken;
    }


    public MessageData getMessage() {
        return message;
    }

    public void setMessage(MessageData message) {
        this.message = message;
    }
}
