package sk.tallemex.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers that write single files and whole directory trees into one ZIP stream.
 */
public class Archive {
	
	private static final String DEFAULT_EXTENSION=".arch";
	/**
	 * Names have one-second resolution, so two archives started within the same second in the same
	 * directory get the same name.
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");	
	
	public static File createArchive(File[] paths, String archiveDir) throws Exception
		{
		// The file holds ZIP data even though it carries the DEFAULT_EXTENSION suffix.
		File archiveFile=new File(archiveDir, sdf.format(new Date(System.currentTimeMillis())) + DEFAULT_EXTENSION);
		Archive.createArchive(paths, archiveFile);
		return archiveFile;
		}
	
	/**
	 * Archivuje zoznam suborov aj s adresarovou strukturou
	 * @param paths zoznam suborov a adresarov, ktore sa maju archivovat
	 * @param archiveFile vystupny subor
	 * @throws IOException Pri chybe pri zapise do suboru
	 * @throws IllegalArgumentException pri neopravenom priluhu do do zoznamu 
	 */
	public static void createArchive(File[] paths, File archiveFile) throws IOException, IllegalArgumentException
		{
		// Creating the stream creates or truncates archiveFile before any input path is checked.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archiveFile));
		try
			{
		for (int i=0; i<paths.length; i++)
			{
			File path=paths[i];
			// Paths that do not exist are skipped without notice.
			if( path.exists() )
				{
				if( path.isDirectory() )
					{
					// A directory's own name becomes the root prefix of its entries. A plain file
					// gets an empty prefix, so its entry name is just the file name.
					addDirToArchive(out, path, path.getName());
					}
				else
					{
					addFileToArchive(out, path, "");
					}
				}
			}
			}
		finally
			{
			out.close();
			}
		}

	/**
	 * Prida obsah cely obsah daneho priecinka priecinka do archivu ZipOutputStream, rekurzivne
	 * @param out vystupny streamdo archivu
	 * @param dir prehladavany adresar
	 * @param entryPrefix adresar, v ktorom budu subory uložené v ZIP archíve
	 * @throws IOException Pri chybe pri zapise do streamu
	 * @throws IllegalArgumentException pri neopravenom priluhu do metody
	 */
	private static void addDirToArchive(ZipOutputStream out, File dir, String entryPrefix) throws IOException, IllegalArgumentException
	{
		String[] entries = dir.list();
		byte[] buffer = new byte[4096];
		int bytesRead;
		for (int i = 0; i < entries.length; i++)
		{
			File f = new File(dir, entries[i]);
			if (!f.isDirectory())
				{
				FileInputStream in = new FileInputStream(f); 
				try
					{
				// Entry names are built with a fixed '/', as the ZIP format requires.
				ZipEntry entry = new ZipEntry( entryPrefix + "/" + f.getName());
				out.putNextEntry(entry);
				while ((bytesRead = in.read(buffer)) != -1)
					out.write(buffer, 0, bytesRead);
					}
				finally
					{
				in.close();
					}
				}
			else
				{
				// Each level of recursion appends the subdirectory name to the prefix. An empty
				// subdirectory adds no entry.
				addDirToArchive(out, f, entryPrefix+"/"+f.getName());
				}
		}
	}
	
	/**
	 * Prida subor do ZIP streamu
	 * @param out Do akeho streamu sa ma subor zarchivovat
	 * @param file Subor, ktory sa prida do streamu
	 * @param entryPrefix Adresar, odkial sa subor pridava
	 * @throws IOException Pri chybe zapisu do streamu
	 * @throws IllegalArgumentException Pri nespravnych parametroch
	 */
	private static void addFileToArchive(ZipOutputStream out, File file, String entryPrefix) throws IOException, IllegalArgumentException
		{
		byte[] buffer = new byte[4096];
		int bytesRead;
		File f=file;
			{
			FileInputStream in = new FileInputStream(f); 
			try
				{
			// With the empty prefix used by createArchive, the name is just the file name.
			ZipEntry entry = new ZipEntry( entryPrefix.length() == 0 ? f.getName() : entryPrefix + "/" + f.getName());
			out.putNextEntry(entry);
			while ((bytesRead = in.read(buffer)) != -1)
				out.write(buffer, 0, bytesRead);
				}
			finally
				{
			in.close();
				}
			}
		
		}	

	/**
	 * Toto su len nejake zakladne testy
	 * @param args Parametre nie su potrebne
	 * @throws IOException Pri chybe citania alebo zapisu suborov
	 */
	public static void main(String[] args) throws IOException 
	{
		createArchive(new File[] 
		  {
		new File("D:"+File.separator+"Projects"+File.separator+"Eclipse"+File.separator+"ERP"+File.separator+"saERP"+File.separator+"configuration"), 
		new File("D:"+File.separator+"Projects"+File.separator+"Eclipse"+File.separator+"ERP"+File.separator+"saERP"+File.separator+"db_moneyac") 
		  },
		new File("d:"+File.separator+"#kos"+File.separator+"zzz.zip"));
	}

	public static String getDefaultExtension() 
		{
		return DEFAULT_EXTENSION;
		}
}
