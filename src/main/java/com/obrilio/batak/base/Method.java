/*
 * Names the room and user calls of the online game, each constant pairing a server method name
 * with an action name. The pairs are not unique: "connectRoom" and "disconnectRoom" each appear
 * for two constants, and "onConnectedRoom" is the action of both connect constants. So a lookup by
 * name alone cannot tell those constants apart.
 */
package com.obrilio.batak.base;

public enum Method {
	ERROR_STATE("onErrorState", "onErrorState"),

	SEND_MESSAGE_TO_ROOM("sendMessageRoom", "onMessage"),

	CONNECT_TO_ROOM("connectRoom", "onConnectedRoom"),

	CONNECT_TO_RANDOM_ROOM("connectToRandomRoom", "onConnectedRoom"),

	DISCONNECT_TO_ROOM("disconnectRoom", "onDisconnectedRoom"),

	/**
	 * Uses the same server method name as CONNECT_TO_ROOM and differs only in its action.
	 */
	USER_CONNECTED_TO_ROOM("connectRoom", "onUserConnectedRoom"),

	USER_PAUSED_TO_ROOM("pausedUserRoom", "onUserPausedRoom"),

	USER_RESUME_TO_ROOM("resumeUserRoom", "onUserResumedRoom"),

	USER_DISCONNECTED_TO_ROOM("disconnectRoom", "onUserDisconnectedRoom"),

	UPDATE_ROOM("updateRoom", "onUpdateRoom"),

	UPDATE_ROOM_CARDS("updateRoomCard", "onUpdateRoomCard"),

	UPDATE_USER("updateUser", "onUpdateUser"),

	PLAY_BOT("onPlayBotMessage", "onPlayBotMessage"),
	
	INFO_MESSAGE("infoMessage", "onInfoMessage");
	
	private String serverMethodName;

	private String action;

	Method(String serverMethodName, String action) {
		this.serverMethodName = serverMethodName;
		this.action = action;
	}

	public String getMethodName() {
		return serverMethodName;
	}

	public String getAction() {
		return action;
	}
}
