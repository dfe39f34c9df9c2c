/*
 * Keeps four sound file names and an enable flag in XML through XStream, and turns them into
 * playable Clip objects at run time. init must run before getClip returns anything, because the
 * clips are transient, so a freshly read object holds none. When sounds are disabled, init sets
 * all four clips to null. getClip picks a clip by one of the four int constants, stopAllClips
 * halts playback but keeps the clips usable, and close releases every open clip.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

/**
 * Data bean do drzania informacie o zvukovych suboroch.
 */
@XStreamAlias("Sound")
public class Sound {

	/**
	 * Keys accepted by getClip; any other value returns null.
	 */
	public static final int BEEP = 0;
	public static final int ERROR = 1;
	public static final int WRONG_KEY = 2;
	public static final int INFO = 3;

	static Logger logger = Logger.getLogger(Sound.class.toString());

	@XStreamAlias("ErrorFileName")
	private String errorFilename = "error.wav";

	@XStreamAlias("BeepFileName")
	private String beepFilename = "beep.wav";

	/**
	 * The wrong-key and info sounds also default to error.wav, yet each is still opened as its own
	 * Clip.
	 */
	@XStreamAlias("WrongKeyFileName")
	private String wrongKeyFilename = "error.wav";

	@XStreamAlias("InfoFileName")
	private String infoFilename = "error.wav";
	
	@XStreamAlias("Enable")
	private boolean enable = true ;

	private transient Clip wrongKeyClip;
	private transient Clip errorClip;
	private transient Clip beepClip;
	private transient Clip infoClip;

	public String getBeepFilename() {
		return beepFilename;
	}

	public void setBeepFilename(String filename) {
		this.beepFilename = filename;
	}

	public String getErrorFilename() {
		return errorFilename;
	}

	public void setErrorFilename(String filename) {
		this.errorFilename = filename;
	}

	public String getWrongKeyFilename() {
		return wrongKeyFilename;
	}

	public void setWrongKeyFilename(String filename) {
		this.wrongKeyFilename = filename;
	}

	public String getInfoFilename() {
		return infoFilename;
	}

	public void setInfoFilename(String filename) {
		this.infoFilename = filename;
	}

	public Clip getBeepClip() {
		return beepClip;
	}

	public Clip getErrorClip() {
		return errorClip;
	}

	public Clip getWrongKeyClip() {
		return wrongKeyClip;
	}

	public Clip getInfoClip() {
		return infoClip;
	}

	public void init() {
		if(enable){
			errorClip = openClip(errorFilename);
			beepClip = openClip(beepFilename);
			wrongKeyClip = openClip(wrongKeyFilename);
			infoClip = openClip(infoFilename);
		} else {
			errorClip = null;
			beepClip = null;
			wrongKeyClip = null;
			infoClip = null;
		}
	}

	public void prepareForSave() {

	}

	/**
	 * Loads the file from the sound directory relative to the working directory, so beep.wav
	 * becomes sound/beep.wav on Unix-like systems. Any failure, such as a missing file or an
	 * unsupported format, is logged and returns null, so one bad file leaves only that clip null.
	 * The stream is closed by try-with-resources after Clip.open has loaded the data.
	 */
	private Clip openClip(String filename) {
		Clip clip;
		try (AudioInputStream inputStream = AudioSystem
					.getAudioInputStream(new File("sound" + File.separator
							+ filename))) {
			AudioFormat format = inputStream.getFormat();
			DataLine.Info info = new DataLine.Info(Clip.class, format);
			clip = (Clip) AudioSystem.getLine(info);
			clip.open(inputStream);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			clip = null;
		}

		return clip;
	}
	
	public Clip getClip(int type){
		switch (type) {
		case BEEP:
			return getBeepClip();
		case ERROR:
			return getErrorClip();
		case WRONG_KEY:
			return getWrongKeyClip();
		case INFO:
			return getInfoClip();
		default:
			break;
		}
		return null;
	}
	
	public void close(){
		// A running clip is stopped before it is closed, and clips that are null or were never
		// opened are skipped.
		if(getBeepClip() != null && getBeepClip().isOpen()){
			if(getBeepClip().isRunning()){
				getBeepClip().stop();
			}
			getBeepClip().close();
		}
		if(getErrorClip() != null && getErrorClip().isOpen()){
			if(getErrorClip().isRunning()){
				getErrorClip().stop();
			}
			getErrorClip().close();
		}
		if(getInfoClip() != null && getInfoClip().isOpen()){
			if(getInfoClip().isRunning()){
				getInfoClip().stop();
			}
			getInfoClip().close();
		}
		if(getWrongKeyClip() != null && getWrongKeyClip().isOpen()){
			if(getWrongKeyClip().isRunning()){
				getWrongKeyClip().stop();
			}
			getWrongKeyClip().close();
		}
	}
	
	/**
	 * Stopping does not close the line, so the clips can be played again afterwards.
	 */
	public void stopAllClips(){
		if(errorClip != null){
			errorClip.stop();
		}
		if(beepClip != null){
			beepClip.stop();
		}
		if(wrongKeyClip != null){
			wrongKeyClip.stop();
		}
		if(infoClip != null){
			infoClip.stop();
		}
	}
	
	
};
