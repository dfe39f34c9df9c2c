/*
 * Base flow shared by every fiscal-module request type: sendToFm builds a Result prefilled from
 * the document, picks the device, gets a cached or new FmInterface, and lets the subclass's
 * processDocument do the work. It then closes the port unless the setup keeps it permanently open.
 * Interfaces are cached per device id in a static map shared by all subclasses, so an interface
 * and its port outlive a single request. Failures are caught and turned into an error code and
 * message on the Result instead of being thrown, and the elapsed time is set on the returned
 * result.
 */
package sk.tallemex.pegas06.server.datec.message.fm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.FmInterface;
import sk.tallemex.fm.PegasFm;
import sk.tallemex.fm.general.FmException;
import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.out.Result;

public abstract class Communicator {
	
	/**
	 * Static, so every subclass instance shares one cache; getFmInterface adds entries and
	 * removeFmInterface drops them.
	 */
	private static final Map<Integer, FmInterface>fmInterfaces = new HashMap<Integer, FmInterface>();
	/**
	 * Number of the last sell document sent; starts at Long.MIN_VALUE so a first document is not
	 * taken for a repeat unless its number is that value.
	 */
	public static long lastSellDocumentNo = Long.MIN_VALUE;
	
	protected abstract void processDocument(Document doc, FmInterface fmInterface, Device device, Setup setup, Result result) throws Exception;

	public Result sendToFm(Setup setup, Document doc){
		
		Result result = createResult(doc);
		long startTime = System.currentTimeMillis();

		FmInterface fmInterface = null;

		try {
			
			// get device from setup
			Device device = getDevice(setup, doc.getPrinterIp(), doc.getPort());
			fmInterface = getFmInterface(setup, device);

			processDocument(doc, fmInterface, device, setup, result);

			// if port is opened on each request we must close port
			if(!setup.getXmlMode().isPermanentPort()){
				fmInterface.closePort();
			}
			
		} catch (FmException e) {
			e.printStackTrace();
			result.setErrorCode(e.getErrorCode());
			// The interface's getErrorMessage turns the module error into text when an interface
			// exists; if the failure came before one was obtained, the exception's own message is
			// used.
			String errorMessage = fmInterface != null ? fmInterface.getErrorMessage(e) : e.getMessage();
			result.setDescription(errorMessage);
			result.setTranslation(errorMessage);
			// Closing is still attempted after an error, and any exception from closing is
			// swallowed so the original error stays on the result.
			try { if(!setup.getXmlMode().isPermanentPort())fmInterface.closePort(); } catch (Exception ex) {}
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			result.setErrorCode(e.getErrorCode());
			String errorMessage = fmInterface != null ? fmInterface.getErrorMessage(e) : e.getMessage();
			result.setDescription(errorMessage);
			result.setTranslation(errorMessage);
			try { if (!setup.getXmlMode().isPermanentPort()) fmInterface.closePort(); } catch (Exception ex) {}
		} catch (Exception e) {
			e.printStackTrace();
			// -10001 marks any failure that is neither an FmException nor a Pegas06FMException;
			// the description is then the raw exception message.
			result.setErrorCode(-10001);
			String errorMessage = e.getMessage();
			result.setDescription(errorMessage);
			result.setTranslation(errorMessage);
			if(fmInterface != null)try { if(!setup.getXmlMode().isPermanentPort()){ fmInterface.closePort(); } } catch (Exception ex) {}
		}
		
		long endTime = System.currentTimeMillis();
		// Milliseconds from before the device lookup to now, so failed requests are timed as well.
		result.setPrintingTime(endTime - startTime);
		
		return result;
	}
	
	protected void destroyParagon(FmInterface fmInterface, Device device, Setup setup){
		// Any exception from destroying the paragon is swallowed; the caller gets no signal of
		// failure.
		try { fmInterface.processDestroyParagon(device, setup); } catch (Exception ex) {} 
	}
	
	private Device getDevice(Setup setup, String ip, int port) {
		// setup.getDevice(1) is returned whatever ip and port the document carries.
		return setup.getDevice(1);
	}
	
	/**
	 * Removing from the cache does not close the port; ClosePortCommunicator closes it before
	 * calling this.
	 */
	protected void removeFmInterface(Device device) throws Pegas06FMException{
		
		if(device == null){
			return;
		}
		
		int deviceId = device.getId();
		
		if(fmInterfaces.containsKey(deviceId)){
			fmInterfaces.remove(deviceId);
		}
	}

	protected FmInterface getFmInterface(Setup setup, Device device) throws Exception {

		if(device == null){
			return null;
		}
		
		int deviceId = device.getId();
		FmInterface fmInterface;

		if(fmInterfaces.containsKey(deviceId)){
			fmInterface = fmInterfaces.get(deviceId);
			// In per-request mode the port was closed after the previous request, so a reused
			// interface reopens it here; in permanent mode it is left open.
			if(!setup.getXmlMode().isPermanentPort()){
				fmInterface.openPort();
			}
			
		}else{
			
			// Only the Upos type is refused; any other type string builds a PegasFm on the
			// device's COM port and baud rate.
			if(setup.getXmlMode().getFmType().equals("Upos")) {
				// UposFm needs the UPOS driver (sk.tallemex.fm.upos), which the project does not hold.
				throw new Exception("Upos: fiscal module driver not available");
			} else {
				fmInterface = new PegasFm(device.getComPort(), device.getBaudRate(), 1, setup.getLogging().isLowLevelLogEnabled());
			}
			
			if(setup.isAutoTwoLineItem()){
				fmInterface.setAutoTwoLineItem(true);
			}else{
				fmInterface.setAutoTwoLineItem(false);
			}
			
			// init runs once per new interface, after the two-line-item flag is set; if it throws,
			// nothing is cached and the next request tries again.
			fmInterface.init();
			
			fmInterfaces.put(deviceId, fmInterface);
		}
		
		return fmInterface;
	}

	private Result createResult(Document doc) {
		Result result = new Result();
		// Defaults to success with empty texts; the catch blocks in sendToFm overwrite these on
		// failure.
		result.setErrorCode(0);
		result.setDescription("");
		result.setTranslation("");
		result.setOperation(doc.getDocumentType());
		result.setPrinterType(doc.getPrinterType());
		result.setIpAddress(doc.getPrinterIp());
		result.setPort(doc.getPort());
		
		return result;
	}

	protected void readInfoFromFM(FmInterface fmInterface, Device device, Result result) {
		
		try {
			// PaperOk is set before reading, so it remains when the read does not change it or
			// throws; exceptions here are only printed, so a completed print is not turned into an
			// error.
			result.setPaperNearEnd("PaperOk");
			fmInterface.processReadInfoFromFm(device, result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	protected void log(String text) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
		
		// The timestamp is joined to the text with no separator.
		System.out.println(sdf.format(new Date(System.currentTimeMillis())) + text);
	}

}
