/*
 * An empty class with nothing to read; only its type tells it apart.
 */
package com.obrilio.batak.responses;

public class ConnectionErrorResponse {
}
