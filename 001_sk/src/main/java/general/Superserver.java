/*
 * Runs an accept loop on its own thread. It listens on a port, greets each client with a ready
 * line and reads one reply line. A client that sends the event-listener command is wrapped in a
 * SocketChannel, recorded both in its own list and in ERPSingleton.eventChannels, and started;
 * other clients are closed. start launches the loop; stop clears the running flag and waits until
 * the loop has stopped and unregistered its channels and set ended.
 */
package general;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.event.SocketChannel;

public class Superserver implements Runnable {

    /**
     * running tells the loop to continue, and ended tells stop that cleanup has finished; both are
     * volatile because they are read across threads. ended starts true, so stop before start
     * returns at once.
     */
    private volatile boolean running=false;
    private volatile boolean ended=true;
    
    private int port = 9999;
    
    /**
     * Only channels opened by this server, so shutdown removes these from the shared list and
     * leaves the others alone.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    
    @Override
    public void run() {

        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            // The one-second timeout makes accept return regularly so the loop can see running
            // turn false; the resulting SocketTimeoutException is ignored below.
            serverSocket.setSoTimeout(1000);
        }
        catch (IOException ex) {
            // If the port cannot be bound, the thread ends quietly with ended set, so stop still
            // returns.
            ended=true;
            return;
        }

        // an I/O error ends the accept loop
        try {
            while (running) {

                try {
                    Thread.sleep(100);

                    Channel channel;
                    
                    try {
                        Socket socket = serverSocket.accept();
                        try {
                        if (socket.isConnected()) {

                            BufferedInputStream iStream = new BufferedInputStream(socket.getInputStream());
                            OutputStreamWriter oStream = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");

                            oStream.write("PEGASPOS SUPERSERVER READY\n");
                            oStream.flush();

                            // readLine gives up after one second and returns "", so a silent
                            // client fails the command check and is closed.
                            String answer = readLine(iStream);
                            if (answer.trim().equals("RUN EVENTLISTENER")) {
                                channel = new SocketChannel(socket); 
                                // Added to both lists under the lock on the shared list, the same
                                // lock the shutdown code takes to remove them.
                                synchronized (ERPSingleton.eventChannels) {
                                    channels.add(channel);
                                    ERPSingleton.eventChannels.add(channel);    
                                }
                                channel.start();
                            } else {
                                socket.close();    
                            }
                            
                            
                        }
                        }
                        catch (IOException ioe) {
                            // A handshake I/O error closes only this client; the accept loop goes
                            // on.
                            try {
                                socket.close();
                            }
                            catch (IOException ce) {
                            }
                        }
                    }
                    catch (SocketTimeoutException ste) {
                    }
                }
                catch (InterruptedException ex) {
                    break;
                }
            }

            serverSocket.close();
        }
        catch (IOException ex) {
            try {
                serverSocket.close();
            }
            catch (IOException ce) {
            }
        }

        // After the loop ends, every channel it started is stopped and taken out of the shared
        // list.
        synchronized (ERPSingleton.eventChannels) {
            for (int i=0;i<channels.size(); i++) {
                Channel channel = channels.get(i);
                channel.stop();
                ERPSingleton.eventChannels.remove(channel);    
            }    
            channels.clear();
        }
        // Set last, so stop returns only after channel cleanup is done.
        ended=true;
    }

    public synchronized void start(int port) {
        running=true;
        ended=false;
        this.port = port;
        Thread t=new Thread(this);
        t.start();
    }

    /**
     * Busy-waits in 5 ms steps; with the accept timeout and the 100 ms sleep, this can take over a
     * second.
     */
    public synchronized void stop() {
        running=false;
        while(!ended) {
            try {
                Thread.sleep(5);
            }
            catch (Exception ex) {

            }
        }
    }
    
    /**
     * Reads one byte at a time by polling available(), dropping CR and ending at LF, which is not
     * returned. The one-second limit covers the whole line, not each byte, and on expiry returns
     * "" and discards what was read. The bytes are decoded as UTF-8.
     */
    private static String readLine(BufferedInputStream iStream) throws IOException{
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] b = new byte[1];
        long time = System.currentTimeMillis();
        while(true) {
            if (iStream.available()!=0) {
                iStream.read(b);
                break;
            }
            if ((System.currentTimeMillis()-time)>1000) return "";
        }
        while(b[0]!=(byte)10) {
            if (b[0]!=(byte)13) {
                byteOut.write(b);
            }
            while(true) {
                if (iStream.available()!=0) {
                    iStream.read(b);
                    break;
                }
                if ((System.currentTimeMillis()-time)>1000) return "";
            }
        }
        return new String(byteOut.toByteArray(), "UTF-8");
    }
}
