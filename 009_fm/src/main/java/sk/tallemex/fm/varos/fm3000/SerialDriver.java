package sk.tallemex.fm.varos.fm3000;

/**
 * The FM3000 talks over the same serial line handling as the FT4000.
 */
public class SerialDriver extends sk.tallemex.fm.varos.ft4000.SerialDriver {

	public SerialDriver(String port, int baud, boolean isUsb) {
		super(port, baud, isUsb);
	}
}
