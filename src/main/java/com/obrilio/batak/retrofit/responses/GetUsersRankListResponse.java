package com.obrilio.batak.retrofit.responses;

import com.obrilio.batak.model.User;
import com.obrilio.batak.responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * index is the caller's rank (0 when unknown); userList is the leaderboard.
 */
public class GetUsersRankListResponse extends BaseResponse implements Serializable {
  public int index;
  public ArrayList<User> userList;
}
