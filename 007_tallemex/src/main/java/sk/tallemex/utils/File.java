/*
 * Static file helpers that keep no state: byte-by-byte copying (optionally shifting every byte by
 * a constant), move as copy-then-delete, reading and replacing extensions, choosing the next free
 * numbered filename in a directory, Swing chooser dialogs for a directory or a save target,
 * recursive directory copy, and zipping a list of files. moveFile builds on copyfile, and
 * changeFileExtension builds on getExtension.
 */
package sk.tallemex.utils;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class File {

	public static void copyfile(java.io.File source, java.io.File destination) throws IOException {
		copyfile(source, destination, 0);
	}
	
	public static void copyfile(java.io.File source, java.io.File destination, int code) throws IOException {

		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(destination);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
		  
		  // With a nonzero code each byte gets code added, and the sum wraps within a byte, so
		  // 0x7F plus 1 becomes 0x80; copying the result again with the negated code restores the
		  // original bytes.
		  if (code != 0) {
		    for (int i = 0; i < len;i++) {
		      buf[i] += code;
		    }
		  }
		  
			out.write(buf, 0, len);
		}
		in.close();
		out.close();

	}

	public static boolean moveFile(java.io.File source, java.io.File destination) {

		try {
			copyfile(source, destination);
			// The source is deleted only after the copy succeeds; the result of delete is not
			// checked, so true comes back once the copy itself finished.
			source.delete();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public static String getExtension(java.io.File file) {

		// Dots become NUL characters so the name can be split on them: "a.b.txt" gives "txt",
		// "README" gives one piece and so "". Because split drops trailing empty strings, "name."
		// also gives "".
		String[] x = file.getName().replace('.', '\0').split("\0");
		if (x.length > 1) return x[x.length - 1];

		return "";
	}

	public static java.io.File changeFileExtension(java.io.File file, String newExtension) {
		String ext = getExtension(file);

		// With no extension the new one is appended; otherwise the old extension and its dot are
		// cut, so "/tmp/a.txt" with "csv" becomes "/tmp/a.csv".
		if (ext.equals("")) {
			return new java.io.File(file.getAbsolutePath() + "." + newExtension);
		} else {
			// also drop the dot preceding the old extension
			return new java.io.File(file.getAbsolutePath().substring(0,
					file.getAbsolutePath().length() - ext.length() - 1)
					+ "." + newExtension);
		}
	}

	public static String getNewFilename(String dirName, final String prefix, final String extension, final int counterLength) {

		java.io.File dir = new java.io.File(dirName);

		// Pads the counter to counterLength with spaces; these are turned into zeros when the name
		// is built.
		String format = "%1$" + counterLength + "d";

		String[] files = dir.list(new FilenameFilter() {
			public boolean accept(java.io.File dir, String name) {

				if (!name.startsWith(prefix)) return false;
				if (!name.endsWith("." + extension)) return false;
				// Only names whose counter part has exactly counterLength characters pass: prefix
				// "img", length 3 and "png" need 3+3+1+3 = 10 characters, as in "img007.png".
				if (name.length() != prefix.length() + counterLength + 1 + extension.length())
					return false;

				return true;
			}
		});

		int counter = 0;
		for (int i = 0; i < files.length; i++) {
			try {
				int x = Integer.parseInt(files[i].substring(prefix.length(), prefix.length()
						+ counterLength));

				// The counter ends one past the highest number found, so gaps are never reused;
				// counter parts that are not numbers are skipped by the catch below.
				if (x >= counter) counter = x + 1;

			} catch (NumberFormatException ex) {
			}
		}

		// With "img007.png" present, counter 8 formats as "  8" and becomes "img008.png"; an empty
		// directory gives "img000.png".
		return prefix + String.format(format, counter).replace(' ', '0') + "." + extension;
	}

	/**
	 * Dialog s vyberom adresara
	 * 
	 * @param currentPath
	 *            aktualna polozka
	 * @param parent
	 *            rodicovsky komponent
	 * @return zvoleny adresar
	 */
	public static java.io.File showOpenDirectoryDialog(java.io.File currentPath, Component parent) {
		return showOpenDirectoryDialog(currentPath, parent, null);
	}

  /**
   * Dialog s vyberom adresara
   * 
   * @param currentPath
   *            aktualna polozka
   * @param parent
   *            rodicovsky komponent
   * @param fsv
   *            pohlad na subory, moze byt null
   * @return zvoleny adresar
   */
  public static java.io.File showOpenDirectoryDialog(java.io.File currentPath, Component parent, FileSystemView fsv) {

    // Create a file chooser
    JFileChooser fc;
    
    if (fsv == null) {
      fc = new JFileChooser();
    } else {
      fc = new JFileChooser(fsv);
    }
    
    if (currentPath != null) {
      fc.setSelectedFile(currentPath);
    }

    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setDialogType(JFileChooser.OPEN_DIALOG);
    int ret = fc.showOpenDialog(parent);
   
    if (ret == JFileChooser.APPROVE_OPTION) {
      return fc.getSelectedFile();
    }

    // Cancelling keeps the current path, whereas the save dialog returns null.
    return currentPath;
  }

	/**
	 * Dialog s vyberom suboru
	 * 
	 * @param currentPath
	 *            aktualna polozka
	 * @param parent
	 *            rodicovsky komponent
	 * @return zvoleny nazov suboru
	 */
	public static java.io.File showSaveFileDialog(java.io.File currentPath, Component parent) {

		// Create a file chooser
		final JFileChooser fc = new JFileChooser();
		if (currentPath != null) {
			fc.setSelectedFile(currentPath);
		}

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		int ret = fc.showSaveDialog(parent);

		if (ret == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		}

		return null;
	}
	
	  public static void copyDirectory(java.io.File sourceLocation , java.io.File targetLocation) throws IOException {

		    if (sourceLocation.isDirectory()) {
		        if (!targetLocation.exists()) {
		            // mkdir creates one level only; the recursion makes nested directories before
		            // their contents are copied into them.
		            targetLocation.mkdir();
		        }

		        String[] children = sourceLocation.list();
		        for (int i=0; i<children.length; i++) {
		            copyDirectory(new java.io.File(sourceLocation, children[i]), new java.io.File(targetLocation, children[i]));
		        }
		    } else {

		        InputStream in = new FileInputStream(sourceLocation);
		        // Existing target files are overwritten.
		        OutputStream out = new FileOutputStream(targetLocation);

		        // Copy the bits from instream to outstream
		        byte[] buf = new byte[1024];
		        int len;
		        while ((len = in.read(buf)) > 0) {
		            out.write(buf, 0, len);
		        }
		        in.close();
		        out.close();
		    }
		}	
	  
    public static boolean createZip(String outFilename, String[] filenames) {

      byte[] buf = new byte[1024];
      // Try-with-resources closes the zip and each input file even when an entry fails.
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFilename))) {
          for (int i=0; i < filenames.length; i++) {
              try (FileInputStream in = new FileInputStream(filenames[i])) {
                  // The entry name is the path string exactly as passed in.
                  out.putNextEntry(new ZipEntry(filenames[i]));
                  int len;
                  while ((len = in.read(buf)) > 0) {
                      out.write(buf, 0, len);
                  }
                  out.closeEntry();
              }
          }
      } catch (IOException e) {
        e.printStackTrace();
        // The first IOException stops the remaining files, and the archive written so far stays on
        // disk.
        return false;
      }
      return true;
      
    }	

}
