/*
 * Common serializable base type for the room and message models.
 */
package com.obrilio.batak.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
