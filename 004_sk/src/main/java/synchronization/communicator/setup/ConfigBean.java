package synchronization.communicator.setup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The communicator server of the POS as the setup dialog edits it: the same address, description,
 * id and port as ServerSetup, with change events for the bound fields.
 */
public class ConfigBean {

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private String address;

    private String description;

    private Long id;

    private Integer port;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public String getAddress() {
	return address;
    }

    public void setAddress(String address) {
	String oldValue = this.address;
	this.address = address;
	propertyChangeSupport.firePropertyChange("address", oldValue, address);
    }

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

    public Integer getPort() {
	return port;
    }

    public void setPort(Integer port) {
	Integer oldValue = this.port;
	this.port = port;
	propertyChangeSupport.firePropertyChange("port", oldValue, port);
    }
}
