package devTools;

import android.util.Log;

import app.device.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * The live channel from the server while a business app is in front: one WebSocket (wss on the
 * server's address, path /ws, with the device query string) whose text messages are JSON objects
 * handed to the listener on the socket's thread. One connection at a time.
 */
public class WebSocketHelper {
    private static final String TAG = "WebSocketHelper";
    private static Socket socket;
    private static boolean wanted;

    public interface MessageListener {
        void onMessage(JSONObject message);
    }

    public static synchronized void connect(final MessageListener listener) {
        wanted = true;
        if (socket != null) {
            return;
        }
        final String address = String.format("%s/ws?%s",
                AppUtils.getPreference("paptapUrl").replaceFirst("^http", "ws"), DeviceInfo.buildQueryString(null, null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket own = null;
                try {
                    URI uri = URI.create(address);
                    boolean secure = uri.getScheme().equals("wss");
                    int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
                    own = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
                    if (secure && !HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ((SSLSocket) own).getSession())) {
                        throw new IOException(String.format("certificate does not match %s", uri.getHost()));
                    }
                    synchronized (WebSocketHelper.class) {
                        if (socket != null || !wanted) {
                            own.close();
                            return;
                        }
                        socket = own;
                    }
                    handshake(own, uri);
                    readMessages(own, listener);
                } catch (Exception e) {
                    Log.e(TAG, String.format("%s: %s", address, e.getMessage()));
                } finally {
                    synchronized (WebSocketHelper.class) {
                        if (socket == own) {
                            socket = null;
                        }
                    }
                    if (own != null) {
                        try {
                            own.close();
                        } catch (IOException e) {
                            Log.e(TAG, String.format("close: %s", e.getMessage()));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Closes the connection; the closing handshake runs off the main thread, where Android allows
     * no network use.
     */
    public static synchronized void disconnect() {
        final Socket closing = socket;
        socket = null;
        wanted = false;
        if (closing != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendFrame(closing.getOutputStream(), 0x8, new byte[0]);
                        closing.close();
                    } catch (IOException e) {
                        Log.e(TAG, String.format("disconnect: %s", e.getMessage()));
                    }
                }
            }).start();
        }
    }

    private static void handshake(Socket socket, URI uri) throws IOException {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String request = String.format("GET %s?%s HTTP/1.1\r\nHost: %s\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Key: %s\r\nSec-WebSocket-Version: 13\r\n\r\n",
                uri.getRawPath(), uri.getRawQuery(), uri.getHost(), android.util.Base64.encodeToString(nonce, android.util.Base64.NO_WRAP));
        socket.getOutputStream().write(request.getBytes("UTF-8"));
        String status = readLine(socket.getInputStream());
        if (!status.contains(" 101")) {
            throw new IOException(String.format("refused: %s", status));
        }
        while (!readLine(socket.getInputStream()).isEmpty()) {
            // the rest of the answer's headers
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static void readMessages(Socket socket, MessageListener listener) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            int opcode = first & 0x0F;
            long length = second & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            if ((second & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (opcode == 0x8) {
                return;
            } else if (opcode == 0x9) {
                sendFrame(socket.getOutputStream(), 0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x0) {
                message.write(payload);
                if ((first & 0x80) != 0) {
                    String text = message.toString("UTF-8");
                    message.reset();
                    try {
                        listener.onMessage(new JSONObject(text));
                    } catch (Exception e) {
                        Log.e(TAG, String.format("message %s: %s", text, e.getMessage()));
                    }
                }
            }
        }
    }

    /**
     * A client frame must be masked.
     */
    private static void sendFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        byte[] mask = new byte[4];
        new SecureRandom().nextBytes(mask);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        frame.write(0x80 | payload.length);
        frame.write(mask);
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        out.write(frame.toByteArray());
        out.flush();
    }
}
