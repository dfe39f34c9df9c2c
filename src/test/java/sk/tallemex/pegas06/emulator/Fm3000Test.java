/*
 * Starts the Fm3000 emulator through Pegas06Line, with communication.config edited to turn on
 * FM2000S emulation and to name the command file, then checks the printed tape and the files the
 * emulator leaves. One test gives an absolute path in a subfolder; the other gives a bare name,
 * which the emulator looks for in the folder it was started in.
 */
package sk.tallemex.pegas06.emulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;

/**
 * The FM3000 emulator in its FM2000S mode: an old POS leaves its FM3000 command stream in
 * blocek.txt, the emulator prints it on the Pegas06 behind it, removes the file and writes the
 * printed receipt to blocek_out.txt.
 */
class Fm3000Test {

	@TempDir
	File dir;

	@Test
	void printsTheCommandFileOnThePegas06() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			line.writeConfig(dir);
			File in = new File(dir, "in");
			in.mkdirs();
			File config = new File(dir, "communication.config");
			// Read and written back as Cp1250 so the rest of the file keeps its characters.
			String text = new String(Files.readAllBytes(config.toPath()), "Cp1250");
			// The emulator element is inserted right before the TimeToEraseDisplay tag; if the
			// written config has no such tag, nothing is inserted and emulation stays off.
			Files.write(config.toPath(), text.replace("<TimeToEraseDisplay>", "<emulator><FM2000SCommandFile>" + in
					+ "/blocek.txt</FM2000SCommandFile><EmulateFM2000S>true</EmulateFM2000S></emulator><TimeToEraseDisplay>")
					.getBytes("Cp1250"));
			File blocek = new File(in, "blocek.txt");
			Files.write(blocek.toPath(), "\033nHello FM3000\nSecond line\n\014".getBytes("Cp1250"));

			line.start(dir, "sk.tallemex.pegas06.emulator.Fm3000", "-d", "1");

			File out = new File(in, "blocek_out.txt");
			// Waits both for the output file and for the command file's removal; on failure the
			// emulator's output is shown.
			assertTrue(Pegas06Line.waitFor(() -> out.length() > 0 && !blocek.exists()), Pegas06Line.output(dir));
			assertEquals("RECEIPT 0\nHello FM3000\nSecond line\nEND RECEIPT 3", line.getPrinter().getTape());
			// The saved receipt matches the tape once surrounding whitespace is trimmed.
			assertEquals(line.getPrinter().getTape(), new String(Files.readAllBytes(out.toPath()), "Cp1250").trim());
			// the printer's figures after it: one document, no closure yet, VAT A since the last Z, its date
			File info = new File(in, "info.ful");
			// info.ful is waited for on its own, as it need not exist yet when blocek_out.txt
			// does.
			assertTrue(Pegas06Line.waitFor(() -> info.length() > 0));
			List<String> figures = Files.readAllLines(info.toPath(), Charset.forName("Cp1250"));
			assertEquals("    1", figures.get(1));
			assertEquals("    0", figures.get(2));
			assertEquals("           0.00 Sk", figures.get(4));
			assertTrue(figures.get(9).startsWith(new SimpleDateFormat("dd.MM.yyyy.").format(new Date())), figures.toString());
		}
	}

	@Test
	void takesACommandFileNamedWithoutAFolder() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			line.writeConfig(dir);
			File config = new File(dir, "communication.config");
			String text = new String(Files.readAllBytes(config.toPath()), "Cp1250");
			Files.write(config.toPath(), text.replace("<TimeToEraseDisplay>", "<emulator><FM2000SCommandFile>blocek.txt"
					+ "</FM2000SCommandFile><EmulateFM2000S>true</EmulateFM2000S></emulator><TimeToEraseDisplay>").getBytes("Cp1250"));
			// The name has no folder, so the file goes straight into dir, where the emulator is
			// started.
			Files.write(new File(dir, "blocek.txt").toPath(), "\033nHello\n\014".getBytes("Cp1250"));

			line.start(dir, "sk.tallemex.pegas06.emulator.Fm3000", "-d", "1");

			File out = new File(dir, "blocek_out.txt");
			assertTrue(Pegas06Line.waitFor(() -> out.length() > 0), Pegas06Line.output(dir));
			assertEquals("RECEIPT 0\nHello\nEND RECEIPT 2", line.getPrinter().getTape());
		}
	}
}
