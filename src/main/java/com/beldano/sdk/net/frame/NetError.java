/*
 * A request failure that carries an int type: either the server code or one of -1, -2 and -3 for
 * no connection, parse failure and other errors.
 */
package com.beldano.sdk.net.frame;

/**
 * 网络请求错误：type 为服务端返回的 code，或下面的网络失败类型。
 */
public class NetError extends Exception {

    public static final int NoConnectError = -1;
    public static final int ParseError = -2;
    public static final int OtherError = -3;

    private final int type;

    public NetError(String msg, int type) {
        super(msg);
        this.type = type;
    }

    public NetError(Throwable cause, int type) {
        super(cause);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
