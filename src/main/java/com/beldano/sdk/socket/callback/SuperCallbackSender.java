package com.beldano.sdk.socket.callback;

import app.socket.message.SocketMessage;

/**
 * A message body handed to SocketConnection.bind(SuperCallbackSender); sent as it is.
 */
public class SuperCallbackSender extends SocketMessage {

    public SuperCallbackSender(byte[] body) {
        super(body);
    }

    public SuperCallbackSender(String json) {
        super(json);
    }
}
