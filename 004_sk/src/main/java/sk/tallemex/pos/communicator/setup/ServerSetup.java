/*
 * Holds one server's id, description, address, port and open-paragon flag, and writes or reads
 * them as XML through XStream. The field names in the XML come from the annotation aliases. Each
 * load or save call builds its own XStream, registers the aliases of this class and then reads or
 * writes one object on the caller's stream, so a file written by saveSetup can be read by
 * loadSetup. clone gives an independent holder with the same values.
 */
package sk.tallemex.pos.communicator.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias("Server")
public class ServerSetup implements Cloneable {

  @XStreamAlias("Id")
  private Long id;
  
  @XStreamAlias("Description")
  private String description;
  
  @XStreamAlias("IpAddress")
  private String address;
  
  @XStreamAlias("IpPort")
  private Integer port;
  
  /**
   * Stays false unless it is set, or a stored file gives it a value.
   */
  @XStreamAlias("SynchronizeOpenParagon")
  private boolean synchronizeOpenParagon = false;

  public String getDescription() {
    return description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public Long getId() {
    return id;
  }
  
  public void setId(Long id) {
    this.id = id;
  }

  public String getAddress() {
    return address;
  }
  
  public void setAddress(String address) {
    this.address = address;
  }
  
  public Integer getPort() {
    return port;
  }
  
  public void setPort(Integer port) {
    this.port = port;
  }

  public boolean isSynchronizeOpenParagon() {
		return synchronizeOpenParagon;
	}

	public void setSynchronizeOpenParagon(boolean synchronizeOpenParagon) {
		this.synchronizeOpenParagon = synchronizeOpenParagon;
	}

	public static ServerSetup loadSetup(FileInputStream in) {
    XStream xstream = new XStream(new DomDriver());
    
    // The aliases must be registered before fromXML, or the annotated names in the file would not
    // match this class's fields.
    Annotations.configureAliases(xstream, ServerSetup.class);
        
    ServerSetup setup = (ServerSetup)xstream.fromXML(in);
        
    return setup;
  }
  
  public void saveSetup(FileOutputStream out) {
    XStream xstream = new XStream(new DomDriver());
    
    Annotations.configureAliases(xstream, ServerSetup.class);
    
    xstream.toXML(this, out);
  }
  
  @Override
  public synchronized Object clone() {
    try {
      // super.clone already copies every field; the assignments below repeat that copy, and the
      // copy shares the same String, Long and Integer values, which cannot change.
      ServerSetup s = (ServerSetup)super.clone();
      s.address = address;
      s.description = description;
      s.id = id;
      s.port = port;
      s.synchronizeOpenParagon = synchronizeOpenParagon;
      
      return s;
    } catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so super.clone does not throw here; this branch only turns
      // the checked exception into an error.
      throw new InternalError();
    }
  }
}
