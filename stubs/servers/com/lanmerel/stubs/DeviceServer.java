package com.lanmerel.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the programmer (an ACDP-II) on this machine, on 127.0.0.1: UDP 6001 (discovery,
 * bind/unbind with the clock, device code), TCP 6002 and 6004, the serial channel a USB cable
 * carries (serve) and the frames its Bluetooth LE module takes (bleAnswer).
 * <p>
 * Frames: A5 head, 2-byte sequence, command, 2-byte length, body, checksum (all bytes sum to 0 mod
 * 256). Heads: 5A (network, and the Wi-Fi frames over USB), 6A (serial copy of the D1 frames),
 * 7A (serial copy of the 6004 frames, summed as if the head were 5A). A reply takes the request's
 * head, sequence (below 0x8000) and command; its body is computed from the request and the
 * device's state:
 * <ul>
 * <li>D1 01 scan, D1 02 bind (flag 00, phone MAC, clock yy MM dd HH mm ss) or unbind (flag 01):
 * the device record, laid out as UDPProcessor reads it: sub, bound flag, MAC of the bound phone,
 * device MAC, device id (16), version type, load state, signal, voltage (volts, hundredths), name
 * and version text (each a length byte and the text); the device's IP is the reply's source.</li>
 * <li>D1 03 device code: 03 and the request's bytes each XOR'd with the device id.</li>
 * <li>C0 Wi-Fi frames (body C0 sub ...), answered 00 sub ...: 07 the stored settings as
 * wpa_supplicant lines, 06 store SSID, password and encryption (00 ok, 01 refused), 09 join the
 * stored network (01), 08 status lines (wpa_state ASSOCIATING at the first poll after 09, then
 * COMPLETED; INACTIVE before any 09), 0A end of the setup (00; the device stays on the network).</li>
 * <li>A0 9B (security card) and C0 9B (device), the identity queries before a business: the
 * query's two bytes, the device id, the device version (B0: in its BIOS, no program loaded; then
 * the version's digits) and, for A0, the security card's version.</li>
 * <li>Any other command: 7F and the first body byte (not supported).</li>
 * </ul>
 */
public class DeviceServer {
    public static final int UDP_PORT = 6001;
    public static final int TCP_PORT_BIOS = 6002;
    public static final int TCP_PORT_DATA = 6004;

    public static final String NAME = "ACDP-II-0A1B2C";
    public static final String MAC = "A4:C1:38:0A:1B:2C";
    private static final byte[] DEVICE_ID = "ACDP2-0000A1B2C3".getBytes(StandardCharsets.US_ASCII);
    private static final String VERSION = "V2.3.5";
    private static final byte[] BIOS_VERSION = {(byte) 0xB0, 2, 3, 5, 0, 0};
    private static final byte[] SECURITY_VERSION = {1, 0, 0, 0, 0, 1};
    private static final int VERSION_TYPE_ACDP_II = 2;
    private static final int SERIAL_FRAME_GAP_MS = 200;

    private final String host;
    private DatagramSocket udp;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private final int[] accepted = new int[2];
    private volatile boolean stopped;
    private volatile int serialSession;

    // device state
    private boolean bound;
    private byte[] boundMac = new byte[6];
    private byte[] clock;
    private String ssid = "Workshop";
    private String psk = "oldpass99";
    private String keyMgmt = "WPA-PSK";
    private boolean joining;
    private boolean joined;
    private int statusPolls;
    private final List<String> heard = new ArrayList<>();

    private DeviceServer(String host) {
        this.host = host;
    }

    /** Opens UDP 6001 and TCP 6002/6004 on 127.0.0.1. */
    public static DeviceServer start() throws IOException {
        return new DeviceServer("127.0.0.1").open();
    }

    private DeviceServer open() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, UDP_PORT));
        daemon("device-udp", this::udpLoop);
        for (final int port : new int[]{TCP_PORT_BIOS, TCP_PORT_DATA}) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(address, port));
            servers.add(server);
            daemon("device-tcp-" + port, () -> acceptLoop(server, port));
        }
        return this;
    }

    public void stop() {
        stopped = true;
        serialSession++;
        if (udp != null) {
            udp.close();
        }
        synchronized (this) {
            for (ServerSocket server : servers) {
                closeQuietly(server);
            }
            for (Socket client : clients) {
                closeQuietly(client);
            }
        }
    }

    /*--------------------------------- what the device saw ---------------------------------*/

    /**
     * How many frames came over the channel ("udp", "tcp6002", "tcp6004", "serial", "ble") whose
     * command and first body bytes are the given ones.
     */
    public synchronized int heard(String channel, int... cmdAndBody) {
        StringBuilder key = new StringBuilder(channel);
        for (int b : cmdAndBody) {
            key.append(String.format(" %02X", b & 0xFF));
        }
        int count = 0;
        for (String frame : heard) {
            if (frame.startsWith(key.toString())) {
                count++;
            }
        }
        return count;
    }

    /** Connections accepted on 6002 or 6004. */
    public synchronized int accepted(int port) {
        return accepted[port == TCP_PORT_BIOS ? 0 : 1];
    }

    public synchronized boolean isBound() {
        return bound;
    }

    /** The clock the last bind set, as yy-MM-dd HH:mm:ss; null before any. */
    public synchronized String clock() {
        return clock == null ? null : String.format("%02d-%02d-%02d %02d:%02d:%02d",
                clock[0], clock[1], clock[2], clock[3], clock[4], clock[5]);
    }

    /** The Wi-Fi settings the device holds: SSID, password, key management. */
    public synchronized String[] wifi() {
        return new String[]{ssid, psk, keyMgmt};
    }

    /*--------------------------------- channels ---------------------------------*/

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                continue;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            for (byte[] frame : split(data, new int[1])) {
                for (byte[] reply : answer("udp", frame)) {
                    try {
                        udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    } catch (IOException e) {
                        // the app's socket went away
                    }
                }
            }
        }
    }

    private void acceptLoop(ServerSocket server, int port) {
        while (!stopped) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                clients.add(socket);
                accepted[port == TCP_PORT_BIOS ? 0 : 1]++;
            }
            daemon("device-tcp-conn-" + port, () -> {
                try {
                    final OutputStream out = socket.getOutputStream();
                    serveStream(socket.getInputStream(), reply -> {
                        try {
                            out.write(reply);
                            out.flush();
                        } catch (IOException e) {
                            closeQuietly(socket);
                        }
                    }, "tcp" + port, -1);
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            });
        }
    }

    /**
     * The serial channel of a USB cable: reads the frames the app writes from fromApp and hands
     * each reply to toApp, in the calling thread, until the device stops or serve is called for a
     * new connection. A read that fails while nothing writes is retried. The device sends one frame
     * per USB transfer; the pause after each keeps them apart on a byte stream.
     */
    public void serve(InputStream fromApp, Consumer<byte[]> toApp) {
        serveStream(fromApp, reply -> {
            toApp.accept(reply);
            sleep(SERIAL_FRAME_GAP_MS);
        }, "serial", ++serialSession);
    }

    private void serveStream(InputStream in, Consumer<byte[]> out, String channel, int session) {
        byte[] pending = new byte[0];
        byte[] buf = new byte[4096];
        while (!stopped && (session < 0 || session == serialSession)) {
            int n;
            try {
                n = in.read(buf);
            } catch (IOException e) {
                if (session < 0) {
                    return;
                }
                sleep(50);
                continue;
            }
            if (n < 0) {
                return;
            }
            byte[] data = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(buf, 0, data, pending.length, n);
            int[] used = new int[1];
            for (byte[] frame : split(data, used)) {
                for (byte[] reply : answer(channel, frame)) {
                    try {
                        out.accept(reply);
                    } catch (RuntimeException e) {
                        return;
                    }
                }
            }
            pending = Arrays.copyOfRange(data, used[0], data.length);
        }
    }

    /**
     * Whole frames in data (a frame whose checksum fails is skipped); used[0] is set to the end of
     * what was consumed, so a partial frame stays for the next read.
     */
    static List<byte[]> split(byte[] data, int[] used) {
        List<byte[]> frames = new ArrayList<>();
        int pos = 0;
        while (data.length - pos >= 8) {
            int head = data[pos + 1] & 0xFF;
            if ((data[pos] & 0xFF) != 0xA5 || (head != 0x5A && head != 0x6A && head != 0x7A)) {
                pos++;
                continue;
            }
            int end = pos + 8 + (((data[pos + 5] & 0xFF) << 8) | (data[pos + 6] & 0xFF));
            if (end > data.length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, pos, end);
            if (checksum(frame, frame.length - 1) == frame[frame.length - 1]) {
                frames.add(frame);
                pos = end;
            } else {
                pos++;
            }
        }
        used[0] = pos;
        return frames;
    }

    /*--------------------------------- answers ---------------------------------*/

    /** The replies of the device to one whole frame heard on channel. */
    synchronized List<byte[]> answer(String channel, byte[] frame) {
        byte head = frame[1];
        int seq = (((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF)) & 0x7FFF;
        byte cmd = frame[4];
        byte[] body = Arrays.copyOfRange(frame, 7, frame.length - 1);
        StringBuilder key = new StringBuilder(channel).append(String.format(" %02X", cmd & 0xFF));
        for (byte b : body) {
            key.append(String.format(" %02X", b & 0xFF));
        }
        heard.add(key.toString());

        List<byte[]> replies = new ArrayList<>();
        if (cmd == (byte) 0xD1 && body.length > 0) {
            replies.add(frame(head, seq, cmd, d1(body)));
        } else if (cmd == (byte) 0xC0 && body.length > 1 && body[0] == (byte) 0xC0 && wifiFrame(body)) {
            replies.add(frame(head, seq, cmd, wifi(body)));
        } else if ((cmd == (byte) 0xA0 || cmd == (byte) 0xC0) && body.length == 2 && body[0] == cmd && body[1] == (byte) 0x9B) {
            replies.add(frame(head, seq, cmd, identity(cmd)));
        } else {
            replies.add(frame(head, seq, cmd, new byte[]{0x7F, body.length > 0 ? body[0] : 0}));
        }
        return replies;
    }

    private static byte[] identity(byte cmd) {
        ByteBuffer b = ByteBuffer.allocate(cmd == (byte) 0xA0 ? 30 : 24);
        b.put(cmd).put((byte) 0x9B).put(DEVICE_ID).put(BIOS_VERSION);
        if (cmd == (byte) 0xA0) {
            b.put(SECURITY_VERSION);
        }
        return b.array();
    }

    private static boolean wifiFrame(byte[] body) {
        return body[1] >= 0x06 && body[1] <= 0x0A;
    }

    private byte[] d1(byte[] body) {
        byte sub = body[0];
        if (sub == 0x02 && body.length >= 14) {
            if (body[1] == 0x00) {
                bound = true;
                boundMac = Arrays.copyOfRange(body, 2, 8);
                clock = Arrays.copyOfRange(body, 8, 14);
            } else {
                bound = false;
                boundMac = new byte[6];
            }
        } else if (sub == 0x03) {
            byte[] code = new byte[body.length];
            code[0] = 0x03;
            for (int i = 1; i < body.length; i++) {
                code[i] = (byte) (body[i] ^ DEVICE_ID[(i - 1) % DEVICE_ID.length]);
            }
            return code;
        }
        return record(sub == 0x02 ? 0x02 : 0x01);
    }

    private byte[] record(int sub) {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        byte[] version = VERSION.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(35 + 2 + name.length + version.length);
        b.put((byte) sub).put((byte) (bound ? 1 : 0)).put(boundMac).put(macBytes()).put(DEVICE_ID);
        b.put((byte) VERSION_TYPE_ACDP_II).put((byte) 1).put((byte) 87).put((byte) 12).put((byte) 45);
        b.put((byte) name.length).put(name).put((byte) version.length).put(version);
        return b.array();
    }

    private static byte[] macBytes() {
        byte[] mac = new byte[6];
        String[] parts = MAC.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    private byte[] wifi(byte[] body) {
        byte sub = body[1];
        switch (sub) {
            case 0x07:
                return text(sub, "ssid=\"" + ssid + "\"\npsk=\"" + psk + "\"\nkey_mgmt=" + keyMgmt + "\n");
            case 0x06:
                return new byte[]{0x00, sub, (byte) (store(body) ? 0x00 : 0x01)};
            case 0x09:
                joining = true;
                joined = false;
                statusPolls = 0;
                return new byte[]{0x00, sub, 0x01};
            case 0x08:
                if (joining && ++statusPolls >= 2) {
                    joined = true;
                }
                String state = joined ? "COMPLETED" : joining ? "ASSOCIATING" : "INACTIVE";
                return text(sub, "ssid=\"" + ssid + "\"\nkey_mgmt=" + keyMgmt + "\nwpa_state=" + state + "\n");
            default:
                joining = false;
                return new byte[]{0x00, sub, 0x00};
        }
    }

    /**
     * C0 06 body: C0 06, SSID length, SSID (32, zero-padded), password length, password (32),
     * encryption (0 open, 1 WEP, 2 WPA/WPA2). Refused when a length does not fit or a WPA password
     * is shorter than 8.
     */
    private boolean store(byte[] body) {
        if (body.length < 69) {
            return false;
        }
        int ssidLen = body[2] & 0xFF;
        int pskLen = body[35] & 0xFF;
        int encryption = body[68];
        if (ssidLen == 0 || ssidLen > 32 || pskLen > 32 || encryption < 0 || encryption > 2
                || (encryption == 2 && pskLen < 8)) {
            return false;
        }
        ssid = new String(body, 3, ssidLen, StandardCharsets.UTF_8);
        psk = new String(body, 36, pskLen, StandardCharsets.UTF_8);
        keyMgmt = encryption == 0 ? "NONE" : encryption == 1 ? "WEP" : "WPA-PSK";
        return true;
    }

    private static byte[] text(byte sub, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[2 + bytes.length];
        body[1] = sub;
        System.arraycopy(bytes, 0, body, 2, bytes.length);
        return body;
    }

    /*--------------------------------- Bluetooth LE module ---------------------------------*/

    /**
     * Replies of the Bluetooth LE module to a whole frame written to FFE1. C0 06 (Wi-Fi settings,
     * laid out as over USB): C0 06 00 (joining), then C0 06 01 (joined) or C0 06 02 (refused); the
     * device is then on the Wi-Fi. C0 07: C0 07 09 and the stored settings lines. A frame whose
     * checksum fails is answered C0 00 FD, any other request C0 00 FF.
     */
    public synchronized List<byte[]> bleAnswer(byte[] frame) {
        int seq = (((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF)) & 0x7FFF;
        byte[] body = Arrays.copyOfRange(frame, 7, frame.length - 1);
        heard.add("ble" + String.format(" %02X", frame[4] & 0xFF) + (body.length > 1
                ? String.format(" %02X %02X", body[0] & 0xFF, body[1] & 0xFF) : ""));
        List<byte[]> replies = new ArrayList<>();
        if (checksum(frame, frame.length - 1) != frame[frame.length - 1]) {
            replies.add(frame((byte) 0x5A, seq, frame[4], new byte[]{(byte) 0xC0, 0x00, (byte) 0xFD}));
        } else if (frame[4] != (byte) 0xC0 || body.length < 2 || body[0] != (byte) 0xC0) {
            replies.add(frame((byte) 0x5A, seq, frame[4], new byte[]{(byte) 0xC0, 0x00, (byte) 0xFF}));
        } else if (body[1] == 0x06) {
            replies.add(frame((byte) 0x5A, seq, frame[4], new byte[]{(byte) 0xC0, 0x06, 0x00}));
            boolean ok = store(body);
            joined = ok;
            replies.add(frame((byte) 0x5A, seq, frame[4], new byte[]{(byte) 0xC0, 0x06, (byte) (ok ? 0x01 : 0x02)}));
        } else {
            byte[] lines = ("ssid=\"" + ssid + "\"\npsk=\"" + psk + "\"\nkey_mgmt=" + keyMgmt + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            byte[] reply = new byte[3 + lines.length];
            reply[0] = (byte) 0xC0;
            reply[1] = body[1];
            reply[2] = 0x09;
            System.arraycopy(lines, 0, reply, 3, lines.length);
            replies.add(frame((byte) 0x5A, seq, frame[4], reply));
        }
        return replies;
    }

    /*--------------------------------- frames ---------------------------------*/

    static byte[] frame(byte head, int seq, byte cmd, byte[] body) {
        byte[] frame = new byte[8 + body.length];
        frame[0] = (byte) 0xA5;
        frame[1] = head;
        frame[2] = (byte) (seq >> 8);
        frame[3] = (byte) seq;
        frame[4] = cmd;
        frame[5] = (byte) (body.length >> 8);
        frame[6] = (byte) body.length;
        System.arraycopy(body, 0, frame, 7, body.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    /** Negated byte sum of frame[0, end); A5 7A frames are summed as A5 5A. */
    static byte checksum(byte[] frame, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += (i == 1 && frame[1] == 0x7A) ? 0x5A : frame[i] & 0xFF;
        }
        return (byte) -sum;
    }

    private static void daemon(String name, Runnable run) {
        Thread thread = new Thread(run, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
