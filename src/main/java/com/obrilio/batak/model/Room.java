/*
 * Room description holding a token, a user limit, an owner, the member users and string
 * properties. Both getUsers and setProperties replace null with an empty collection.
 */
package com.obrilio.batak.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Room extends BaseModel {

    private int maxUserCount;
    private ArrayList<User> users;
    private HashMap<String, String> properties;
    private User ownerUser;
    private String roomToken;

    public void setRoomToken(String roomToken) {
        this.roomToken = roomToken;
    }

    public void setMaxUserCount(int maxUserCount) {
        this.maxUserCount = maxUserCount;
    }

    public void setOwnerUser(User ownerUser) {
        this.ownerUser = ownerUser;
    }

    public ArrayList<User> getUsers() {
        // The list is created on first access and kept, so the result is never null. Users added
        // to it stay in the room.
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public User getOwnerUser() {
        return ownerUser;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        // Null becomes an empty map, but getProperties still returns null if this setter was never
        // called.
        if (properties == null) {
            properties = new HashMap<>();
        }
        this.properties = properties;
    }
}
