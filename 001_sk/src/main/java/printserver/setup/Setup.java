/*
 * Holds the print server settings read from and written to XML: the listening port, the configured
 * printers and an optional sound file. initSetup and save register the same annotated classes and
 * the same no-reference mode, so a saved file reads back. initSetup also limits deserialized types
 * to this package and loads the sound into a Clip, which is transient and never written.
 */
package printserver.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

@XStreamAlias("Settings")
public class Setup {

	public static final String FILE_NAME = "printserver.config";

	@XStreamAlias("IpPort")
	private int port = 4444;

	@XStreamAlias("Printers")
	private List<Printer> printers = new ArrayList<Printer>();

	@XStreamAlias("Sound")
	private String sound = null;
    /**
     * Set only by initSetup; it is null when no sound is configured or the sound could not be
     * opened.
     */
    private transient Clip soundClip = null;

	// {{ GETTERS/SETTERS

    public Clip getSoundClip() {
		return soundClip;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String aSound) {
		sound = aSound;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	public int getPrintersCount() {
		return printers.size();
	}

	public Printer getPrinterAt(int i) {
		return printers.get(i);
	}

	public void addPrinter(Printer aPrinter) {
		printers.add(aPrinter);
	}

	public void removePrinterAt(int idx) {
		printers.remove(idx);
	}

	// }}

	// {{ INIT

	public static Setup initSetup(FileInputStream aInputStream) {
		XStream xstream = new XStream(new DomDriver());
			xstream.processAnnotations(new Class[] {
					Setup.class,
					Printer.class,
					ParallelPrinter.class,
					WinPrinter.class,
					SerialPrinter.class,
					NetworkMiniPrinter.class});
			// Without references every printer is written in full; save uses the same mode.
			xstream.setMode(XStream.NO_REFERENCES);
			XStream.setupDefaultSecurity(xstream);
			xstream.allowTypesByWildcard(new String[] {"printserver.setup.**"});
			Setup aSetup = (Setup)xstream.fromXML(aInputStream);
			
			if (aSetup.sound != null)
				aSetup.soundClip = aSetup.openClip(aSetup.sound);

			return aSetup;
	}

	//}}

	// {{ SAVE

	public void save(FileOutputStream aFileOutputStream) {
		XStream xstream = new XStream(new DomDriver());
		xstream.processAnnotations(new Class[] {
				Setup.class,
				Printer.class,
				ParallelPrinter.class,
				WinPrinter.class,
				SerialPrinter.class,
				NetworkMiniPrinter.class});
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.toXML(this, aFileOutputStream);
	}

	// }}

	private Clip openClip(String aFilename) {
		Clip aResult = null;

		try {
			// The file is looked up in a sound directory relative to the working directory, so
			// beep.wav resolves to sound/beep.wav; its absolute path is printed to standard
			// output.
			File file = new File("sound" + File.separator + aFilename);
			System.out.println(file.getAbsolutePath());

			AudioInputStream audioInputStream;
			audioInputStream = AudioSystem.getAudioInputStream(new File("sound" + File.separator + aFilename));
			try {
			AudioFormat af = audioInputStream.getFormat();

            DataLine.Info info = new DataLine.Info(Clip.class, af);
			aResult = (Clip) AudioSystem.getLine(info);
			// Opening loads the audio into the clip, so the stream can be closed right after.
			aResult.open(audioInputStream);
			} finally {
				audioInputStream.close();
			}

		} catch (Exception e) {
				// Any failure is printed and yields no clip rather than an exception.
				e.printStackTrace();
				return null;
		}
		return aResult;
	}

	public void stopAllClips() {
		// Only the single configured clip exists to stop; nothing happens without one.
		if (soundClip != null) {
			soundClip.stop();
		}
	}
}
