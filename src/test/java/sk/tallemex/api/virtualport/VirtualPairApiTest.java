package sk.tallemex.api.virtualport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service program's virtual port pairs, made by the com0com tool it runs from its folder
 * (here that tool's stand-in, stubs/com0com/external.bat).
 */
class VirtualPairApiTest {

	@TempDir
	File dir;

	@Test
	void pairsAreInstalledListedAndRemoved() throws Exception {
		new File(dir, "external").mkdirs();
		// COPY_ATTRIBUTES keeps the script's permissions, including whether it may be executed.
		Files.copy(new File("stubs/com0com/external.bat").toPath(), new File(dir, "external/external.bat").toPath(),
				StandardCopyOption.COPY_ATTRIBUTES);
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), VirtualPairApiTest.class.getName()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// A child still running after 60 seconds fails the test.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));

		List<String> out = Files.readAllLines(new File(dir, "out.txt").toPath());
		assertEquals("[COM21 <-> COM22] true", out.get(0), out.toString());
		assertEquals("[]", out.get(1), out.toString());
	}

	/** The pair dialog's install, list and remove. */
	public static void main(String[] args) throws Exception {
		VirtualPairApi.installPair("COM21", "COM22");
		List<ComPair> pairs = VirtualPairApi.getPairs();
		System.out.println(pairs + " " + new File("COM21").exists());
		// Removes the pair by the id of the first listed pair, so the second listing prints "[]".
		VirtualPairApi.removePair(pairs.get(0).getId());
		System.out.println(VirtualPairApi.getPairs());
	}
}
