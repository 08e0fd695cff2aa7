/*
 * Has no fields or methods, so it carries no data and serves only as a type.
 */
package com.obrilio.batak.responses;

public class ConnectResponse {
}
