/*
 * Request body whose only field is an int version number.
 */
package com.obrilio.batak.retrofit.requests;

public class InitRequest {
  public int version;
}
