/*
 * Reads a Windows drive's volume serial number by writing a temporary VBScript that queries the
 * FileSystemObject, running it with cscript and collecting what it prints. Any exception or blank
 * output yields an empty string, and main prints the serial for each file-system root.
 */
package sk.tallemex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class DiskUtils {

	/**
	 * Vrati serialove cislo disku.
	 * 
	 * 
	 * @param drive
	 *            disk, disk
	 * @return
	 */
	public static String getSerialNumber(String drive) {

		String result = "";

		try {

			File file = File.createTempFile("tmp", ".vbs");

			// The script file is removed when the JVM exits, not when this call ends.
			file.deleteOnExit();

			FileWriter fw = new java.io.FileWriter(file);

			// uvodzovky v nazve disku sa vo VBScripte zdvojuju
			String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n" + "Set colDrives = objFSO.Drives\n"
					+ "Set objDrive = colDrives.item(\"" + drive.replace("\"", "\"\"") + "\")\n"
					+ "Wscript.Echo objDrive.SerialNumber";
			fw.write(vbs);
			fw.close();
			// //NoLogo keeps the cscript banner out of stdout so only the echoed serial is read.
			Process p = Runtime.getRuntime().exec(new String[] { "cscript", "//NoLogo", file.getPath() });
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				// Output lines are joined without separators.
				result += line;
			}
			input.close();
		} catch (Exception e) {
			System.out.println("Foo bar " + e);
			return "";
		}

		// Output made only of whitespace counts as no result.
		if (result.trim().length() < 1) {
			return "";
		}

		return result.trim();

	}

	public static void main(String[] args) {

		new DiskUtils();

		File[] disk = File.listRoots();

		for (int i = 0; i < disk.length; i++) {
			// Only the first character of each root path is passed as the drive name.
			System.out.println(disk[i].getPath().charAt(0) + ":   " + getSerialNumber(disk[i].getPath().charAt(0) + ""));

		}

	}

}
