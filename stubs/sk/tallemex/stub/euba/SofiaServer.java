/*
 * Stand-in for the back office's SOAP services of the soap.euba synchronizer: the PLU export
 * (mii_export_kmen_dat), answering with the PLU list it holds, and the closing report import
 * (mii_import_uzavierky), keeping what it receives. Both are published on this machine at the
 * soap:address of the WSDL files that the POS's clients use.
 */
package sk.tallemex.stub.euba;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebService;
import javax.xml.bind.JAXB;
import javax.xml.ws.Endpoint;

import sk.tallemex.synchronization.soap.euba.loadplu.DtExportKmenDatRequest;
import sk.tallemex.synchronization.soap.euba.loadplu.DtExportKmenDatResponse;
import sk.tallemex.synchronization.soap.euba.loadplu.MioExportKmenDat;
import sk.tallemex.synchronization.soap.euba.z40.DtImportUzavierkyRequest;
import sk.tallemex.synchronization.soap.euba.z40.DtImportUzavierkyResponse;
import sk.tallemex.synchronization.soap.euba.z40.MioImportUzavierky;

public class SofiaServer implements AutoCloseable {

	private final Endpoint export;
	private final Endpoint closing;
	private final List<DtImportUzavierkyRequest> received = Collections.synchronizedList(new ArrayList<DtImportUzavierkyRequest>());

	/** Publishes both services; plu is the list the export answers with. */
	public SofiaServer(List<DtExportKmenDatResponse.Item> plu) throws Exception {
		export = Endpoint.publish(address("WS_mio_export_kmen_dat.wsdl"), new Export(plu));
		closing = Endpoint.publish(address("WS_mio_import_uzavierky.wsdl"), new Closing(received));
	}

	/**
	 * Runs the stand-in as a program: PLU_FILE is the PLU list the export answers with, an XML
	 * document of the export response's items (item elements of MATNR, MAKTX, NUMTP, EAN11, KBETR,
	 * ZKBETR). The services listen at their WSDLs' addresses.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: SofiaServer PLU_FILE");
			System.exit(2);
		}
		new SofiaServer(JAXB.unmarshal(new File(args[0]), DtExportKmenDatResponse.class).getItem());
		System.out.println("SOAP stand-in at " + address("WS_mio_export_kmen_dat.wsdl") + " and " + address("WS_mio_import_uzavierky.wsdl"));
	}

	/** The closing reports received, in order. */
	public List<DtImportUzavierkyRequest> getReceived() {
		return new ArrayList<DtImportUzavierkyRequest>(received);
	}

	private static String address(String wsdl) throws Exception {
		try (InputStream in = SofiaServer.class.getClassLoader().getResourceAsStream(wsdl)) {
			Matcher m = Pattern.compile("soap:address\\s+location=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (!m.find())
				throw new IllegalStateException("no address in " + wsdl);
			return m.group(1);
		}
	}

	public void close() {
		export.stop();
		closing.stop();
	}

	@WebService(serviceName = "XI_555c29fada1534acbbe0682081f8cff2_Service", portName = "HTTPS_Port", targetNamespace = "http://minedu.sk/sofia/WS/Reg_pokladne",
			endpointInterface = "sk.tallemex.synchronization.soap.euba.loadplu.MioExportKmenDat")
	public static class Export implements MioExportKmenDat {
		private final List<DtExportKmenDatResponse.Item> plu;

		public Export(List<DtExportKmenDatResponse.Item> plu) {
			this.plu = plu;
		}

		public DtExportKmenDatResponse miiExportKmenDat(DtExportKmenDatRequest request) {
			DtExportKmenDatResponse response = new DtExportKmenDatResponse();
			response.getItem().addAll(plu);
			return response;
		}
	}

	@WebService(serviceName = "mio_import_uzavierky_Service", portName = "HTTPS_Port", targetNamespace = "http://minedu.sk/sofia/WS/Reg_pokladne",
			endpointInterface = "sk.tallemex.synchronization.soap.euba.z40.MioImportUzavierky")
	public static class Closing implements MioImportUzavierky {
		private final List<DtImportUzavierkyRequest> received;

		public Closing(List<DtImportUzavierkyRequest> received) {
			this.received = received;
		}

		public DtImportUzavierkyResponse miiImportUzavierky(DtImportUzavierkyRequest request) {
			DtImportUzavierkyResponse response = new DtImportUzavierkyResponse();
			if (request.getItem().isEmpty()) {
				response.setSTATUS("1");
				response.setMESSAGE("no items");
			} else {
				received.add(request);
				response.setSTATUS("0");
			}
			return response;
		}
	}
}
