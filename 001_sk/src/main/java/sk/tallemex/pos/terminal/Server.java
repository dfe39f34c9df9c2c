/*
 * Accepts terminal connections on a TCP port in its own thread and hands each socket to a new
 * ServerThread. Each ServerThread is also subscribed to the server's pause, play and stop
 * broadcasts. Other threads steer the accept loop through exit, pause and play, which set the
 * shared state and then notify every subscriber. Connected terminals register under an id in a map
 * guarded by its own lock, and the license caps how many may register.
 */
package sk.tallemex.pos.terminal;

import general.ERPSingleton;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Server extends Thread {

  static Logger logger = Logger.getLogger(Server.class.toString());
  public static final int TERMINAL_REGISTERED = 0;
  public static final int TERMINAL_LICENSE_EXCEED = 1;
  public static final int TERMINAL_EXIST = 2;
  public static final int TERMINAL_UNREGISTERED = 3;
  private int port;
  /**
   * The initial value 0 equals ServerStateListener.PAUSE, so no connection is accepted until play
   * is called; volatile lets the loop see changes made by other threads.
   */
  private volatile int serverState = 0;
  /**
   * A copy-on-write list lets the accept loop add listeners while another thread iterates over it
   * to broadcast a state change.
   */
  private List<ServerStateListener> stateListeners = new CopyOnWriteArrayList<ServerStateListener>();
  private Map<String, ServerThread> terminals = new HashMap<String, ServerThread>();

  @Override
  public void run() {
    try {
      ServerSocket serverSocket = null;
      try {
        serverSocket = new ServerSocket(port);
        // The one-second accept timeout wakes the loop regularly, so a pause or stop takes effect
        // within about a second even when no client connects.
        serverSocket.setSoTimeout(1000);
      } catch (IOException e) {
        logger.log(Level.SEVERE, "Could not listen on port: " + port);
        return;
      }

      while (serverState != ServerStateListener.STOP) {

        try {
          Thread.sleep(1);
        } catch (InterruptedException ex) {
          // An interrupt ends the loop and closes the socket the same way a stop does.
          break;
        }

        if (serverState == ServerStateListener.PAUSE) {
          // While paused, incoming connections are not accepted and wait in the listening socket's
          // queue.
          continue;
        }
        try {
          // A timeout here is expected and just starts the next iteration; any other I/O error
          // closes the socket and is rethrown to the outer handler, which logs it.
          Socket socket = serverSocket.accept();
          if (socket.isConnected()) {
            logger.log(Level.INFO, "trying establish connection ... [" + socket.getRemoteSocketAddress() + ":" + socket.getPort() + "]" + "\nLocalPort: " + socket.getLocalPort());
            // Each terminal is served by its own thread, subscribed before it starts so it
            // receives later state changes.
            ServerThread terminalServer = new ServerThread(socket, this);
            terminalServer.setPriority(MIN_PRIORITY);
            addStateListener(terminalServer);
            terminalServer.start();
            logger.log(Level.INFO, "connection established... [" + socket.getRemoteSocketAddress() + ":" + socket.getPort() + "]" + "\nLocalPort: " + socket.getLocalPort());
          }
        } catch (SocketTimeoutException ex) {
        } catch (IOException ex) {
          serverSocket.close();
          throw ex;
        }
      }
      serverSocket.close();
    } catch (IOException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  public void exit() {
    // The state is set before listeners are notified, so the accept loop stops on its next check
    // regardless of what the listeners do.
    serverState = ServerStateListener.STOP;
    for (ServerStateListener stateListener : stateListeners) {
      if (stateListener != null) {
        stateListener.stateChanged(ServerStateListener.STOP);
      }
    }
  }

  public void pause() {
    serverState = ServerStateListener.PAUSE;
    for (ServerStateListener stateListener : stateListeners) {
      if (stateListener != null) {
        stateListener.stateChanged(ServerStateListener.PAUSE);
      }
    }
  }

  public void play() {
    serverState = ServerStateListener.PLAY;
    for (ServerStateListener stateListener : stateListeners) {
      if (stateListener != null) {
        stateListener.stateChanged(ServerStateListener.PLAY);
      }
    }
  }

  public Server(int port) {
    this.port = port;
  }

  private void addStateListener(ServerStateListener stateListener) {
    stateListeners.add(stateListener);
  }

  /**
   * An id already present returns TERMINAL_EXIST. Otherwise the terminal is admitted when the
   * license is unlimited or, under the five-terminal license, while fewer than five are
   * registered: the fifth is admitted at size 4 and the sixth refused. With neither license flag
   * set, every new id is refused.
   */
  public int register(String pseudoId, ServerThread thread) {
    synchronized (terminals) {
      if (terminals.containsKey(pseudoId)) {
        return TERMINAL_EXIST;
      } else if (!(ERPSingleton.getLicense().isTerminalServerUnlimited() ||
              ERPSingleton.getLicense().isTerminalServerTo5() && terminals.size() < 5)) {
        return TERMINAL_LICENSE_EXCEED;
      }
      terminals.put(pseudoId, thread);
      return TERMINAL_REGISTERED;
    }

  }

  /**
   * Removing an unknown id changes nothing, and the result is always TERMINAL_UNREGISTERED.
   */
  public int unregister(String pseudoId) {
    synchronized (terminals) {
      terminals.remove(pseudoId);
    }
    return TERMINAL_UNREGISTERED;
  }
}
