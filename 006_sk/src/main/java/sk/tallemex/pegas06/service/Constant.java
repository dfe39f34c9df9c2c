/*
 * Holds shared constants: the two status icons, the offered baud rates, the program version and
 * the list of printer choices. The static block loads each icon from the classpath and falls back
 * to a relative file path if the lookup or icon construction throws, so both icon fields are
 * always assigned once class loading finishes.
 */
package sk.tallemex.pegas06.service;

import java.net.URL;

import javax.swing.ImageIcon;

import sk.tallemex.common.Version;

/**
 * General constants.
 */
public class Constant {

    /**
     * Relative path tried only when the classpath resource "/img/fail.png" cannot be loaded.
     */
    private static final String FILENAME_FAILURE = "img/fail.png";

    private static final String FILENAME_SUCCESS = "img/success.png";

    public static final ImageIcon ICON_FAILURE;

    public static final ImageIcon ICON_SUCCESS;

    public static final int[] BAUD_RATES = {57600, 115200};

    public static final Version VERSION = Version.getVersion(1, 7, 1, 0);
    /**
     * Array of available printers.
     */
    public static final String[] PRINTERS = {
        "0-SRP350",
        "1-SRP350N",
        "2-SRP270D",
        "3-SRP275C",
        "4-SRP275A,B",
        "5-TM210A,B",
        "6-TM210D",
        "7-TM220A,B",
        "8-TM220D",
        "9-TM88",
        "10-TM90",
        "11-G57T",
        "12-G57TO",
        "13-G80TO",
        "14-G76IO",
        "15-G76I",
        "16-LK-T20",
        "17-STP131",
        "18-SRP350Plus",
        "19-NCR7197",
        "20-TM210A,B/SK-CP0",
        "21-TM210D/SK-CP0",
        "22-PCPOS1 - 80mm",
        "23-TM210A,B/SK-CP18",
        "24-TM210D/SK-CP18",
        "25-PCPOS1 - 57mm",
        "26-OKPrint",
        "27-TM-J7000",
        "28-TM-H6000",
        "29-Mobile4",
        "30-WincorNixdorf TH210/230",
        "31-XP-3315/PP6800/AURES",
        "32-TM88/SK-CP255",
        "33-SRP350II+BixolonDisplej",
        "34-TM90_2",
        "35-PCPOS2",
        "100-FT B.SRP150",
        "101-FT G.5870",
        "102-Pegassino FT S.BL112",
        "103-Pegassino FT BL112 Long"
    };

    static {
        // Shared by both loads; each try or catch branch assigns it before the final field is set,
        // so each final field is written exactly once.
        ImageIcon icon;
        try {
            URL url = Constant.class.getResource("/img/fail.png");
            icon = new ImageIcon(url);
        } catch (Exception e) {
            // Fallback that resolves the path against the working directory instead of the
            // classpath.
            icon = new ImageIcon(FILENAME_FAILURE);
        }
        ICON_FAILURE = icon;

        try {
            URL url = Constant.class.getResource("/img/success.png");
            icon = new ImageIcon(url);
        } catch (Exception e) {
            icon = new ImageIcon(FILENAME_SUCCESS);
        }
        ICON_SUCCESS = icon;

    }

}
