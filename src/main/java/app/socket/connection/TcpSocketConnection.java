/*
 * Keeps one TCP connection with framed messages. connect starts a daemon thread that opens the
 * socket with the configured timeout, reports onConnected, then reads frames until the stream
 * fails and reports onClosed. A failed connect reports onFailed instead. state moves from IDLE to
 * CONNECTING to CONNECTED and back to IDLE. closedByUser, set only by disconnect and cleared by
 * connect, decides the needReconnect flag given to listeners. Writes may come from any thread
 * through send, serialised by writeLock, while reads stay on the connection thread.
 */
package app.socket.connection;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.socket.callback.SuperCallbackSender;
import com.beldano.sdk.util.LogTool;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.socket.message.SocketMessage;
import app.socket.packet.SocketPacket;
import app.socket.protocol.PacketCodec;
import app.socket.reconnect.SocketReconnector;

/**
 * SocketConnection over java.net.Socket. Connecting and reading run on their own thread; each
 * frame (header + body) reaches every listener's onData. isNeedReconnect is false only after
 * disconnect().
 */
public class TcpSocketConnection implements SocketConnection {
    /**
     * connect acts only in IDLE, so a call while connecting or connected is ignored.
     */
    private static final int IDLE = 0, CONNECTING = 1, CONNECTED = 2;
    /**
     * Largest accepted body, 8 MiB. A larger or negative length ends the connection instead of
     * allocating the buffer.
     */
    private static final int MAX_BODY = 8 * 1024 * 1024;

    /**
     * Copy-on-write lets listeners be added or removed while the connection thread iterates them.
     */
    public final List<SocketEventListener> listeners = new CopyOnWriteArrayList<>();
    public final SocketPacket packet;
    public volatile SocketAddress address;
    /**
     * Created on the first setReconnectEnabled(true) and kept when reconnecting is turned off.
     */
    public SocketReconnector reconnector;

    private volatile int state = IDLE;
    /**
     * Lets the connection thread tell a deliberate close from a lost link.
     */
    private volatile boolean closedByUser;
    /**
     * Non-null only while connected. send and the stream getters read it without the lock.
     */
    private volatile Socket socket;
    private final Object writeLock = new Object();

    public TcpSocketConnection(SocketAddress address, SocketPacket packet) {
        this.address = address;
        this.packet = packet;
    }

    @Override
    public synchronized void connect() {
        if (state != IDLE) {
            return;
        }
        state = CONNECTING;
        // Clearing the flag lets a connection closed by disconnect be opened again, on a new
        // thread.
        closedByUser = false;
        Thread thread = new Thread(this::run, "aw_socket");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Deliberate close: listeners get isNeedReconnect = false.
     */
    public void disconnect() {
        Socket s;
        // The flag and socket are handled under the same lock that run uses to publish its socket,
        // so a socket still connecting is either seen and closed here or rejected by run. Closing
        // outside the lock makes the blocked reader throw and report onClosed.
        synchronized (this) {
            closedByUser = true;
            s = socket;
        }
        closeQuietly(s);
    }

    public void close() {
        disconnect();
    }

    private void run() {
        SocketAddress addr = address;
        // A fresh Socket is used for each attempt, since a closed Socket cannot connect again.
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(addr.getIp(), addr.getPort()), packet.getConnectTimeout());
        } catch (IOException | RuntimeException e) {
            LogTool.e("aw_socket", "连接失败-->" + addr.getIp() + ":" + addr.getPort() + " " + e);
            closeQuietly(s);
            state = IDLE;
            fireFailed(addr, !closedByUser);
            return;
        }
        boolean open;
        // If disconnect ran during connecting, the new socket is closed instead of published, and
        // listeners get onFailed with needReconnect false.
        synchronized (this) {
            open = !closedByUser;
            socket = open ? s : null;
            state = open ? CONNECTED : IDLE;
        }
        if (!open) {
            closeQuietly(s);
            fireFailed(addr, false);
            return;
        }
        LogTool.v("aw_socket", "连接成功-->" + addr.getIp() + ":" + addr.getPort());
        // A listener's exception is logged and does not stop the other listeners or the read loop.
        for (SocketEventListener l : listeners) {
            try {
                l.onConnected(addr);
            } catch (RuntimeException e) {
                LogTool.e(e);
            }
        }
        read(s, addr);
    }

    private void read(Socket s, SocketAddress addr) {
        PacketCodec codec = packet.getPacketCodec();
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                // A new header buffer is used for each frame. readFully blocks until every header
                // byte arrives and throws EOFException, an IOException, when the peer closes.
                byte[] header = new byte[codec.getHeaderLength()];
                in.readFully(header);
                // With the 4-byte codec and big-endian order, header 00 00 01 00 gives a 256-byte
                // body.
                int length = codec.getBodyLength(header, packet.getByteOrder());
                if (length < 0 || length > MAX_BODY) {
                    throw new IOException("bad body length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                // Each frame reaches every listener on this thread, in arrival order.
                SocketReadData data = new SocketReadData(header, body);
                for (SocketEventListener l : listeners) {
                    try {
                        l.onData(addr, data);
                    } catch (RuntimeException e) {
                        LogTool.e(e);
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException ends the loop, including the one caused by disconnect or by send
            // closing the socket after a failed write.
            LogTool.v("aw_socket", "连接断开-->" + e);
        }
        boolean needReconnect;
        synchronized (this) {
            // The check makes sure only the socket this thread opened is cleared.
            if (socket == s) {
                socket = null;
                state = IDLE;
            }
            // needReconnect is false only after disconnect; a dropped link or a failed write
            // reports true.
            needReconnect = !closedByUser;
        }
        closeQuietly(s);
        for (SocketEventListener l : listeners) {
            try {
                l.onClosed(addr, needReconnect);
            } catch (RuntimeException e) {
                LogTool.e(e);
            }
        }
    }

    private void fireFailed(SocketAddress addr, boolean needReconnect) {
        for (SocketEventListener l : listeners) {
            try {
                l.onFailed(addr, needReconnect);
            } catch (RuntimeException e) {
                LogTool.e(e);
            }
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public synchronized void setReconnectEnabled(boolean enabled) {
        if (enabled) {
            if (reconnector == null) {
                reconnector = new SocketReconnector();
            }
            reconnector.attach(this);
        } else if (reconnector != null) {
            reconnector.markDisconnected();
            reconnector.stopReconnectThread();
        }
    }

    @Override
    public boolean isConnected() {
        // Reads both flags without the lock. It is true only from publication of the socket until
        // disconnect or the end of reading.
        return state == CONNECTED && !closedByUser;
    }

    @Override
    public ConnectionConfig getConfig() {
        return packet;
    }

    @Override
    public SocketPacket getPacketType() {
        return packet;
    }

    @Override
    public SocketConnection decode(SocketPacket packet) {
        return this;
    }

    /**
     * Returns null when not connected or when the stream cannot be obtained.
     */
    @Override
    public OutputStream getOutputStream() {
        try {
            Socket s = socket;
            return s == null ? null : s.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            Socket s = socket;
            return s == null ? null : s.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void switchAddress(SocketAddress address) {
        LogTool.v("aw_socket", "切换地址-->" + address.getIp() + ":" + address.getPort());
        this.address = address;
    }

    @Override
    public void addListener(SocketEventListener listener) {
        // Null and duplicates are ignored, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(SocketEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Frames and writes one body. Throws UncheckedIOException when not connected or the write
     * fails (the socket is then closed, and the reader reports onClosed).
     */
    @Override
    public void send(byte[] bytes) {
        // socket is copied once, so a concurrent disconnect cannot swap it between the check and
        // the write.
        Socket s = socket;
        if (s == null || !isConnected()) {
            throw new UncheckedIOException(new IOException("not connected"));
        }
        // writeLock stops frames sent from different threads from interleaving on the stream.
        synchronized (writeLock) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(packet.getPacketCodec().pack(bytes));
                out.flush();
            } catch (IOException e) {
                // Closing the socket makes the reader's readFully throw, so onClosed follows with
                // needReconnect true unless disconnect was called.
                closeQuietly(s);
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void bind(SocketMessage socketMessage) {
        send(socketMessage.getBytes());
    }

    @Override
    public SocketConnection bind(SuperCallbackSender sender) {
        send(sender.getBytes());
        return this;
    }
}
