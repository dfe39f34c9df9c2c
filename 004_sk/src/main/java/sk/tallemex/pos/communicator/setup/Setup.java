/*
 * Holds the communicator settings: one server entry, an ordered list of client entries and a
 * listening port. All of it is kept as XML in configuration/communicator.config, a path relative
 * to the working directory. The methods that take no argument open that file, pass the stream to
 * the stream-based method and close it in a finally block. The stream-based methods register
 * aliases for this class and for both entry classes, because the nested server and client objects
 * are written and read in the same document.
 */
package sk.tallemex.pos.communicator.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Settings")
public class Setup {

  public final static String FILE_NAME = "communicator.config";
  
  @XStreamAlias("Server")
	private ServerSetup server = new ServerSetup();
  
  @XStreamAlias("Clients")
  private List<ClientSetup> clients = new ArrayList<ClientSetup>();
  
  @XStreamAlias("IpPort")
  private int port = 5558;
  
  public ServerSetup getServer() {
    return server;
  }
  
  public void setServer(ServerSetup server) {
    this.server = server;
  }
  
  public int getClientsCount() {
    return clients.size();
  }
  
  /**
   * The index is a position in the list, from 0 to getClientsCount()-1; any other index throws
   * IndexOutOfBoundsException.
   */
  public ClientSetup getClientAt(int index) {
    return clients.get(index);
  }
  
  public void addClient(ClientSetup client) {
    clients.add(client);
  }

  /**
   * Inserting shifts the client at that index and every later client one place up, so indexes held
   * by callers move.
   */
  public void addClient(int index, ClientSetup client) {
    clients.add(index, client);
  }
  
  public ClientSetup removeClient(int index) {
    return clients.remove(index);
  }
  
  public int getPort() {
    return port;
  }
  
  public void setPort(int port) {
    this.port = port;
  }

  public static Setup loadSetup() throws IOException {
    FileInputStream in = new FileInputStream("configuration"+File.separator+FILE_NAME);
    try {
      return loadSetup(in);
    } finally {
      in.close();
    }
  }
  
  public static Setup loadSetup(FileInputStream in) {
    XStream xstream = new XStream(new DomDriver());
    
    Annotations.configureAliases(xstream, Setup.class);
    // All three classes need their aliases registered, because the server and the clients are
    // nested inside the Settings element.
    Annotations.configureAliases(xstream, ClientSetup.class);
    Annotations.configureAliases(xstream, ServerSetup.class);
        
    Setup setup = (Setup)xstream.fromXML(in);
        
    return setup;
  }
  
  public void saveSetup() throws IOException {
    // Opening the file this way replaces its earlier contents, so if the write fails the old
    // settings on disk are already gone.
    FileOutputStream out = new FileOutputStream("configuration"+File.separator+FILE_NAME);
    try {
      saveSetup(out);
    } finally {
      out.close();
    }
  }
  
  public void saveSetup(FileOutputStream out) {
    XStream xstream = new XStream(new DomDriver());
    
    Annotations.configureAliases(xstream, Setup.class);
    Annotations.configureAliases(xstream, ClientSetup.class);
    Annotations.configureAliases(xstream, ServerSetup.class);
        
    xstream.toXML(this, out);
  }  
}
