/*
 * Serves one client connection as a state machine driven by bytes from the socket. In WAITING it
 * reads a mode byte. Mode 2 reads a decimal length up to '|' and that many bytes of action XML,
 * passes the parsed document to printToFM, writes back the status XML with the same framing and
 * returns to WAITING. Mode 1 or end of stream closes the socket, and other bytes are ignored. STOP
 * pushed through stateChanged ends the loop.
 */
package sk.tallemex.fm.pegas06.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

import sk.tallemex.fm.pegas06.server.communication.holder.ActionDocument;

/**
 * A server thread that interacts with a client socket. Receives information from client and
 * sends response back.
 */

public class MultiServerThread extends Thread implements ServerStateListener {
    /* server thread state */
    public final static int WAITING = 0;
    /**
     * A mode byte read from the client is stored directly as the state, so these values double as
     * the client's mode codes.
     */
    public final static int EXIT = 1;
    public final static int DATA_RECEIVED_READY = 2;

    private Socket socket = null;
    private MultiServer printServer = null;
    private boolean exit = false;
    /**
     * Only this thread touches state, whereas stateChanged writes serverState from other threads.
     */
    private int state = WAITING;
    private volatile int serverState = ServerStateListener.PLAY;

    public MultiServerThread(Socket socket, MultiServer printServer) {
        super("MultiServerThread");
        this.socket = socket;
        this.printServer = printServer;
    }

    public void run() {
        if (printServer == null)
            return;

        try {
            BufferedInputStream iStream = new BufferedInputStream(socket.getInputStream());
            OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");

            // Pause and stop are checked only between steps, so a thread blocked in read notices
            // them after that read returns.
            while (!exit && serverState != ServerStateListener.STOP) {
                if (serverState == ServerStateListener.PAUSE)
                    continue;

                switch (state) {
                    case WAITING: {
                        int mode = iStream.read();
                        // -1 means the client closed the connection; byte 1 exits, byte 2 receives
                        // data, and any other byte falls through to default.
                        state = mode < 0 ? EXIT : mode;
                        break;
                    }
                    case EXIT: {
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        exit = true;
                        break;
                    }
                    case DATA_RECEIVED_READY: {
                        StringBuilder sb = new StringBuilder();
                        int ch = iStream.read();
                        // For input 120|<xml> this collects 120, stops on the separator and leaves
                        // the XML unread in the stream.
                        while (ch != -1 && ch != '|' && !socket.isInputShutdown() && !socket.isOutputShutdown()) {
                            sb.append((char) ch);
                            ch = iStream.read();
                        }

                        if (ch == -1)
                            state = EXIT;
                        else if (!socket.isInputShutdown() && !socket.isOutputShutdown()) {
                            byte[] xml = readBytes(iStream, Integer.parseInt(sb.toString()));

                            ActionDocument doc = ActionDocument.fromXML(new String(xml, "UTF-8"));
                            // When parsing yields null, no reply is written and the thread goes
                            // back to waiting for a mode byte.
                            if (doc != null) {
                                String xmlString = printServer.printToFM(doc).toXML();

                                // The prefix counts UTF-8 bytes, which is how the client reads the
                                // reply.
                                writer.write(xmlString.getBytes("UTF-8").length + "|");
                                writer.write(xmlString);
                                writer.flush();
                            }

                            state = WAITING;
                        }
                        break;
                    }
                    default: {
                        state = WAITING;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null && !socket.isClosed())
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The volatile field makes the new value visible to the loop in run.
     */
    public void stateChanged(int state) {
        serverState = state;
    }

    /**
     * Reads in chunks of up to 8192 bytes and returns fewer than length if the stream ends first.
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

}
