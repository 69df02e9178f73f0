package com.lanmerel.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Stand-in for the programmer's business port (TCP 6002), as small as the hex
 * editor's way to a chip needs it: frames "A5 5A, 2-byte sequence, command, 2-byte length,
 * payload, checksum" (the checksum makes all bytes sum to 0). It answers the two identity
 * queries the app sends before a business, each answer computed from the request: the security
 * card query (A0, payload A0 9B) with the device ID, device version and security version, and the
 * device query (C0, payload C0 9B) with the device ID and device version. Other frames get no
 * answer.
 */
public class HexChipDeviceStub {
    public static final int PORT = 6002;
    /** The device's ID; its version starts with B0 (BIOS), so the app goes on to the device query. */
    public static final byte[] DEVICE_ID = {0x48, 0x45, 0x58, 0x30, 0x30, 0x30, 0x30, 0x31,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
    private static final byte[] VERSION = {(byte) 0xB0, 0x01, 0x02, 0x03, 0x04, 0x05};
    private static final byte[] SECURITY = {0x01, 0x00, 0x00, 0x00, 0x00, 0x01};

    private final ServerSocket server;

    private HexChipDeviceStub(ServerSocket server) {
        this.server = server;
    }

    /**
     * Listens on host:6002. A loopback address of its own (e.g. 127.0.0.2) keeps it apart from
     * the device stand-in of the device connection on 127.0.0.1:6002.
     */
    public static HexChipDeviceStub start(String host) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), PORT));
        final HexChipDeviceStub stub = new HexChipDeviceStub(socket);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                stub.acceptLoop();
            }
        }, "HexChipDeviceStub");
        accept.setDaemon(true);
        accept.start();
        return stub;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "HexChipDeviceStub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[7];
            while (readFully(in, head)) {
                int len = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
                byte[] rest = new byte[len + 1];
                if (!readFully(in, rest)) {
                    return;
                }
                if ((head[0] & 0xFF) != 0xA5 || (head[1] & 0xFF) != 0x5A || len < 2) {
                    continue;
                }
                byte[] answer = answer(head[4], rest[0], rest[1]);
                if (answer != null) {
                    out.write(frame(head[2], head[3], head[4], answer));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** The payload answering a query, which repeats the query's two bytes first; null for none. */
    private static byte[] answer(byte cmd, byte b0, byte b1) {
        if ((b1 & 0xFF) != 0x9B || b0 != cmd) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.allocate(cmd == (byte) 0xA0 ? 30 : 24);
        buf.put(b0).put(b1).put(DEVICE_ID).put(VERSION);
        if (cmd == (byte) 0xA0) {
            buf.put(SECURITY);
        }
        return buf.array();
    }

    private static byte[] frame(byte seqHigh, byte seqLow, byte cmd, byte[] payload) {
        byte[] f = new byte[8 + payload.length];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = seqHigh;
        f[3] = seqLow;
        f[4] = cmd;
        f[5] = (byte) (payload.length >> 8);
        f[6] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 7, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    private static boolean readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }
}
