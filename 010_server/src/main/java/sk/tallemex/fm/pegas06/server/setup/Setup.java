/*
 * Stores the server's IP port (4445 unless set) and a list of fiscal modules, and converts them to
 * and from XML with XStream. initSetup and save each build an XStream with a DOM driver and
 * register the alias annotations of both classes, so element names such as Settings, IpPort and
 * FiscalModules match in both directions. main builds a sample with one module and writes it to
 * configuration/Pegas06RemoteServer.config.
 */
package sk.tallemex.fm.pegas06.server.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Settings")
public class Setup {

	public static final String FILE_NAME = "Pegas06RemoteServer.config";

	@XStreamAlias("IpPort")
	private int port = 4445;

	@XStreamAlias("FiscalModules")
	private List<FiscalModule> modules;

	public Setup() {
		this.modules = new ArrayList<FiscalModule>();
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	public int getFiscalModulesCount() {
		return this.modules.size();
	}

	public FiscalModule getFiscalModuleAt(int index) {
		return this.modules.get(index);
	}

	public void addFiscalModule(FiscalModule module) {
		this.modules.add(module);
	}

	public static Setup initSetup(FileInputStream fis) {

		XStream xstream = new XStream(new DomDriver());
		// Both classes are registered here and again in save; without FiscalModule's aliases,
		// nested Pegas06 elements would not map to that class.
		Annotations.configureAliases(xstream, Setup.class);
		Annotations.configureAliases(xstream, FiscalModule.class);

		return (Setup) xstream.fromXML(fis);

	}

	public void save(FileOutputStream fos) {

		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);
		Annotations.configureAliases(xstream, FiscalModule.class);

		xstream.toXML(this, fos);
	}

	public static void main(String[] params) {

		// Writes a sample file with one module where MultiServer reads it.
		Setup s = new Setup();

		FiscalModule fm = new FiscalModule(1, "COM5", 57600);
		s.modules.add(fm);

		try {
			new File("configuration").mkdirs();
			FileOutputStream fos = new FileOutputStream("configuration" + File.separator + FILE_NAME);
			try {
				s.save(fos);
			} finally {
				// Closing in finally releases the file even when serialization throws; the outer
				// catch then only prints the stack trace.
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
