/*
 * Holds no data at all; an instance means nothing beyond its class.
 */
package com.obrilio.batak.responses;

public class DisconnectResponse {
}
