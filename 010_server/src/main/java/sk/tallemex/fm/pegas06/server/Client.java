/*
 * Opens a TCP connection to the remote server on demand and, on each sendActions call, exchanges
 * one framed request and reply. A request is the mode byte 2, then the UTF-8 byte length of the
 * action XML in decimal, a '|' separator and the XML. The reply uses the same length-and-separator
 * framing without the mode byte. The socket is reused across calls and reopened only when it is
 * null or closed.
 */
package sk.tallemex.fm.pegas06.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import sk.tallemex.fm.pegas06.server.communication.holder.ActionDocument;
import sk.tallemex.fm.pegas06.server.communication.holder.StatusDocument;

/**
 * Sends action documents to the remote server and reads back the status document.
 */

public class Client {
    static Logger logger = Logger.getLogger(Client.class.toString());

    /**
     * These values match the server thread's EXIT and DATA_RECEIVED_READY states, and only
     * DATA_TRANSFER_READY is sent here.
     */
    public static final int EXIT = 1;
    public static final int DATA_TRANSFER_READY = 2;

    private Socket socket = null;
    private String serverAddress = "";
    private int serverPort = 4445;

    public Client(String serverAddress, int serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
    }

    /**
     * If the connection attempt fails, socket stays null, so the next call tries to connect again.
     */
    public StatusDocument sendActions(ActionDocument doc) throws Exception {
        if (socket == null) {
            try {
                socket = new Socket(serverAddress, serverPort);
            } catch (UnknownHostException e) {
                logger.info("Don't know about host: [" + serverAddress+":"+serverPort + "]");
                socket = null;
                throw e;
            } catch (IOException e) {
                logger.info("Couldn't get I/O for the connection to: [" + serverAddress+":"+serverPort + "]");
                socket = null;
                throw e;
            }
        } else {
            if (socket.isClosed()) {
                try {
                    socket = new Socket(serverAddress, serverPort);
                } catch (UnknownHostException e) {
                    logger.info("Don't know about host: [" + serverAddress+":"+serverPort + "]");
                    socket = null;
                    throw e;
                } catch (IOException e) {
                    logger.info("Couldn't get I/O for the connection to: [" + serverAddress+":"+serverPort + "]");
                    socket = null;
                    throw e;
                }
            }
        }

        OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        BufferedInputStream iStream = new BufferedInputStream(socket.getInputStream());

        // OutputStreamWriter.write(int) emits the character with code 2, which UTF-8 encodes as
        // the single byte the server reads as its mode.
        writer.write(DATA_TRANSFER_READY);
        writer.flush();

        String xml = doc.toXML();
        // The prefix counts UTF-8 bytes, not characters, because the server reads exactly that
        // many bytes; 40 ASCII letters plus one two-byte letter give 42|.
        writer.write(xml.getBytes("UTF-8").length + "|");
        writer.write(xml);
        writer.flush();


        StringBuilder sb = new StringBuilder();
        int ch = iStream.read();
        // For a reply starting 57| the builder ends up holding 57, and the next 57 bytes are the
        // status XML.
        while (ch != '|' && !socket.isInputShutdown() && !socket.isOutputShutdown()) {
            if (ch < 0)
                throw new IOException("Stream ended before data length was received");
            sb.append((char) ch);
            ch = iStream.read();
        }
        byte[] xmlData = readBytes(iStream, Integer.parseInt(sb.toString()));
        return StatusDocument.fromXML(new String(xmlData, "UTF-8"));
    }

    /**
     * A length of 20000 is read as 8192, 8192 and 3616 bytes, and fewer bytes are returned if the
     * stream ends first.
     */
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid data length: " + length);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0)
                break;
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Closing errors are ignored, and a later sendActions sees the closed socket and reconnects.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
