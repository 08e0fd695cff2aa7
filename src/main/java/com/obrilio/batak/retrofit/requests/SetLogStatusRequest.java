/*
 * Request body with a room token and a log flag. Both fields are private and set through setters,
 * and only the flag can be read back.
 */
package com.obrilio.batak.retrofit.requests;

public class SetLogStatusRequest {
  private String roomToken;
  private boolean isSaveLog;

  public void setRoomToken(String roomToken) {
    this.roomToken = roomToken;
  }

  public void setSaveLog(boolean saveLog) {
    isSaveLog = saveLog;
  }

  public boolean isSaveLog() {
    return isSaveLog;
  }
}
