/*
 * Reply with flags for a new update and a forced update, an information-enabled flag and a list of
 * message strings. These sit on top of the inherited status code and room token.
 */
package com.obrilio.batak.retrofit.responses;

import com.obrilio.batak.responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class InitResponse extends BaseResponse implements Serializable {
  public boolean isNewUpdate;
  public boolean isForceUpdate;
  public boolean isInformationEnable;
  public ArrayList<String> messageList;
}
