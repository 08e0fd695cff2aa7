/*
 * Write-only payload naming a room, a user and a game mode, serialized through BaseModel.
 */
package com.obrilio.batak.model;

public class RoomState extends BaseModel{

    private String roomToken;
    private User user;
    private int gameMode;

    public void setRoomToken(String roomToken) {
        this.roomToken = roomToken;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }
}
