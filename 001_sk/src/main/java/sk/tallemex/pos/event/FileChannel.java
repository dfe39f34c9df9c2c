/*
 * Appends each event text to a per-day file in a given directory, named from the date and the POS
 * number padded to three digits. For POS 7 the name is "<yyyyMMdd>_event_007"; a four-digit number
 * is used as is. The timed sendText variant puts a "dd.MM.yyyy HH:mm:ss" line before the text.
 * start() only registers the channel, and no thread is used. The writer is shared by sendText and
 * stop() through the object's monitor.
 */
package sk.tallemex.pos.event;

import general.ERPSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileChannel extends TextChannel {
    private File directory;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private String oldFilename = "";
    private BufferedWriter out = null;
    private SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    
    public FileChannel(String dir) {
        directory = new File(dir);
        // A path that is not an existing directory leaves directory null, and sendText then writes
        // nothing.
        if (!directory.isDirectory()) {
            directory = null;
        }
    }

    @Override
    public void run() {
    }

    @Override
    public void start() {
        synchronized (ERPSingleton.eventChannels) {
            ERPSingleton.eventChannels.add(this);
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out = null;
            }
        }
        synchronized (ERPSingleton.eventChannels) {
            ERPSingleton.eventChannels.remove(this);
        }
    }

    @Override
    protected synchronized void sendText(String data) {
        if (directory != null) {
            // "%1$3d" pads with spaces, and the replace turns them into zeros, so 7 becomes "  7"
            // and then "007".
            String filename = sdf.format(new Date(System.currentTimeMillis())) + "_event_" + String.format("%1$3d", ERPSingleton.getConfig().getPosNumber()).replace(' ', '0');

            try {
                if (!filename.equals(oldFilename)) {
                }
                File f = new File(directory, filename);
                if (!f.exists()) {
                    f.createNewFile();
                }
                oldFilename = filename;

                // The previous writer is closed and the file reopened in append mode on every
                // call, so after midnight texts go straight into the new day's file.
                if (out != null) {
                    out.flush();
                    out.close();
                }
                FileWriter fstream = new FileWriter(f, true);
                out = new BufferedWriter(fstream);

                if (out != null) {
                    out.write(data);
                    out.write("\n");
                    out.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the name and writer means the next call starts fresh instead of reusing
                // a broken stream.
                oldFilename = "";
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                out = null;
            }
        }
    }

    @Override
    protected synchronized void sendText(String data, long time) {
        // Reuses the one-argument method, so the timestamp and the text land in the same file
        // entry.
        sendText(new StringBuilder(sdf1.format(new Date(time))).append("\n").append(data).toString());
    }

}
