/*
 * Opens a cash drawer by writing a short pulse command to serial port COM1. initFM runs the base
 * initialisation, then looks up COM1 once and keeps the identifier for nativeOpenDrawer. If that
 * lookup failed, nativeOpenDrawer does nothing. openShuffle picks the bytes for drawer 1 or 2, and
 * nativeOpenDrawer opens the port, writes them and closes it on each call.
 */
package sk.tallemex.fm.bowa.posiflex.xp3xxx.pegas08;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

public class FMInterface extends sk.tallemex.fm.bowa.pegas08.FMInterface {
	private CommPortIdentifier shufflePortId = null; 

	public long initFM () throws Exception {
		long status = super.initFM();
		try {
			shufflePortId = CommPortIdentifier.getPortIdentifier("COM1"); 
		}catch (NoSuchPortException e) {
			// A missing port is not an error here: the base status is still returned, and later
			// drawer requests are skipped.
			shufflePortId = null;
			System.out.println ("No such port for shuffle (COM1)");
		}
		return status;
	}

	@Override
	public long openShuffle(int nShuffle) throws Exception{
		if (fmPegas == null)			
			return -10105L;
		try {
			//pulse command for drawer 1
			if (nShuffle == 1)
				nativeOpenDrawer(new byte[] {(byte)7, (byte)(int)'p', (byte)(int)'0', (byte)20, (byte)150});
			//pulse command for drawer 2
			if (nShuffle == 2)
				nativeOpenDrawer(new byte[] {(byte)7, (byte)(int)'p', (byte)(int)'1', (byte)20, (byte)150});
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// FM_OK comes back even when nShuffle is neither 1 nor 2 or the write threw.
		return FM_OK;
	}
	
	protected void nativeOpenDrawer(byte[] s){
		if (shufflePortId == null)
			return;
		SerialPort serialPort = null;
		try {
			// Waits up to 2000 ms for ownership of the port; a port held elsewhere ends in
			// PortInUseException and nothing is sent.
			serialPort = (SerialPort) shufflePortId.open("COM1", 2000);
			OutputStream outStream = serialPort.getOutputStream();
			outStream.write(s);				
			outStream.flush();
			// Closing after each pulse releases the port so the next call can open it again.
			serialPort.close();
			
		} catch (PortInUseException e) {
			e.printStackTrace();
		} catch (IOException e) { 
			if (serialPort != null)
				serialPort.close();
			e.printStackTrace();
		}
		
	}
}
