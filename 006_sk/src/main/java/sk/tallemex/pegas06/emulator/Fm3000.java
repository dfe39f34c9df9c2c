/*
 * Emulates a printer command protocol on top of a fiscal module. init loads the setup and connects
 * the module, reads the module's VAT rates into a letter map, opens an input source and starts run
 * on a background thread. run reads decoded chars one at a time, buffers plain text and, after
 * each ESC, dispatches the next char as a command. Receipts go through printParagon, which
 * collects CR-terminated rows up to ESC e and turns marked rows into item, payment and
 * announcement calls on the module. In file mode (setup flag isEmulateFM2000S), printed texts are
 * appended to a journal and status files are rewritten beside the command file, and exit stops the
 * loop, which closes both ports, notifies listeners and ends the process.
 */
package sk.tallemex.pegas06.emulator;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.FMUtil;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.ServerAction;
import sk.solnevik.fm.pegas06.ServerStateListener;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.solnevik.fm.ui.CommunicationStreamPanel;
import sk.solnevik.fm.ui.ServerPopupMenu;
import sk.tallemex.common.BooleanHolder;
import sk.tallemex.math.Number;

/**
 * Implements Runnable for the input loop started in init, and ServerAction, which init hands to
 * the tray ServerPopupMenu as its target.
 */
public class Fm3000 implements Runnable, ServerAction {
	public static final String ICON_FILE_NAME = "systray.gif";
	/**
	 * Passed as the device argument of every fiscal module call in this class.
	 */
	private static final int DEVICE_NUMBER = 1;
	private static final boolean VAROS_ROZSIRENY_MOD = false;

	
	/**
	 * States of run: WAITING_FOR_DATA appends incoming chars to the text buffer, and
	 * WAITING_FOR_COMMAND treats the next char as a command letter. ESC switches to command mode
	 * and each handled command switches back.
	 */
	protected final static int WAITING_FOR_COMMAND   = 1;
	protected final static int WAITING_FOR_DATA      = 2;
	
	protected final static char CONTROL_ESC   = 0x1B;
	protected final static char CONTROL_CR    = 0x0D;
	protected final static char CONTROL_LF    = 0x0A;
	protected final static char CONTROL_FF    = 0x0C;
	protected final static char CONTROL_ETX   = 0x03;
	
	/**
	 * Command letters that follow an ESC in the input; run dispatches on them only in
	 * WAITING_FOR_COMMAND.
	 */
	protected final static char COMMAND_PARAGON_BEGIN           = 'b';
	protected final static char COMMAND_NOFM_PARAGON_BEGIN      = 'n';
	protected final static char COMMAND_PARAGON_END             = 'e';
	protected final static char COMMAND_PRINT_PARAGON_COPY      = 'c';
	protected final static char COMMAND_PARAGON_FINALIZED       = 'k';
	protected final static char COMMAND_PARAGON_PAYMENT         = 'P';
	protected final static char COMMAND_PRINT_DISPLAY           = '>';
	protected final static char COMMAND_SET_ESCAPE_SEQ          = 'F';
	protected final static char COMMAND_SET_DATETIME            = 't';
	protected final static char COMMAND_PRINT_REPORT_X          = 'x';
	protected final static char COMMAND_PRINT_REPORT_Z1         = 'd';
	protected final static char COMMAND_PRINT_REPORT_Z1_COPY    = 'D';
	protected final static char COMMAND_PRINT_REPORT_Z2         = 'm';
	protected final static char COMMAND_PRINT_REPORT_Z2_COPY    = 'M';
	protected final static char COMMAND_PRINT_YEARLY_REPORT_Z   = 'y';
	protected final static char COMMAND_PRINT_YEARLY_REPORT_Z_COPY   = 'Y';
	protected final static char COMMAND_GET_FM_ID               = 'i';
	protected final static char COMMAND_GET_FM_VARS             = 'I';
	protected final static char COMMAND_GET_LAST_PARAGON        = 'Q';
	protected final static char COMMAND_GET_PRINTER_STATE       = 's';
	protected final static char COMMAND_OPEN_CASH_DRAWER        = 'o';
	
	/**
	 * Sale markers inside a receipt row: printParagon maps ESC1, ESC2, ESC3, ESC7 and ESC0 to the
	 * setup's VAT rates A to E and passes the row to itemSale.
	 */
	protected final String ESC1 = new String(new char[]{CONTROL_ESC, '1'});
	protected final String ESC2 = new String(new char[]{CONTROL_ESC, '2'});
	protected final String ESC3 = new String(new char[]{CONTROL_ESC, '3'});
	protected final String ESC7 = new String(new char[]{CONTROL_ESC, '7'});
	protected final String ESC0 = new String(new char[]{CONTROL_ESC, '0'});
	
	/**
	 * Void markers, mapped to the same rates A to E in this order and passed to itemVoid.
	 */
	protected final String ESC4 = new String(new char[]{CONTROL_ESC, '4'});
	protected final String ESC5 = new String(new char[]{CONTROL_ESC, '5'});
	protected final String ESC6 = new String(new char[]{CONTROL_ESC, '6'});
	protected final String ESC8 = new String(new char[]{CONTROL_ESC, '8'});
	protected final String ESC9 = new String(new char[]{CONTROL_ESC, '9'});
	
	/**
	 * ESC k closes the item part of a receipt and triggers the payment call; ESC e ends the
	 * receipt.
	 */
	protected final String ESCk = new String(new char[]{CONTROL_ESC, 'k'});
	protected final String ESCe = new String(new char[]{CONTROL_ESC, 'e'});
	
	/**
	 * Letter right after a void marker that picks the module call in itemVoid: A voids the item, B
	 * sends a discount, and anything else is sent as a return.
	 */
	protected final char STORNO = 'A';
	protected final char ZLAVA = 'B';
	protected final char ZAPORNA_POLOZKA = 'C';
	
	/**
	 * Payment markers that may appear in footer rows after ESC k; payment strips them from the row
	 * before it is printed.
	 */
	protected final String ESCP1 = new String(new char[]{CONTROL_ESC, 'P', '1'});
	protected final String ESCP2 = new String(new char[]{CONTROL_ESC, 'P', '2'});
	protected final String ESCP3 = new String(new char[]{CONTROL_ESC, 'P', '3'});
	protected final String ESCP4 = new String(new char[]{CONTROL_ESC, 'P', '4'});
	protected final String ESCP5 = new String(new char[]{CONTROL_ESC, 'P', '5'});
	
	/**
	 * Mask letters for sellingLineMask. Each uppercase letter copies one row char at the current
	 * read position into its field, and X skips one char. Each lowercase form reads the next mask
	 * char as a delimiter and takes row chars up to it.
	 */
	protected final static char NULL_MASK = 'X';
	protected final static char COMMODITY_NAME_MASK = 'N';
	protected final static char COMMODITY_AMOUNT_MASK = 'M';
	protected final static char COMMODITY_UNIT_MASK = 'J';
	protected final static char UNIT_PRICE_MASK = 'P';
	
	protected final static char NULL_MASK_SEPARATOR = 'x';
	protected final static char COMMODITY_NAME_MASK_SEPARATOR = 'n';
	protected final static char COMMODITY_AMOUNT_MASK_SEPARATOR = 'm';
	protected final static char COMMODITY_UNIT_MASK_SEPARATOR = 'j';
	protected final static char UNIT_PRICE_MASK_SEPARATOR = 'p';
	
	private Device device = null;	
	private Setup setup;
	/**
	 * Starts in data mode, so text before the first ESC is buffered, not dispatched.
	 */
	private int state = WAITING_FOR_DATA;	
	/**
	 * Fixed-width layout: name from row chars 0-9, unit 10-12, unit price 13-19 and amount 20-22.
	 * Spaces match no mask case and consume no row char, so the trailing NNN reads row chars 23-25
	 * into the name, and only for rows at least 34 to 36 chars long.
	 */
	private String sellingLineMask = "NNNNNNNNNNJJJPPPPPPPMMM          NNN";
	/**
	 * Command source chosen in init: a command file reader in file mode, otherwise a serial port.
	 */
	private InputPort inPort = null;
	private SerialDriver outPort = null;
	private LowLevelFMInterface fiscalModule = null;
	/**
	 * Maps each VAT rate percent read from the module in init to its letter A to E; itemSale and
	 * itemVoid reject rates that are missing here.
	 */
	private Map<Integer, String> vats = new HashMap<Integer, String>();
	private Number payment1 = Number.ZERO;
	private Number payment2 = Number.ZERO;
	private Number payment3 = Number.ZERO;
	private Number payment4 = Number.ZERO;
	private Number payment5 = Number.ZERO;
	
	/**
	 * Text of the last daily, monthly and yearly closure as returned by getLastParagon, kept for
	 * the copy commands; each stays null until its closure runs.
	 */
	private String lastDailyClosure = null;
	private String lastMonthlyClosure = null;
	private String lastYearlyClosure = null;
	
	private CommunicationStreamPanel communicationStreamPanel = null;
	private JFrame cspFrame;
	/**
	 * Code page used to decode each input byte in readInput and to encode every reply and file
	 * write.
	 */
	private String inputCharSet = "Cp1250";
	private List<ServerStateListener> serverListeners = new ArrayList<ServerStateListener>();
	private Thread thread = null;
	private boolean serverRunning = true;
	/**
	 * Folder of the command file; it is set only in file mode, where the journal and info files
	 * go.
	 */
	private File journalDir;
	
	/**
	 * Main input loop. sb collects plain text between commands and is handed to the handlers,
	 * which either consume it (return true, after which sb is cleared) or append leftover input to
	 * it. Any exception ends the loop.
	 */
	public void run() {
		try {
			char inChar;
			StringBuilder sb = new StringBuilder();

			while (serverRunning) {
				inChar = readInput();

				switch (state) {
					case WAITING_FOR_COMMAND:
						// Unknown command letters match no case, so state stays
						// WAITING_FOR_COMMAND and the next char is dispatched as a command too.
						switch (inChar) {
							case COMMAND_PARAGON_BEGIN:
								if (printParagon(sb)) {
									sb.setLength(0);
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_NOFM_PARAGON_BEGIN:
								// sb is reused as the buffer here, so text buffered before this
								// command is dropped; the body up to a form feed is printed line
								// by line as announcements in a receipt of its own.
								sb.setLength(0);
								while ((inChar = readInput()) != CONTROL_FF) {
									sb.append(inChar);
								}
								String[] rows = sb.toString().split("\n");
								fiscalModule.paragonBegin(DEVICE_NUMBER, 0, 3, 0, 0, 0, 0);
								for (int i = 0; i < rows.length; i++){
									fiscalModule.printAnnouncement(DEVICE_NUMBER, i + 1, rows[i]);
								}
								fiscalModule.paragonEnd(DEVICE_NUMBER, rows.length + 1, 0);
								// In file mode the printed text is appended to the journal, and
								// getFmVars in server mode rewrites the status files.
								if (this.setup.getEmulator().isEmulateFM2000S()) {
									File journal = new File(journalDir, "blocek_out.txt");
									if (!journal.exists()) journal.createNewFile();
									FileOutputStream fos = new FileOutputStream(journal, true);
									fos.write(fiscalModule.getLastParagon(DEVICE_NUMBER).getBytes(inputCharSet));
									fos.flush();
									fos.close();
									getFmVars(sb, setup.getEmulator().isEmulateFM2000S());
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_REPORT_X:
								fiscalModule.printReport(DEVICE_NUMBER, 'X', 1);
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_REPORT_Z1:
								if (this.reportZ1(sb)) {
									sb.setLength(0);
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_REPORT_Z1_COPY:
								// Reprints the saved daily closure line by line as announcements;
								// nothing is printed when no daily closure ran since start.
								if (this.lastDailyClosure != null){
									String[] bowaRows = lastDailyClosure.split("\n");
									fiscalModule.paragonBegin(DEVICE_NUMBER, 0, 3, 0, 0, 0, 0);
									for (int i = 0; i < bowaRows.length; i++){
										fiscalModule.printAnnouncement(DEVICE_NUMBER, i + 1, bowaRows[i]);
									}
									fiscalModule.paragonEnd(DEVICE_NUMBER, bowaRows.length + 1, 0);
								}								
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_REPORT_Z2:
								if (this.reportZ2(sb)) {
									sb.setLength(0);
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_REPORT_Z2_COPY:
								// Same reprint as the daily copy, using the saved monthly closure.
								if (this.lastMonthlyClosure != null){
									String[] bowaRows = lastMonthlyClosure.split("\n");	
									fiscalModule.paragonBegin(DEVICE_NUMBER, 0, 3, 0, 0, 0, 0);
									for (int i = 0; i < bowaRows.length; i++){
										fiscalModule.printAnnouncement(DEVICE_NUMBER, i + 1, bowaRows[i]);
									}
									fiscalModule.paragonEnd(DEVICE_NUMBER, bowaRows.length + 1, 0);
								}	
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_YEARLY_REPORT_Z:
								if (this.reportYearly(sb)) {
									sb.setLength(0);
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_YEARLY_REPORT_Z_COPY:
								// Same reprint, using the saved yearly closure.
								if (lastYearlyClosure != null){
									String[] bowaRows = lastYearlyClosure.split("\n");	
									fiscalModule.paragonBegin(DEVICE_NUMBER, 0, 3, 0, 0, 0, 0);
									for (int i = 0; i < bowaRows.length; i++){
										fiscalModule.printAnnouncement(DEVICE_NUMBER, i + 1, bowaRows[i]);
									}
									fiscalModule.paragonEnd(DEVICE_NUMBER, bowaRows.length + 1, 0);
								}	
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_PARAGON_COPY:
								fiscalModule.repeatParagon(DEVICE_NUMBER);
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_PRINT_DISPLAY:
								// Display text runs up to ETX and is sent in one printDisplay
								// call.
								StringBuilder printDisplay = new StringBuilder();
								while ((inChar = readInput()) != CONTROL_ETX) {
									printDisplay.append(inChar);
								}
								fiscalModule.printDisplay(DEVICE_NUMBER, 1, "", printDisplay.toString());
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_GET_FM_VARS:
								// Sends the status lines only; server mode is off, so no info
								// files are written.
								if (getFmVars(sb, false)) {
									sb.setLength(0);
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_GET_FM_ID:
								// The identity reply is sent only in serial mode; in file mode
								// this command produces no answer.
								if (!this.setup.getEmulator().isEmulateFM2000S()) {
									inPort.send("FM3000  \r\n".getBytes(inputCharSet));
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_GET_PRINTER_STATE:
								// No status is read from the module; the query is answered by
								// raising DTR on the input port.
								inPort.setDTR(true);
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_SET_DATETIME:
								if (setDateTime(sb)) {
									sb.setLength(0);
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_SET_ESCAPE_SEQ:
								sendEscape(sb);
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_GET_LAST_PARAGON:
								// The last receipt text is split at ';' and each part is sent back
								// as its own CRLF-terminated line.
								String[] rr = fiscalModule.getLastParagon(DEVICE_NUMBER).split(";");
								for (int i = 0; i < rr.length; i++) {
									inPort.send((rr[i] + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet));
								}
								state = WAITING_FOR_DATA;
								break;
							case COMMAND_OPEN_CASH_DRAWER:
								// Fixed escape string in the same tilde-hex form that sendEscape
								// builds, passed to the module as is.
								fiscalModule.setEscapeSequence(DEVICE_NUMBER, "~1B~70~0~20~80");
								state = WAITING_FOR_DATA;
								break;
						} //                   endswitch WAITING FOR COMMAND

						break;
					case WAITING_FOR_DATA: 
						break;
					default: 
						continue;
				} //                 endswitch STATE

				// Runs after every branch on inChar, which holds the command letter or, for
				// commands that read a payload, the terminator they stopped at. A non-ESC value is
				// appended to sb, and an ESC arms command mode again.
				if (inChar == CONTROL_ESC) {
					state = WAITING_FOR_COMMAND;
				} else {
					sb.append(inChar);
				}
			} //              endwhile
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both after exit interrupts the thread and after any handler exception. A failing
		// module close is ignored, so listeners are still notified before System.exit.
		inPort.closePort();
		try {
			fiscalModule.closePort();
		} catch (Exception e) {
		}
		for (ServerStateListener listener : serverListeners) {
			listener.serverExited();
		}
		System.exit(0);
	}

	/**
	 * Prints a Z report with argument 1 and keeps its text for the copy command. In file mode it
	 * also appends the text to the journal and rewrites the status files. It always returns true,
	 * so run always clears sb.
	 */
	private boolean reportZ1(StringBuilder sb) throws Exception {
		fiscalModule.printReport(DEVICE_NUMBER, 'Z', 1);
		lastDailyClosure = fiscalModule.getLastParagon(DEVICE_NUMBER);
		if (this.setup.getEmulator().isEmulateFM2000S()) {
			File journal = new File(journalDir, "blocek_out.txt");
			// The file is created when missing and opened in append mode, so each printed text is
			// added to the end of one journal.
			if (!journal.exists()) journal.createNewFile();
			FileOutputStream fos = new FileOutputStream(journal, true);
			fos.write(lastDailyClosure.getBytes(inputCharSet));
			fos.flush();
			fos.close();
			getFmVars(sb, setup.getEmulator().isEmulateFM2000S());
		}
		return true;
	}

	/**
	 * Same flow as reportZ1 with report argument 2; the text is saved for the monthly copy
	 * command.
	 */
	private boolean reportZ2(StringBuilder sb) throws Exception {
		fiscalModule.printReport(DEVICE_NUMBER, 'Z', 2);
		lastMonthlyClosure = fiscalModule.getLastParagon(DEVICE_NUMBER);
		if (this.setup.getEmulator().isEmulateFM2000S()) {
			File journal = new File(journalDir, "blocek_out.txt");
			if (!journal.exists()) journal.createNewFile();
			FileOutputStream fos = new FileOutputStream(journal, true);
			fos.write(lastMonthlyClosure.getBytes(inputCharSet));
			fos.flush();
			fos.close();
			getFmVars(sb, setup.getEmulator().isEmulateFM2000S());
		}
		return true;
	}

	/**
	 * Same flow for the yearly closure, which the module prints through printYearlyClosure.
	 */
	private boolean reportYearly(StringBuilder sb) throws Exception {
		fiscalModule.printYearlyClosure(DEVICE_NUMBER, "Pegas006");
		lastYearlyClosure = fiscalModule.getLastParagon(DEVICE_NUMBER);
		if (this.setup.getEmulator().isEmulateFM2000S()) {
			File journal = new File(journalDir, "blocek_out.txt");
			if (!journal.exists()) journal.createNewFile();
			FileOutputStream fos = new FileOutputStream(journal, true);
			fos.write(lastYearlyClosure.getBytes(inputCharSet));
			fos.flush();
			fos.close();
			getFmVars(sb, setup.getEmulator().isEmulateFM2000S());
		}
		return true;
	}

	/**
	 * Reads an escape sequence up to ETX and forwards it as tilde-hex text. More than 17 chars
	 * before ETX aborts the command: the 18 chars read so far go to sb, false is returned, and run
	 * reads the rest of the sequence as ordinary data.
	 */
	private boolean sendEscape(StringBuilder sb) throws Exception {
		StringBuilder esc = new StringBuilder();

		char inChar;
		while ((inChar = readInput()) != CONTROL_ETX) {
			esc.append(inChar);
			if (esc.length() > 17) {
				sb.append(esc);
				return false;
			}
		}
		StringBuilder convertedEsc = new StringBuilder();
		String charValue;
		for (int i = 0; i < esc.length(); i++) {
			convertedEsc.append("~");
			// Each char becomes '~' plus its lowercase hex code, padded to two digits: ESC then
			// 'p' gives ~1b~70. A char decoded above 0xFF, such as the euro sign at 0x20AC, yields
			// four digits.
			charValue = Integer.toHexString((int) esc.charAt(i));
			if (charValue.length() == 1) convertedEsc.append("0");
			convertedEsc.append(charValue);
		}
		fiscalModule.setEscapeSequence(DEVICE_NUMBER, convertedEsc.toString());
		return true;
	}

	/**
	 * Reads a time command up to CR. When the command starts with 11111, it edits the module's
	 * current date-time string and writes the result back; otherwise the text is appended to sb
	 * and false is returned.
	 */
	private boolean setDateTime(StringBuilder sb) throws Exception {
		char inChar;
		StringBuilder varosTime = new StringBuilder();
		// Chars are read in pairs: the first of each pair is only compared with CR and the second
		// is appended. CR therefore ends the read only when it arrives as the first char of a
		// pair.
		while ((inChar = readInput()) != CONTROL_CR) {
			inChar = readInput();
			varosTime.append(inChar);
		}

		// Fewer than five kept chars make substring throw, which ends run's loop.
		if (varosTime.substring(0, 5).equals("11111")) {
			// Starts from fields 1 and 2 of module variable E51 joined together; the codes below
			// overwrite single positions of that string.
			String[] t = fiscalModule.getVariable(DEVICE_NUMBER, "E51").split(";");
			StringBuilder bowaTime = new StringBuilder();
			bowaTime.append(t[1]);
			bowaTime.append(t[2]);
			// From index 5 on, a code char selects a position and the char after it is the new
			// value. For example, the pair '2','5' sets position 11 to '5', and the pair '7','0'
			// sets position 0 to '0'. Code '1' and unknown chars change nothing and consume only
			// themselves.
			for (int i = 5; i < varosTime.length(); i++) {
				switch (varosTime.charAt(i)) {
					case '1' :
						break;
					case '2' :
						i++;
						bowaTime.setCharAt(11, varosTime.charAt(i));
						break;
					case '3' :
						i++;
						bowaTime.setCharAt(10, varosTime.charAt(i));
						break;
					case '4' :
						i++;
						bowaTime.setCharAt(9, varosTime.charAt(i));
						break;
					case '5' :
						i++;
						bowaTime.setCharAt(8, varosTime.charAt(i));
						break;
					case '6' :
						i++;
						bowaTime.setCharAt(1, varosTime.charAt(i));
						break;
					case '7' :
						i++;
						bowaTime.setCharAt(0, varosTime.charAt(i));
						break;
					case '8' :
						i++;
						bowaTime.setCharAt(3, varosTime.charAt(i));
						break;
					case '9' :
						i++;
						bowaTime.setCharAt(2, varosTime.charAt(i));
						break;
					case ':' :
						i++;
						bowaTime.setCharAt(7, varosTime.charAt(i));
						break;
					case ';' :
						i++;
						bowaTime.setCharAt(6, varosTime.charAt(i));
						break;
				}
			}
			// Positions 4 and 5 are forced to '2' and '0' before the string is sent.
			bowaTime.setCharAt(4, '2');
			bowaTime.setCharAt(5, '0');
			fiscalModule.setDateTime(DEVICE_NUMBER, bowaTime.toString());
			return true;
		}
		sb.append(varosTime);
		return false;
	}

	/**
	 * Reads ten module variables, builds ten CRLF-terminated status lines and sends them to the
	 * input port in this order. With serverMode it also rewrites info.txt with the unpadded E21
	 * value and info.ful with all ten lines. It always returns true.
	 */
	private boolean getFmVars(StringBuilder sb, boolean serverMode) throws Exception {

		String[] vE31 = fiscalModule.getVariable(DEVICE_NUMBER, "E31").split(";");
		String[] vE21 = fiscalModule.getVariable(DEVICE_NUMBER, "E21").split(";");
		String[] vE11 = fiscalModule.getVariable(DEVICE_NUMBER, "E11").split(";");
		String[] v121 = fiscalModule.getVariable(DEVICE_NUMBER, "131").split(";");
		String[] v122 = fiscalModule.getVariable(DEVICE_NUMBER, "132").split(";");
		String[] v123 = fiscalModule.getVariable(DEVICE_NUMBER, "133").split(";");
		String[] v124 = fiscalModule.getVariable(DEVICE_NUMBER, "134").split(";");
		String[] v125 = fiscalModule.getVariable(DEVICE_NUMBER, "135").split(";");
		String[] v1B1 = fiscalModule.getVariable(DEVICE_NUMBER, "1B1").split(";");
		String[] vE51 = fiscalModule.getVariable(DEVICE_NUMBER, "E51").split(";");

		// Values are fields of ';'-split variables, right-aligned by width: %1$5s turns 42 into
		// three spaces followed by 42.
		byte[] r1 = (String.format("%1$3s", "1") + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r2 = (String.format("%1$5s", vE21[1]) + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r2x = (vE21[1] + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r3 = (String.format("%1$5s", vE11[1]) + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r4 = (String.format("%1$5s", vE11[2]) + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r5 = (String.format("%1$15s", v121[2]) + " Sk" + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r6 = (String.format("%1$15s", v122[2]) + " Sk" + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r7 = (String.format("%1$15s", v123[2]) + " Sk" + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		byte[] r8 = (String.format("%1$15s", v124[2]) + " Sk" + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		// The ninth line is the negated sum of fields 1 and 3 of 1B1: 12.50 and 3.00 give -15.50,
		// padded to 15 chars and followed by ' Sk'.
		BigDecimal bd = new BigDecimal(v1B1[1]);
		bd = bd.add(new BigDecimal(v1B1[3]));
		bd = bd.negate();
		byte[] r9 = (String.format("%1$15s", bd.toString()) + " Sk" + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		
		// Fields 1 and 2 of E51 are joined by a space and cut to 13 chars, and shorter text is
		// padded with NUL chars. The inserts run from right to left so earlier offsets stay valid:
		// 'abcdefgh ijklmn' becomes 'ab.cd.efgh.' followed by seven spaces and 'ij:kl'.
		StringBuilder dateTime = new StringBuilder(vE51[1]);
		dateTime.append(" ");
		dateTime.append(vE51[2]);
		dateTime.setLength(13);
		dateTime.insert(11, ':');
		dateTime.insert(8, ".      ");
		dateTime.insert(4, '.');
		dateTime.insert(2, '.');

		byte[] r10 = (dateTime.toString() + CONTROL_CR + CONTROL_LF).getBytes(inputCharSet);
		
		
		
		inPort.send(r1);
		inPort.send(r2);
		inPort.send(r3);
		inPort.send(r4);
		inPort.send(r5);
		inPort.send(r6);
		inPort.send(r7);
		inPort.send(r8);
		inPort.send(r9);
		inPort.send(r10);
		
		if (serverMode) {
			// Both files are deleted and recreated, so each call replaces their contents instead
			// of appending.
			File infoFile = new File(journalDir, "info.txt");
			if (infoFile.exists()) infoFile.delete();
			infoFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(infoFile);
			fos.write(r2x);
			fos.flush();
			fos.close();
			
			File infoFullFile = new File(journalDir, "info.ful");
			if (infoFullFile.exists()) infoFullFile.delete();
			infoFullFile.createNewFile();
			fos = new FileOutputStream(infoFullFile);
			fos.write(r1);
			fos.write(r2);
			fos.write(r3);
			fos.write(r4);
			fos.write(r5);
			fos.write(r6);
			fos.write(r7);
			fos.write(r8);
			fos.write(r9);
			fos.write(r10);
			fos.flush();
			fos.close();
		}
		return true;
	}

	/**
	 * Collects one receipt from the input and drives it into the fiscal module. It returns true
	 * after ESC e is handled. On any exception it prints the trace, cancels the open receipt with
	 * destroyParagon and returns false, so run keeps sb.
	 */
	private boolean printParagon(StringBuilder sb) throws Exception {
		String rowData;
		char inChar;
		try {
			// When field 5 of F11 equals "0", sellingDayBegin is called before the receipt starts.
			if (fiscalModule.getVariable(DEVICE_NUMBER, "F11").split(";")[5].equals("0"))
				fiscalModule.sellingDayBegin(DEVICE_NUMBER, 1);
	
			StringBuilder data = new StringBuilder();
			List<String> rows = new ArrayList<String>();
			// Rows end at CR and LF is dropped. ESC followed by anything but 'e' stays in the row
			// as a two-char marker. ESC e, appended to the text since the last CR, forms the final
			// row and starts the processing pass.
			while (true) {
				inChar = readInput();
				if (inChar == CONTROL_CR) {
					rows.add(data.toString());
					data.setLength(0);
				} else if (inChar == CONTROL_LF) {
					// ignore
				} else if (inChar == CONTROL_ESC) {
					inChar = readInput();
					if (inChar == 'e') {
						data.append(CONTROL_ESC);
						data.append(inChar);
						rows.add(data.toString());
						data.setLength(0);
						int dataRow;
						data.setLength(0);
						// row counts the module calls that take a row argument, and the module
						// gets row % 10, so the numbers wrap: a counter of 12 is sent as 2.
						int row = 0;
						Number n;
						// Until ESC k, unmarked rows are buffered in unprintedRows to become the
						// header and prelines; after it they are printed directly as footer text.
						Boolean paragonBody = true;
						List<String> unprintedRows = new ArrayList<String>();
						// Shared with itemSale and itemVoid so that only the first item of the
						// receipt opens it with paragonBegin.
						BooleanHolder paragonBegin = new BooleanHolder(false);
						for (dataRow = 0; dataRow < rows.size(); dataRow++) {
							rowData = rows.get(dataRow);
							// Markers are tested in this fixed order and the first match wins, so
							// a row holding two markers is handled only by the earlier test.
							if (rowData.contains(ESC1)){
								row = itemSale(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatA(), ESC1, row);
								continue;
							}
							
							if (rowData.contains(ESC2)){
								row = itemSale(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatB(), ESC2, row);
								continue;
							}
							
							if (rowData.contains(ESC3)){
								row = itemSale(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatC(), ESC3, row);
								continue;
							}
							
							if (rowData.contains(ESC7)){
								row = itemSale(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatD(), ESC7, row);
								continue;
							}
							
							if (rowData.contains(ESC0)){
								row = itemSale(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatE(), ESC0, row);
								continue;
							}
							
							if (rowData.contains(ESC4)){
								row = itemVoid(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatA(), ESC4, row);
								continue;
							}
							
							if (rowData.contains(ESC5)){
								row = itemVoid(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatB(), ESC5, row);
								continue;
							}

							if (rowData.contains(ESC6)){
								row = itemVoid(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatC(), ESC6, row);
								continue;
							}

							if (rowData.contains(ESC8)){
								row = itemVoid(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatD(), ESC8, row);
								continue;
							}

							if (rowData.contains(ESC9)){
								row = itemVoid(paragonBegin, unprintedRows, rowData, setup.getEmulator().getVatE(), ESC9, row);
								continue;
							}
							
							if (rowData.contains(ESCk)){
								// Buffered rows that no item consumed are printed as non-fiscal
								// text before the payment.
								for (int i = 0; i < unprintedRows.size(); i++){
									fiscalModule.printAnnouncementNF(DEVICE_NUMBER, row % 10, unprintedRows.get(i));
									row++;
								}
								unprintedRows.clear();
								
								int idx = rowData.indexOf(ESCk);

								String finalCount = rowData.substring(0, idx);
								StringBuilder c = new StringBuilder(rowData.substring(idx + 1));
								for (int i = 0; i < c.length(); i++){
									if ("0123456789.".indexOf(c.charAt(i)) == -1){
										c.deleteCharAt(i);
										i--;
									}
								}
								n = new Number(c.toString());
								// Payment is issued with fixed arguments and a fixed label, then
								// the pass switches to footer mode.
								fiscalModule.payment(DEVICE_NUMBER, row % 10, 16, 0, 0, 0, "Uhraden\u00e9");
								row++;
								paragonBody = false;
								continue;
							}
							
							if (rowData.contains(ESCe)){
								// A row containing ESC e closes the receipt; any text before the
								// marker on that row is not printed.
								fiscalModule.paragonEnd(DEVICE_NUMBER, row % 10, 0);
								if (this.setup.getEmulator().isEmulateFM2000S()) {
									File journal = new File(journalDir, "blocek_out.txt");
									if (!journal.exists()) journal.createNewFile();
									FileOutputStream fos = new FileOutputStream(journal, true);
									fos.write(fiscalModule.getLastParagon(DEVICE_NUMBER).getBytes(inputCharSet));
									fos.flush();
									fos.close();
									getFmVars(sb, setup.getEmulator().isEmulateFM2000S());
								}
								return true;
							}
							
							if (paragonBody){
								unprintedRows.add(rowData);
							}else{
								
								// Footer rows have their payment markers removed before being
								// printed as announcements.
								if (rowData.contains(ESCP1)) rowData = payment(ESCP1, payment1, rowData);
								if (rowData.contains(ESCP2)) rowData = payment(ESCP2, payment2, rowData);
								if (rowData.contains(ESCP3)) rowData = payment(ESCP3, payment3, rowData);
								if (rowData.contains(ESCP4)) rowData = payment(ESCP4, payment4, rowData);
								if (rowData.contains(ESCP5)) rowData = payment(ESCP5, payment5, rowData);
								fiscalModule.printAnnouncement(DEVICE_NUMBER, row % 10, rowData);
							}
							row++;
						}
						break;
					} else {
						data.append(CONTROL_ESC);
						data.append(inChar);
					}
				} else {
					data.append(inChar);
				}
			} //                   endwhile
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The row for destroyParagon is field 4 of F11 plus one, wrapped modulo 10; errors
			// here are ignored because the receipt has already failed.
			int row = Integer.parseInt(fiscalModule.getVariable(DEVICE_NUMBER, "F11").split(";")[4]);
			row++;
			fiscalModule.destroyParagon(DEVICE_NUMBER, row % 10, "ERROR");
		} catch (Exception e){
		}
		return false;
	}
	
	/**
	 * Collects the digits, minus signs and dots after the marker into a Number, then returns the
	 * row with every occurrence of the marker removed; callers print that returned row.
	 */
	private String payment(String control, Number payment, String rowData){
		Number n;
		int idx = rowData.indexOf(control);
		StringBuilder c = new StringBuilder(rowData.substring(idx + control.length()));
		for (int i = 0; i < c.length(); i++){
			if ("-0123456789.".indexOf(c.charAt(i)) == -1){
				c.deleteCharAt(i);
				i--;
			}
		}
		n = new Number(c.toString());
		payment = payment.add(n);
		rowData = rowData.replace(control, "");
		return rowData;
	}
	
	/**
	 * Storno, zlava alebo zaporna polozka
	 */
	private int itemVoid(BooleanHolder paragonBegin, List<String> unprintedRows, String rowData, Integer fmVat, String control, int row) throws Exception{
		// Handles one void-marked row and returns the row counter advanced past every call it
		// made. It follows the same steps as itemSale: it checks the rate against vats, opens the
		// receipt on the first item, places buffered text and parses the row with sellingLineMask.
		Number n;
		if (!vats.containsKey(fmVat)) {
			System.out.println("Vat not defined in FM");
			throw new Exception("Vat not defined in FM [" + fmVat + "]");
		}
		int idx = rowData.indexOf(control);
		String name = rowData.substring(0, idx) + String.format("%1$2s", fmVat) + "%";
		StringBuilder c = new StringBuilder(rowData.substring(idx + control.length()));
		// Every char except digits and dots is deleted, so the letter after the marker drops out:
		// 'A12.50' gives 12.50.
		for (int i = 0; i < c.length(); i++){
			if ("0123456789.".indexOf(c.charAt(i)) == -1){
				c.deleteCharAt(i);
				i--;
			}
		}
		n = new Number(c.toString());

		// For the first item of a receipt, up to seven buffered rows, oldest first and joined by
		// CRLF, become the additional header. The footer is then cleared and paragonBegin opens
		// the receipt, using one row number.
		if (!paragonBegin.isValue()) {
			StringBuilder additionalHeader = new StringBuilder();
			for (int i = 0; i < 7; i++){
				if (unprintedRows.size() > 0) {
					if (additionalHeader.length() > 0){
						additionalHeader.append(CONTROL_CR);
						additionalHeader.append(CONTROL_LF);
					}
					additionalHeader.append(unprintedRows.get(0));
					unprintedRows.remove(0);
				}
			}
			fiscalModule.setAdditionalHeader(DEVICE_NUMBER, additionalHeader.toString());
			fiscalModule.setAdditionalFooter(DEVICE_NUMBER, "");
			fiscalModule.paragonBegin(DEVICE_NUMBER, row % 10, 0, 1, 0, 2, 0);
			row++;
			paragonBegin.setValue(true);
		}
		
		// vats has an entry for fmVat, checked at the top; the first char of that entry is the VAT
		// code passed to the item call.
		char vat = vats.get(fmVat).charAt(0);
		// Of the rows still buffered, the newest becomes the item's preline with a 'Y' prefix, and
		// the older ones are printed as non-fiscal text before the item, each using one row
		// number.
		if (unprintedRows.size() > 0) {
			fiscalModule.setPreline(DEVICE_NUMBER, "Y" + unprintedRows.get(unprintedRows.size() - 1));
			unprintedRows.remove(unprintedRows.size() - 1);
				
			if (unprintedRows.size() > 0) {
				for (int j = 0; j < unprintedRows.size(); j++) {
						fiscalModule.printAnnouncementNF(DEVICE_NUMBER, row % 10, unprintedRows.get(j));
						row++;
				}
				unprintedRows.clear();
			}
		} 
		

		// Defaults used when the mask is empty or its fields fail to parse: amount 1, unit price
		// 0, no unit.
		double mn = 1D;
		double jc = 0D;
		String mj = "";
		
		if (sellingLineMask != null && !sellingLineMask.trim().equals("")){
			// Only the first min(row length, mask length) mask chars are applied. j is the read
			// position in the row and moves apart from ii when separators or unmatched mask chars
			// occur.
			int e = rowData.length();
			if (e > sellingLineMask.length()) e = sellingLineMask.length();
			int ii;
			int j = 0;
			
			StringBuilder name1 = new StringBuilder();
			StringBuilder mn1 = new StringBuilder();
			StringBuilder mj1 = new StringBuilder();
			StringBuilder jc1 = new StringBuilder();
			
			for (ii = 0; ii < e; ii++){
				switch(sellingLineMask.charAt(ii)){
					case NULL_MASK:
						j++;
						break;
					case COMMODITY_NAME_MASK:
						name1.append(rowData.charAt(j));
						j++;
						break;
					case COMMODITY_AMOUNT_MASK:
						mn1.append(rowData.charAt(j));
						j++;
						break;
					case COMMODITY_UNIT_MASK:
						mj1.append(rowData.charAt(j));
						j++;
						break;
					case UNIT_PRICE_MASK:
						jc1.append(rowData.charAt(j));
						j++;
						break;
					case NULL_MASK_SEPARATOR:
						// The char after a separator letter is the delimiter, and ++ii steps over
						// it so it is not read as a mask letter. When the delimiter is missing, j
						// stays where it was and the field takes the rest of the row.
						char sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}
						}
						break;
					case COMMODITY_NAME_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								name1.append(rowData.charAt(k));
							}
						}
						break;
					case COMMODITY_AMOUNT_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								mn1.append(rowData.charAt(k));
							}
						}
						break;
					case COMMODITY_UNIT_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								mj1.append(rowData.charAt(k));
							}
						}
						break;
					case UNIT_PRICE_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								jc1.append(rowData.charAt(k));
							}
						}
						break;
				}
			}
			try{
				// The amount must parse. An empty unit price is derived as the total over the
				// amount, rounded to 2 places: a total of 25.00 with amount 2 gives 12.50. On
				// success the mask name replaces the rate-suffixed default name.
				mn = Double.parseDouble(mn1.toString().trim());
				if (jc1.toString().trim().equals("")){
					jc = n.divide(mn).round(2).doubleValue();
				}else{
					jc = Double.parseDouble(jc1.toString().trim());
				}
				name = name1.toString();
				mj = mj1.toString();
			}catch (NumberFormatException e1){
				System.out.println("Error: '" + sellingLineMask + "' is bad format for " + rowData + " ... precessed without formatting");
				mn = 1D;
				jc = 0D;
				mj = "";
			}
		}
		switch (rowData.charAt(idx + control.length())) {
			case STORNO:
				fiscalModule.itemVoid(DEVICE_NUMBER, row % 10, name, n.doubleValue(), vat, mn, jc, mj);
				break;
			case ZLAVA :
				fiscalModule.itemDiscount(DEVICE_NUMBER, row % 10, name,  0, n.doubleValue(), vat);
				break;
			default: 
				fiscalModule.itemReturn(DEVICE_NUMBER, row % 10, name, n.doubleValue(), vat, mn, jc, mj);
		}
		row++;		
		return row;
	}
	
	/**
	 * predaj
	 */
	private int itemSale(BooleanHolder paragonBegin, List<String> unprintedRows, String rowData, Integer fmVat, String control, int row) throws Exception{
		// Handles one sale-marked row and returns the advanced row counter. It throws when the
		// rate is not in vats, and that exception aborts the whole receipt in printParagon.
		Number n;
		if (!vats.containsKey(fmVat)) {
			System.out.println("Vat not defined in FM");
			throw new Exception("Vat not defined in FM [" + fmVat + "]");
		}
		int idx = rowData.indexOf(control);
		// The default name is the text before the marker, then the rate right-aligned in two
		// chars, then '%': 'Chlieb' with rate 5 gives 'Chlieb 5%', and with rate 20 it gives
		// 'Chlieb20%'.
		String name = rowData.substring(0, idx) + String.format("%1$2s", fmVat) + "%";
		StringBuilder c = new StringBuilder(rowData.substring(idx + control.length()));
		for (int i = 0; i < c.length(); i++){
			if ("0123456789.".indexOf(c.charAt(i)) == -1){
				c.deleteCharAt(i);
				i--;
			}
		}
		// The total keeps only digits and dots after the marker, so '12,50' loses its comma and
		// reads as 1250.
		n = new Number(c.toString());

		if (!paragonBegin.isValue()) {
			StringBuilder additionalHeader = new StringBuilder();
			for (int i = 0; i < 7; i++){
				if (unprintedRows.size() > 0) {
					if (additionalHeader.length() > 0){
						additionalHeader.append(CONTROL_CR);
						additionalHeader.append(CONTROL_LF);
					}
					additionalHeader.append(unprintedRows.get(0));
					unprintedRows.remove(0);
				}
			}
			fiscalModule.setAdditionalHeader(DEVICE_NUMBER, additionalHeader.toString());
			fiscalModule.setAdditionalFooter(DEVICE_NUMBER, "");
			fiscalModule.paragonBegin(DEVICE_NUMBER, row % 10, 0, 1, 0, 2, 0);
			row++;
			paragonBegin.setValue(true);
		}
		
		char vat = vats.get(fmVat).charAt(0);
		if (unprintedRows.size() > 0) {
			fiscalModule.setPreline(DEVICE_NUMBER, "Y" + unprintedRows.get(unprintedRows.size() - 1));
			unprintedRows.remove(unprintedRows.size() - 1);
				
			if (unprintedRows.size() > 0) {
				for (int j = 0; j < unprintedRows.size(); j++) {
						fiscalModule.printAnnouncementNF(DEVICE_NUMBER, row % 10, unprintedRows.get(j));
						row++;
				}
				unprintedRows.clear();
			}
		} 
		

		double mn = 1D;
		double jc = 0D;
		String mj = "";
		
		// Same mask parsing as in itemVoid. With a mask 'n;M' and the row 'Mlieko;2', the name
		// becomes 'Mlieko' up to the ';' and the M reads '2' as the amount.
		if (sellingLineMask != null && !sellingLineMask.trim().equals("")){
			int e = rowData.length();
			if (e > sellingLineMask.length()) e = sellingLineMask.length();
			int ii;
			int j = 0;
			
			StringBuilder name1 = new StringBuilder();
			StringBuilder mn1 = new StringBuilder();
			StringBuilder mj1 = new StringBuilder();
			StringBuilder jc1 = new StringBuilder();
			
			for (ii = 0; ii < e; ii++){
				switch(sellingLineMask.charAt(ii)){
					case NULL_MASK:
						j++;
						break;
					case COMMODITY_NAME_MASK:
						name1.append(rowData.charAt(j));
						j++;
						break;
					case COMMODITY_AMOUNT_MASK:
						mn1.append(rowData.charAt(j));
						j++;
						break;
					case COMMODITY_UNIT_MASK:
						mj1.append(rowData.charAt(j));
						j++;
						break;
					case UNIT_PRICE_MASK:
						jc1.append(rowData.charAt(j));
						j++;
						break;
					case NULL_MASK_SEPARATOR:
						char sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}
						}
						break;
					case COMMODITY_NAME_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								name1.append(rowData.charAt(k));
							}
						}
						break;
					case COMMODITY_AMOUNT_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								mn1.append(rowData.charAt(k));
							}
						}
						break;
					case COMMODITY_UNIT_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								mj1.append(rowData.charAt(k));
							}
						}
						break;
					case UNIT_PRICE_MASK_SEPARATOR:
						sep = sellingLineMask.charAt(++ii);
						for (int k = j; k < rowData.length(); k++){
							if (rowData.charAt(k) == sep){
								j = k + 1;
								break;
							}else{
								jc1.append(rowData.charAt(k));
							}
						}
						break;
				}
			}
			try{
				mn = Double.parseDouble(mn1.toString().trim());
				if (jc1.toString().trim().equals("")){
					jc = n.divide(mn).round(2).doubleValue();
				}else{
					jc = Double.parseDouble(jc1.toString().trim());
				}
				name = name1.toString();
				mj = mj1.toString();
			}catch (NumberFormatException e1){
				System.out.println("Error: '" + sellingLineMask + "' is bad format for " + rowData + " ... precessed without formatting");
				mn = 1D;
				jc = 0D;
				mj = "";
			}
		}
		fiscalModule.itemSale(DEVICE_NUMBER, row % 10, name, n.doubleValue(), vat, mn, jc, mj);
		row++;
		return row;
	}
	
	/**
	 * Opens the serial port described by device and wraps it in a LowLevelFMInterface. It returns
	 * null when no device is set, and init then throws on its first variable read and stops.
	 */
	private LowLevelFMInterface createFiscalModule() throws Exception {
			if (device == null) return null;
		
			outPort = new SerialDriver(device.getComPort(), device.getBaudRate(), 1);
			outPort.openPort();
			// Module traffic is mirrored only to a panel that is already open at this point.
			if (communicationStreamPanel != null) outPort.addMirror(communicationStreamPanel);
			return new LowLevelFMInterface(outPort);
	}

	/**
	 * Showing builds a new frame and panel and mirrors input traffic into it; hiding disposes an
	 * existing frame and detaches the mirror. Listeners are told the new state in both cases, even
	 * when hiding finds no frame.
	 */
	public void setCommunicationStreamPanelVisible(boolean visible) {
		if (visible){
			cspFrame = new JFrame();
			communicationStreamPanel = new CommunicationStreamPanel();
			cspFrame.getContentPane().add(communicationStreamPanel);
			cspFrame.setSize(new Dimension(600, 400));
			cspFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			cspFrame.setVisible(true);
			if (inPort != null) inPort.addMirror(communicationStreamPanel);
		}else{
			if (cspFrame != null){
				cspFrame.dispose();
				cspFrame = null;
				inPort.removeMirror(communicationStreamPanel);
				communicationStreamPanel = null;
			}
		}
		for (ServerStateListener listener : serverListeners) {
			listener.communicationStremaPanelStateChanged(visible);
		}
	}

	/**
	 * Clearing serverRunning and interrupting the thread make the Thread.sleep in readInput throw
	 * InterruptedException. run then leaves its loop through its catch and performs the cleanup
	 * and System.exit.
	 */
	public void exit() {
		setCommunicationStreamPanelVisible(false);
		if (thread != null) {
			serverRunning = false;
			thread.interrupt();
		}
	}

	public void addServerStateListener(ServerStateListener listener) {
		this.serverListeners.add(listener);		
	}

	public void cancelLastParagon() {
		//Not Implemented
	}

	public void runConfig() {
		//Not Implemented
	}

	public void runHistoryCommand(int historyIndex) {
		//Not Implemented
	}

	public void runQuickCommand(int command, int id) {
		//Not Implemented
	}
	
	/**
	 * Polls the input port once per millisecond while read returns -1, then decodes the single
	 * byte with inputCharSet; it returns only when a byte has arrived.
	 */
	private char readInput() throws Exception {
		int b;
		while((b = inPort.read()) == -1){
			Thread.sleep(1);			
		}
		byte[] data = new byte[] {(byte) b};
		String s = new String(data, inputCharSet);
		return s.charAt(0);
	}
  
	/**
	 * Loads the setup from communication.config; the device comes from the -d parameter and the
	 * module is created over its serial port.
	 */
	public void init(String[] params) {
		init(params, null, null, null);
	}
	
	/**
	 * Builds the emulator from command-line parameters and optionally supplied setup, device and
	 * module, then starts run on a new thread. Any exception is printed, and when it occurs before
	 * thread.start the loop never runs.
	 */
	public void init(String[] params, Setup setup, Device device, LowLevelFMInterface fmInterface){
		if (setup == null){
			this.setup = Setup.loadSetup("communication.config");
		}else{
			this.setup = setup;
		}
		
		if (device != null) this.device = device;
		
		if (fmInterface != null) this.fiscalModule = fmInterface;

		// stdout and stderr are redirected to a log file named from today's yyyyMMdd date; if that
		// fails, the console streams stay in place.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		String logFileName = FMUtil.getNewLogFileName(today);
		try {
			PrintStream ps = new PrintStream(logFileName);
			System.setOut(ps);
			System.setErr(ps);
		} catch (Exception e) {
		}

		String communicationParameter = null;

		try {
			int index = 0;
			// Each parameter has '/' replaced by '-', so /d and -d both work. Only -d is
			// recognized; it takes the next parameter as the device setting, and a trailing -d
			// with no value is ignored.
			while (index < params.length) {
				String param = params[index].replace('/', '-');
				if (param.equals("-d")){
					index++;
					if (index < params.length) {
						communicationParameter = params[index];
						index++;
					}
				} else {
					index++;
				}
			}
			if (communicationParameter != null) setCommunicationParameter(communicationParameter);
			if (fiscalModule == null) fiscalModule = createFiscalModule();
			String[] var;
			// Field 1 of variables 121 to 125 gives the rate for letters A to E. Empty fields are
			// skipped, a rate listed twice keeps the later letter, and non-numeric text throws and
			// stops init.
			var = fiscalModule.getVariable(DEVICE_NUMBER, "121").split(";");
			if (!var[1].trim().equals("")){
				Integer vat = Integer.parseInt(var[1].trim());
				vats.put(vat, "A");
			}
			var = fiscalModule.getVariable(DEVICE_NUMBER, "122").split(";");
			if (!var[1].trim().equals("")){
				Integer vat = Integer.parseInt(var[1].trim());
				vats.put(vat, "B");
			}
			var = fiscalModule.getVariable(DEVICE_NUMBER, "123").split(";");
			if (!var[1].trim().equals("")){
				Integer vat = Integer.parseInt(var[1].trim());
				vats.put(vat, "C");
			}
			var = fiscalModule.getVariable(DEVICE_NUMBER, "124").split(";");
			if (!var[1].trim().equals("")){
				Integer vat = Integer.parseInt(var[1].trim());
				vats.put(vat, "D");
			}
			var = fiscalModule.getVariable(DEVICE_NUMBER, "125").split(";");
			if (!var[1].trim().equals("")){
				Integer vat = Integer.parseInt(var[1].trim());
				vats.put(vat, "E");
			}
			
			// In file mode, commands come from the command file and its folder receives the
			// journal and info files; otherwise a serial port named in the setup is read at 9600
			// baud.
			if (this.setup.getEmulator().isEmulateFM2000S()) {
				File f = new File(this.setup.getEmulator().getCommandFile());
				journalDir = f.getAbsoluteFile().getParentFile();
			}
			
			if (this.setup.getEmulator().isEmulateFM2000S()){
				inPort = new VarosDirInput(this.setup.getEmulator().getCommandFile());		
			} else {
				inPort = new VarosSerialInput(this.setup.getEmulator().getInPort(), 9600, 1);
			}

			TrayIcon tIcon = new TrayIcon(new ImageIcon("image" + File.separator + ICON_FILE_NAME), "BOWA FM Pegas06 emulator");
			SystemTray tray = SystemTray.getDefaultSystemTray();
			tray.addTrayIcon(tIcon);

			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			
			// The popup menu is registered as a listener before the thread starts, so it receives
			// every panel change and serverExited.
			ServerPopupMenu menu = new ServerPopupMenu(this, tIcon);
			addServerStateListener(menu);

			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A single item selects a device from the setup by number. Otherwise a new Device is built
	 * from 0, the first item as a number, the second in upper case and the third as a number, so
	 * at least three items are needed.
	 */
	private void setCommunicationParameter(String param) throws Exception {
		String[] params = FMUtil.split(param);
		if (params.length == 0) throw new Exception("No device parameter");
		if (params.length == 1) {
			this.device = setup.getDevice(Integer.parseInt(params[0]));
		} else {
			this.device = new Device(0, Integer.parseInt(params[0]), params[1].toUpperCase(), Integer.parseInt(params[2]));
		}
	}

	/**
	 * Hands the command-line arguments to init, which returns after starting the loop thread.
	 */
	public static void main(String[] args) {
		Fm3000 fm3000 = new Fm3000();
		fm3000.init(args);
	}
}
