/*
 * An immutable host and port plus a mutable backup address; because the backup is itself a
 * SocketAddress, backups can form a chain.
 */
package com.beldano.sdk.bean;

/**
 * 长连接地址，可带一个备用地址
 */
public class SocketAddress {

    private final String ip;
    private final int port;
    private SocketAddress backupAddress;

    public SocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public SocketAddress getBackupAddress() {
        return backupAddress;
    }

    public void setBackupAddress(SocketAddress backupAddress) {
        this.backupAddress = backupAddress;
    }

    @Override
    public String toString() {
        // Renders as host:port, so "example.com" with 443 gives "example.com:443".
        return ip + ":" + port;
    }
}
