/*
 * Sends each event text, followed by a newline, as UTF-8 over an already connected TCP socket. A
 * thread started by start() writes an empty line every second to keep the connection alive. Any
 * write failure, from that thread or from sendText, closes the socket, clears socket and writer,
 * and removes the channel from ERPSingleton.eventChannels. start() does not add the channel to
 * that list.
 */
package sk.tallemex.pos.event;

import general.ERPSingleton;

import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * Udalosti z OPY posiela na zariadenia, pripojene pomocou TCP/IP.
 */
public class SocketChannel extends TextChannel {
    private Socket socket = null;
    private OutputStreamWriter writer = null;

    /**
     * Cim prestava procedura sa vypla
     */
    private volatile boolean running = false;
    private volatile boolean ended = true;

    /**
     * Hlavny konstruktor
     * 
     * @param socket
     *            komunikacny kanal
     */
    public SocketChannel(Socket socket) {
        this.socket = socket;
        try {
            // If the stream cannot be obtained, writer stays null and the first write fails, which
            // triggers the same cleanup as any other write error.
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        } catch (Exception e) {
            writer = null;
        }
    }

    /**
     * Hlavna procedura komunikacneho kanala
     */
    public void run() {
        // udrziavanie spojenia posielanim prazdneho riadku
        try {
            while (running) {
                // The empty line doubles as a probe: a broken connection shows up here even when
                // no events are being sent.
                writer.write("\n");
                writer.flush();

                // uspanie 1 sekundu
                this.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                socket.close();
            } catch (Exception e1) {
            }

            socket = null;
            writer = null;
            synchronized (ERPSingleton.eventChannels) {
                ERPSingleton.eventChannels.remove(this);
            }
        }

        ended = true;
    }

    /**
     * Spusti komunikacny kanal
     */
    public synchronized void start() {
        // spustenie komunikacneho kanala
        running = true;
        // ended is cleared before the thread starts so that stop() waits for run() to finish.
        ended = false;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Zastav komunikacny kanal
     */
    public synchronized void stop() {
        running = false;
        // stop() holds the object's monitor while it waits, so sendText calls block until the
        // thread has ended and the socket is closed.
        while (!ended)
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }

        // After this, sendText fails on the null writer and removes the channel from the shared
        // list.
        try {
            socket.close();
        } catch (Exception e1) {
        }

        socket = null;
        writer = null;
    }

    @Override
    protected synchronized void sendText(String data) {
        try {
            // String.valueOf turns a null text into "null" instead of failing.
            writer.write(new StringBuilder(String.valueOf(data)).append("\n").toString());
            writer.flush();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception e1) {
            }

            socket = null;
            writer = null;
            synchronized (ERPSingleton.eventChannels) {
                ERPSingleton.eventChannels.remove(this);
            }
        }
    }

    @Override
    protected synchronized void sendText(String data, long time) {
        // The time is ignored, so the same text is sent whether or not a timestamp was supplied.
        sendText(data);
    }
}
