/*
 * Lets the operator browse journal files by day and print a chosen block of their lines. init
 * saves the table font, swaps in a monospaced one and shows the day list. Enter on a day loads
 * that file's lines into the same menu model. In that view, code 10068 first marks an anchor row,
 * and a second 10068 prints every line from the anchor to the current row. Code 11100 walks back
 * from the lines to the days, and F10 leaves. Every exit restores the saved font and the state
 * saved in init.
 */
package sk.tallemex.pos.action;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.FM;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.pos.model.ColorModel;

/**
 * File system journal browser
 */
public class Journal implements ActionController {
	protected static Logger logger = Logger.getLogger(Journal.class.toString());
	/**
	 * This lenient format is used only to test whether a file name starts with a yyyyMMdd date.
	 * Being static, it is shared by all instances.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	final static int STEP_SHOW_DAY = 0;
	final static int STEP_SHOW_JOURNAL = 1;
	/**
	 * STEP_ERROR is set when Enter on a day finds no journal or no lines. The next event then
	 * closes the browser.
	 */
	final static int STEP_ERROR = 2;
	private int step = STEP_SHOW_DAY;
	/**
	 * Each row holds one string in column 0. menuDays holds dd.MM.yyyy labels, and menuJournal
	 * holds the file's lines.
	 */
	private Object[][] menuDays = new Object[0][0];
	private Object[][] menuJournal = new Object[0][0];
	private static final String[] TITLE = {
		Localization.getString("report.journal.select_day"),
		Localization.getString("report.journal.show_journal")
		};
	private StringBuilder input = new StringBuilder();
	/**
	 * An absolute index into the current row array: the row from event 56 plus
	 * menu.getFirstCustomIndex().
	 */
	private int selectedIndex = 0;
	/**
	 * -1 means no range is started. Otherwise it is the absolute row where the first 10068 set the
	 * anchor.
	 */
	private int firstSelectionIndex = -1;
	private CashController cashController;
	private int oldState = 0;
	private Font oldFont;
	private ColorModel menu = new ColorModel(this);

	public Journal(CashController controller) {
		this.cashController = controller;
	}

	@Override
	public void init(int oldState) {
		step = STEP_SHOW_DAY;
		cashController.clearUserInput();
		this.oldState = oldState;
		cashController.setState(CashController.ACTION_CONTROLLER);
		showDays();
		// The font is read after showDays has installed the model. Each exit path sets oldFont
		// back on the frame.
		oldFont = cashController.getFrame().getCustomTableFont();
		// A monospaced face is used, at the old style and size.
		Font newFont = new Font("Courier New", oldFont.getStyle(), oldFont.getSize());
		cashController.getFrame().setCustomTableFont(newFont);
	}

	@Override
	public boolean state(int type, Object param1, Object param2) {
		ERPSingleton.getKeyboard().requestFocus();
		if (cashController.changeKeyboardLayer(type, param1, param2)) {
			return true;
		}
		switch (step) {
		case STEP_SHOW_DAY: // show days
			switch (type) {
			case 56:
				// The frame reports rows in its own numbering, so the model's first custom index
				// is added to address menuDays directly.
				selectedIndex = ((Integer)param1).intValue()+menu.getFirstCustomIndex();

				return true;

			case 10001:// enter
			case 10013:// zadal menu stlacaco enter na klavese
			case 10071:// zadal menu stlacac +
				String date = (String) menuDays[selectedIndex][0];
				// With no day files the only row is "". This is how an empty or missing directory
				// is recognised here.
				if (date.equals("")) {
					step = STEP_ERROR;
					cashController.errorByKey("errorMessage.no_journal");
					return false;
				}
				// Rebuilds the file name from the label. For example, "15.01.2024" gives "2024" +
				// "01" + "15" = "20240115", and ".elj" is then appended.
				date = date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
				// A missing, unreadable or empty file yields no lines, so showJournal returns
				// false and the next event closes the browser.
				if (!showJournal(date + ".elj")) {
					step = STEP_ERROR;
					cashController.errorByKey("errorMessage.empty_journal");
					return false;
				}
				return true;

			case 10006: // f10
			// In the day list, F10 and 11100 both close the browser.
			case 11100: // mazem text
				cashController.getFrame().setCustomTableFont(oldFont);
				cashController.clearUserInput();
				cashController.getFrame().clearCustomModel();
				cashController.setState(oldState);
				return true;

			case 12000:
			case 12001:
			case 12004:
			case 12005:
				cashController.getFrame().doKeyAction(type);
				return true;

			default:
				cashController.errorByKey("errorMessage.operation_not_allowed");
				return false;
			}

		case STEP_SHOW_JOURNAL: // show journal
			switch (type) {
			case 56:
				selectedIndex = ((Integer)param1).intValue()+menu.getFirstCustomIndex();
				// While an anchor is set, moving the cursor stretches the highlight from the
				// anchor to the new row. The subtraction converts back to the frame's row
				// numbering.
				if (firstSelectionIndex > -1) {
					menu.setSelectionIndex(firstSelectionIndex, selectedIndex);
					cashController.getFrame().selectCustomItem(selectedIndex-menu.getFirstCustomIndex());
				}
				return true;

			case 10006: // f10
				// F10 first drops an active range. Only an F10 with no anchor leaves the browser.
				if (firstSelectionIndex>-1) {
					firstSelectionIndex = -1;
					menu.setSelectionIndex(firstSelectionIndex, firstSelectionIndex);
					cashController.getFrame().selectCustomItem(selectedIndex-menu.getFirstCustomIndex());
				} else {
					cashController.getFrame().setCustomTableFont(oldFont);
					cashController.clearUserInput();
					cashController.getFrame().clearCustomModel();
					cashController.setState(oldState);
				}
				return true;
			case 11100: // mazem text
				// 11100 drops an active range, or else returns to the day list. showDays resets
				// the step, the title and the rows there.
				if (firstSelectionIndex>-1) {
					firstSelectionIndex = -1;
					menu.setSelectionIndex(firstSelectionIndex, firstSelectionIndex);
					cashController.getFrame().selectCustomItem(selectedIndex-menu.getFirstCustomIndex());
				} else {
					showDays();
				}
				return true;
			case 10068:// tlacit
				if (firstSelectionIndex > -1) {
					int start;
					int end;
					// Orders the two ends whichever way the cursor moved. For example, anchor 7
					// and cursor 3 give start 3 and end 7, so five lines print in file order.
					if (firstSelectionIndex>selectedIndex) {
						start = selectedIndex;
						end = firstSelectionIndex;
					} else {
						end = selectedIndex;
						start = firstSelectionIndex;
					}
					StringBuilder elj = new StringBuilder();
					Document doc = new Document();
					for (int i = start; i <= end; i++) {
						doc.add(new DocumentItem((String)menuJournal[i][0]));
					}
					try {
						// On a bad status, or when an exception is thrown, the anchor is kept, so
						// another 10068 prints the same range again.
						final long status =  FM.printNoFmDoc(doc, false, elj);
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cashController.error(ERPSingleton.getFM().getErrorMessage(status));
							return false;
						}
						// After a good print the range is cleared, and the next 10068 starts a new
						// anchor.
						firstSelectionIndex = -1;
						menu.setSelectionIndex(firstSelectionIndex, firstSelectionIndex);
						cashController.getFrame().selectCustomItem(selectedIndex-menu.getFirstCustomIndex());
						return true;
					} catch (Exception e) { 
						cashController.error(e.getMessage());
						return false;
					}
				} else {
					// The first press only sets the anchor and highlights that one row.
					firstSelectionIndex = selectedIndex;
					menu.setSelectionIndex(firstSelectionIndex, firstSelectionIndex);
					cashController.getFrame().selectCustomItem(selectedIndex-menu.getFirstCustomIndex());
					return true;
				}

			case 12000:
			case 12001:
			case 12004:
			case 12005:
				cashController.getFrame().doKeyAction(type);
				return true;

			default:
				cashController.errorByKey("errorMessage.operation_not_allowed");
				return false;
			}
		case STEP_ERROR:
			cashController.getFrame().setCustomTableFont(oldFont);
			cashController.clearUserInput();
			cashController.getFrame().clearCustomModel();
			cashController.setState(oldState);
			return true;
		default:
			break;
		}
		cashController.errorByKey("errorMessage.operation_not_allowed");
		return false;
	}// state

	private void cancel() {
		cashController.clearUserInput();
		cashController.setState(oldState);
	}

	/**
	 * Reads the named file from the FM's elj directory into menuJournal, one line per row,
	 * decoding with the platform default charset. The menu model was already installed by
	 * showDays, so only its rows are replaced. I/O errors are ignored, lines read before an error
	 * are kept, and false is returned only when nothing was read.
	 */
	private boolean showJournal(String filename) {
		File journalDir = new File(ERPSingleton.getFM().getEljDirectory());
		File journal = new File(journalDir, filename);
		List<String> texts = new ArrayList<>();
		FileInputStream is;
		try {
			is = new FileInputStream(journal);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			boolean isReaded = false;
			while (br.ready()) {
				String txt = br.readLine();
				// A blank line directly after a kept line is dropped and the flag is cleared, so
				// the next blank is kept. For example, "A", "", "", "B" become "A", "", "B", and a
				// blank first line is kept.
				if (isReaded && txt.equals("")) {
					isReaded = false;
					continue;
				}
				texts.add(txt);
				isReaded = true;
			}
			br.close();
			isr.close();
			is.close();
		} catch (IOException e) {}

		if (texts.size() == 0) {
			return false;
		}

		menuJournal = new Object[texts.size()][1];
		for (int i = 0; i < texts.size(); i++) {
			menuJournal[i][0] = texts.get(i);
		}
		menu.setItems(menuJournal, new String[] { "" });
		step = STEP_SHOW_JOURNAL;
		cashController.setUserActionText(TITLE[step]);
		return true;
	}

	private void showDays() {
		// This relative path is resolved against the working directory.
		File journalDir = new File("fm.journal");
		String[] files = journalDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				try {
					sdf.parse(name.substring(0, 8));
					if (!name.substring(8,12).equalsIgnoreCase(".elj")) {
						return false;
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});

		// File.list returns null when the path is not a readable directory. That case and an empty
		// listing both become a single "" row.
		if ((files == null) || (files.length == 0)) {
			menuDays = new Object[1][1];
			menuDays[0][0] = "";
		} else {
			menuDays = new Object[files.length][1];
			for (int i = 0; i < files.length; i++) {
				// "20240115.elj" is shown as "15.01.2024". Rows follow the order File.list
				// returns, which is not guaranteed to be sorted.
				menuDays[i][0] = files[i].substring(6, 8) + "." + files[i].substring(4, 6) + "." + files[i].substring(0, 4);
			}
		}
		menu.setItems(menuDays, new String[] { "" });
		// Both init and the return from the journal view reuse this method to reinstall the model
		// and reset the step.
		cashController.getFrame().setCustomModel(menu);
		step = STEP_SHOW_DAY;
		cashController.setUserActionText(TITLE[step]);
	}
}
