package app.socket.message;

import java.nio.charset.StandardCharsets;

/**
 * One message body to send (the JSON text as UTF-8 bytes); the connection frames it.
 */
public class SocketMessage {
    public final byte[] body;

    public SocketMessage(byte[] body) {
        this.body = body;
    }

    public SocketMessage(String json) {
        this(json.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes() {
        return body;
    }
}
