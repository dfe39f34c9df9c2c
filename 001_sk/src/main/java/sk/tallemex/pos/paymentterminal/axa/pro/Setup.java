/*
 * Holds the terminal's serial line settings with their defaults and reads or writes them as XML
 * through XStream, with element names taken from the aliases, so the root element is Settings.
 */
package sk.tallemex.pos.paymentterminal.axa.pro;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias ("Settings")
public class Setup
{
    // These defaults remain whenever PaymentTerminal can't load the file.
    @XStreamAlias ("ComPort" ) private String comPort  = "COM1";
    @XStreamAlias ("BaudRate") private  int   baudRate = 9600;
    @XStreamAlias ("Parity")   private String parity   = "none";
    // A float so that 1.5 can be stored; initTerminal compares it with 2.0 and 1.5.
    @XStreamAlias ("StopBit")  private float  stopBit  = 1.0f;
    @XStreamAlias ("DataBits") private  int   dataBits = 8;
    
    public int getBaudRate() { return baudRate; }
    public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
    public String getComPort() { return comPort; }
    public void setComPort(String comPort) { this.comPort = comPort; }
    public int getDataBits() { return dataBits; }
    public void setDataBits(int dataBits) { this.dataBits = dataBits; }
    public String getParity() { return parity; }
    public void setParity(String parity) { this.parity = parity; }
    public float getStopBit() { return stopBit; }
    public void setStopBit(float stopBit) { this.stopBit = stopBit; }

    public static Setup load(FileInputStream stream) {
		XStream xstream = new XStream(new DomDriver());
		// Aliases are registered before parsing so the element names match those that save writes.
		Annotations.configureAliases(xstream, new Class[] { Setup.class });
		return (Setup) xstream.fromXML(stream);
	}

	public void save(FileOutputStream stream) {
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[] { Setup.class });
		xstream.toXML(this, stream);
	}
}
