/*
 * Reply that adds one MessageData to the base status code and room token. It is the only class in
 * this package that also has a setter.
 */
package com.obrilio.batak.responses;

import com.obrilio.batak.model.MessageData;

public class GetInfoMessageResponse extends BaseResponse {
    private MessageData data;

    public MessageData getData() {
        return data;
    }

    public void setData(MessageData data) {
        this.data = data;
    }
}
