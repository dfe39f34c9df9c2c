/*
 * Holds the settings of one device, mapped to and from XML by XStream: an id, a device number, a
 * description, a PortSetup with serial port and baud rate, and the device's own command and result
 * directories. The port accessors delegate to the PortSetup, and readResolve keeps the device
 * number inside a fixed range after loading.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Device")
public class Device {
    @XStreamAlias("ID")
    private int id;
    @XStreamAlias("DeviceNumber")
    private int deviceNumber;
    @XStreamAlias("Description")
    private String description;
    @XStreamAlias("SerialPort")
    private PortSetup port;
    @XStreamAlias("CommandDirectory")
    private String commandDirectory = null;
    @XStreamAlias("ResultDirectory")
    private String resultDirectory = null;

    public Device() {

    }

    /**
     * Creates the PortSetup itself, so an instance from this constructor always has a port.
     * Description and both directories stay null.
     */
    public Device(int id, int deviceNumber, String comPort, int baudRate) {
        this.id = id;
        this.deviceNumber = deviceNumber;
        port = new PortSetup();
        port.setComPort(comPort);
        port.setBaudRate(baudRate);
    }

    /**
     * @return the baudRate
     */
    public int getBaudRate() {
        // This and getComPort delegate to port, so they throw NullPointerException while port is
        // null. That is the case after the no-arg constructor when neither setPort nor the XML has
        // supplied a SerialPort.
        return port.getBaudRate();
    }

    /**
     * @return the comPort
     */
    public String getComPort() {
        return port.getComPort();
    }

    /**
     * @return the deviceNumber
     */
    public int getDeviceNumber() {
        return deviceNumber;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the port
     */
    public PortSetup getPort() {
        return port;
    }

    /**
     * @param port
     *            the port to set
     */
    public void setPort(PortSetup port) {
        this.port = port;
    }

    /**
     * @param deviceNumber
     *            the deviceNumber to set
     */
    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getResultDirectory() {
        return resultDirectory;
    }

    public void setResultDirectory(String resultDirectory) {
        this.resultDirectory = resultDirectory;
    }

    public String getCommandDirectory() {
        return commandDirectory;
    }

    public void setCommandDirectory(String workingDirectory) {
        this.commandDirectory = workingDirectory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Clamps the device number loaded from XML into the range 32..255
    protected Object readResolve() {
        // The range is enforced only here, on deserialization; the constructors and
        // setDeviceNumber store any value. Example: 7 in the file becomes 32, 300 becomes 255, and
        // 100 stays 100.
        if (deviceNumber < 32) {
            deviceNumber = 32;
        }
        if (deviceNumber > 255) {
            deviceNumber = 255;
        }
        return this;
    }

}
