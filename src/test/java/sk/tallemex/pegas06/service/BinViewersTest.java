/*
 * Builds a fiscal memory image and a journal image as byte arrays, writes them to temporary files
 * and checks what FiscalMemoryBin and ELJBin read from them; a third test saves journal text
 * through the ServiceBinJournal panel over a longer existing file. put copies a string's bytes to
 * an offset and record lays out one 32-byte FAT record, so every field sits at a fixed offset in
 * the image.
 */
package sk.tallemex.pegas06.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pegas06.service.ui.ServiceBinJournal;

/**
 * The service program's offline viewers of the fiscal memory image and the electronic journal
 * read from the SD card.
 */
class BinViewersTest {

	@TempDir
	File dir;

	@Test
	void fiscalMemoryImageShowsItsHeader() throws Exception {
		byte[] image = new byte[524288];
		Arrays.fill(image, (byte) 0xff);
		put(image, 0, "FM12345678");
		put(image, 138, "1234567890123456");
		put(image, 154, "Shop Bratislava");
		put(image, 528, "2000");
		// fiscalized on 2011-01-01 (day 2455563) at 09:30
		System.arraycopy(new byte[] { (byte) 0x0b, (byte) 0x78, 0x25, 0, 9, 30 }, 0, image, 522, 6);
		// loadBin checks these two bytes: once image[560] is cleared at the end, it returns false.
		image[560] = (byte) 0x97;
		image[561] = (byte) 0x79;
		File bin = new File(dir, "fm.bin");
		Files.write(bin.toPath(), image);

		StringBuilder dump = new StringBuilder();
		assertTrue(new FiscalMemoryBin().loadBin(bin.getPath(), dump));
		assertTrue(dump.toString().contains(": FM12345678\n"), dump.toString());
		assertTrue(dump.toString().contains(": 1234567890123456\n"), dump.toString());
		assertTrue(dump.toString().contains("Shop Bratislava"), dump.toString());
		assertTrue(dump.toString().contains(": 01.01.2011 09:30\n"), dump.toString());
		assertTrue(dump.toString().contains("A - 20,00\n"), dump.toString());

		// daily closure Z1 of 2011-01-01 10:15, the memory not full: its summary by numbers
		Arrays.fill(image, 15972, 15972 + 168, (byte) 0);
		System.arraycopy(new byte[] { (byte) 0x0b, (byte) 0x78, 0x25, 0, 10, 15, 1, 0 }, 0, image, 15972, 8);
		image[15972 + 168] = (byte) 0x97;
		image[15972 + 169] = (byte) 0x79;
		Files.write(bin.toPath(), image);
		// A new viewer loads the rewritten file before loadDU is asked for the summary.
		FiscalMemoryBin memory = new FiscalMemoryBin();
		assertTrue(memory.loadBin(bin.getPath(), new StringBuilder()));
		StringBuilder summary = new StringBuilder();
		assertTrue(memory.loadDU(1, 1, 1, summary));
		assertTrue(summary.toString().startsWith("****"), summary.toString());

		image[560] = 0;
		Files.write(bin.toPath(), image);
		assertFalse(new FiscalMemoryBin().loadBin(bin.getPath(), new StringBuilder()));
	}

	@Test
	void journalImageGivesTheDailyClosuresOfTheAskedNumbers() throws Exception {
		// The three 32-byte FAT records go after the first 1179648 bytes, at 0, 32 and 64 past
		// them.
		byte[] image = new byte[1179648 + 3 * 32];
		// first free FAT slot: page 2304, offset 96
		System.arraycopy(new byte[] { 0, 9, 0, 0, 96, 0 }, 0, image, 256076, 6);
		put(image, 256082, "ZAPIS");
		put(image, 5120, "RECEIPT 1 Bread 2.50");
		put(image, 5632, "Z REPORT 1");
		// Receipt 1 and the first Z both belong to closure 1; the Z written at offset 64 belongs
		// to closure 2.
		record(image, 1179648, 'P', 1, 1, 10, 0, 10, 20);
		record(image, 1179648 + 32, 'Z', 2, 1, 11, 0, 11, 10);
		put(image, 6144, "Z REPORT 2");
		record(image, 1179648 + 64, 'Z', 3, 2, 12, 0, 12, 10);
		File bin = new File(dir, "Zurnal.bin");
		Files.write(bin.toPath(), image);

		ELJBin journal = new ELJBin();
		assertTrue(journal.loadBin(bin.getPath(), new StringBuilder()), journal.getLastError());
		StringBuilder data = new StringBuilder();
		assertTrue(journal.getStructJournalN(1, 1, data, new FmCommunicationListener()));
		// Asked by number for closure 1, the journal gives only the Z report's text, not the
		// receipt's.
		assertEquals("Z REPORT 1", data.toString());
		// by date, each closure with its documents, once
		data = new StringBuilder();
		assertTrue(journal.getStructJournalD1('A', "20110101", "20110101", data, new FmCommunicationListener()));
		assertEquals("RECEIPT 1 Bread 2.50Z REPORT 1Z REPORT 2", data.toString());
	}

	@Test
	void journalSavedOverALongerFileLeavesNoneOfItsOldText() throws Exception {
		File out = new File(dir, "journal.txt");
		Files.write(out.toPath(), "an older and much longer journal".getBytes());
		ServiceBinJournal panel = new ServiceBinJournal(new ServiceController(false));
		// txtFilename is private, so reflection sets the path the panel saves to, as typing in the
		// field would.
		Field filename = ServiceBinJournal.class.getDeclaredField("txtFilename");
		filename.setAccessible(true);
		((JTextField) filename.get(panel)).setText(out.getPath());

		panel.showElj1(new StringBuilder("Z REPORT 1"));

		// Exact equality proves the longer old text was cut off, not just overwritten at its
		// start.
		assertEquals("Z REPORT 1", new String(Files.readAllBytes(out.toPath()), "Cp852"));
	}

	/** A finished FAT record on 2011-01-01 10:15, its text from page/position to page/position. */
	private static void record(byte[] image, int at, char type, int receipt, int closure, int startPage, int startPosition,
			int endPage, int endPosition) {
		// Each argument fills a single byte, so a value above 255 keeps only its low eight bits;
		// the other bytes are fixed.
		byte[] fat = { 0x0b, 0x78, 0x25, 0, 10, 15, (byte) type, (byte) receipt, 0, (byte) closure, 0, (byte) startPage, 0, 0, 0,
				(byte) startPosition, 0, (byte) endPage, 0, 0, 0, (byte) endPosition, 0, 0, 0, 0, 0, 0, 0, 0, 0, 121 };
		System.arraycopy(fat, 0, image, at, 32);
	}

	private static void put(byte[] image, int position, String text) {
		// getBytes uses the platform's default charset; the texts given here are plain ASCII.
		byte[] bytes = text.getBytes();
		System.arraycopy(bytes, 0, image, position, bytes.length);
	}
}
