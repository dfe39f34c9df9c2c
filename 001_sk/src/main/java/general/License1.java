/*
 * Decodes an extended activation code that, once dashes are removed, holds hash digits, four
 * switch digits read as a decimal feature bitmask and seven digits giving an expiry day count
 * since the epoch. Each setter reruns validation, which resets and sets the feature flags and
 * validTo, then compares a folded hash of the hardware id, switches and date with the hash digits.
 * load reads the key file into the license held by ERPSingleton and clears it when
 * ERPSingleton.RELEASE_DATE is later than the expiry. createActivationCode prints a dashed code
 * from the generating side, and createTerminalLicense derives an unrelated ten-digit code from a
 * device id.
 */
package general;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.utils.SecurityUtils;

/**
 * Class representing license key.
 */
public class License1 {

    /**
     * Bit values inside the decimal switch number; createActivationCode puts its first flag at
     * 0x200 down to its fifth at 0x20, so demo plus paymentTerminal gives 1001000000 in binary,
     * 576, "0576", and 576 & 0x200 and 576 & 0x40 are both non-zero.
     */
    private static final int SWITCH_DEMO = 0x200;
    private static final int SWITCH_TERMINAL_SERVER_TO_5 = 0x100;
    private static final int SWITCH_TERMINAL_SERVER_UNLIMITED = 0x80;
    private static final int SWITCH_PAYMENT_TERMINAL = 0x40;
    private static final int SWITCH_CAMARERO_SERVER = 0x20;

    static Logger logger = Logger.getLogger(License1.class.toString());

    private String activationCode;
    private String hardwareId;
    /**
     * Set by validate from the date digits; stays null until a non-empty code has been decoded.
     */
    private Date validTo;

    private boolean demo = false;
    private boolean terminalServerTo5 = false;
    private boolean terminalServerUnlimited = false;
    private boolean paymentTerminal = false;
    private boolean camareroServer = false;

    private boolean valid = false;

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String hashCode) {
        this.activationCode = hashCode;
        validate();
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
        validate();
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean isTerminalServerTo5() {
        return terminalServerTo5;
    }

    public boolean isTerminalServerUnlimited() {
        return terminalServerUnlimited;
    }

    public boolean isPaymentTerminal() {
        return paymentTerminal;
    }

    public boolean isCamareroServer() {
        return camareroServer;
    }

    public Date getValidTo() {
        return validTo;
    }

    private boolean validate() {

        // Dashes are removed only in this local copy; the field keeps them, so save writes the
        // dashed form back.
        String activationCode = this.activationCode == null ? null : this.activationCode.replace("-", "");

        // An empty code returns here before decoding, so validTo and the feature flags keep
        // whatever the previous code set while valid becomes false.
        if (activationCode == null || activationCode.trim().equals("")) {
            this.valid = false;
            return false;
        }

        StringBuilder switchs = new StringBuilder();
        StringBuilder activationHash = new StringBuilder();
        StringBuilder date = new StringBuilder();

        // Seven positions carry the date and four carry switches, and all other characters are
        // hash; a code shorter than 23 characters yields fewer date digits.
        for (int i = 0; i < activationCode.length(); i++) {
            switch (i) {
            case 2:
            case 7:
            case 11:
            case 16:
            case 17:
            case 19:
            case 22:
                date.append(activationCode.charAt(i));
                break;
            case 3:
            case 6:
            case 9:
            case 12:
                switchs.append(activationCode.charAt(i));
                break;
            default:
                activationHash.append(activationCode.charAt(i));
            }
        }

        // The date digits count whole days since the epoch, e.g. "0019000" is 19000 × 86,400,000
        // ms; the arithmetic is in long, so it does not overflow int.
        long d = Long.parseLong(date.toString());
        validTo = new Date(d * 24 * 60 * 60 * 1000);

        Integer.toBinaryString(Integer.parseInt(switchs.toString()));
        System.out.println("valid to: " + validTo);

        int sw = Integer.parseInt(switchs.toString());

        // Flags are cleared first so none survive from an earlier code, and they are set before
        // the hash check, so callers must also check isValid.
        demo = false;
        terminalServerTo5 = false;
        terminalServerUnlimited = false;
        paymentTerminal = false;
        camareroServer = false;

        if ((sw & SWITCH_DEMO) == SWITCH_DEMO) {
            demo = true;
            System.out.println("demo");
        }

        if ((sw & SWITCH_TERMINAL_SERVER_TO_5) == SWITCH_TERMINAL_SERVER_TO_5) {
            terminalServerTo5 = true;
            System.out.println("terminal server to 5");
        }

        if ((sw & SWITCH_TERMINAL_SERVER_UNLIMITED) == SWITCH_TERMINAL_SERVER_UNLIMITED) {
            terminalServerUnlimited = true;
            System.out.println("terminal server unlimited");
        }

        if ((sw & SWITCH_PAYMENT_TERMINAL) == SWITCH_PAYMENT_TERMINAL) {
            paymentTerminal = true;
            System.out.println("PaymentTerminal");
        }

        if ((sw & SWITCH_CAMARERO_SERVER) == SWITCH_CAMARERO_SERVER) {
            camareroServer = true;
            System.out.println("CamareroServer");
        }

        // The date digits are part of the hash input, so changing the expiry digits changes the
        // expected hash.
        String hash = SecurityUtils.hashPassword(hardwareId + "#" + switchs.toString() + "#" + date.toString() + "#" + hardwareId);

        int size = hash.length() - 1;
        StringBuilder shortHash = new StringBuilder();
        for (int i = 0; i < size - i; i++) {
            int a = Integer.parseInt("" + hash.charAt(i));
            int b = Integer.parseInt("" + hash.charAt(size - i));
            shortHash.append("" + ((a + b) % 10));
        }

        if (shortHash.toString().equals(activationHash.toString())) {
            this.valid = true;
            return true;
        }

        this.valid = false;
        return false;
    }

    /**
     * Saves license to file MONEYac.key.
     */
    public void save() {

        try {
            BufferedWriter license = new BufferedWriter(new FileWriter("MONEYac.key"));
            license.write(activationCode);
            license.flush();
            license.close();
        } catch (Exception e) {
            logger.log(Level.INFO, "Cannot save license");
        }

    }

    /**
     * Loads and creates License object from file MONEYac.key.
     */
    public void load() {

        File f = new File("MONEYac.key");

        // Every load checks codes against this fixed hardware id, so a code passes here only if it
        // was generated with "-" as its hardware id.
        String hwId = "-";

        try {
            BufferedReader license = new BufferedReader(new FileReader(f));
            ERPSingleton.getLicense().setActivationCode(license.readLine());
            ERPSingleton.getLicense().setHardwareId(hwId);
            license.close();
            // A code whose expiry is earlier than the release date is replaced by an empty one.
            // Any exception on the way, including a code that cannot be decoded, ends in the catch
            // with the same empty result.
            if (ERPSingleton.RELEASE_DATE.compareTo(ERPSingleton.getLicense().getValidTo()) > 0) {
                logger.log(Level.INFO, "Newer version as valid license date.");
                ERPSingleton.getLicense().setActivationCode("");
                ERPSingleton.getLicense().setHardwareId(hwId);
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "License missed");
            ERPSingleton.getLicense().setActivationCode("");
            ERPSingleton.getLicense().setHardwareId(hwId);
        }
    }

    public void createActivationCode(
            String hardwareId, String validTo,
            boolean demo, boolean terminalServerTo5, boolean terminalServerUnlimited, boolean paymentTerminal, boolean camareroServer,
            boolean switch6,
            boolean switch7, boolean switch8, boolean switch9, boolean switch10) {

        // Expects dates such as "31.12.2030", parsed in the default time zone; a parse failure
        // prints the stack trace and produces no code.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        try {
            createActivationCode(
                    hardwareId, sdf.parse(validTo),
                    demo, terminalServerTo5, terminalServerUnlimited, paymentTerminal, camareroServer,
                    switch6, switch7,
                    switch8, switch9, switch10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createActivationCode(
            String hardwareId, Date validTo,
            boolean demo, boolean terminalServerTo5, boolean terminalServerUnlimited, boolean paymentTerminal, boolean camareroServer,
            boolean switch6,
            boolean switch7, boolean switch8, boolean switch9, boolean switch10) {

        System.out.println("HardwareID: " + hardwareId);

        // Converts milliseconds to days, rounding half up to the nearest whole day; e.g.
        // 86,400,000 ms becomes 1, which validate turns back into exactly that instant.
        BigDecimal bd = new BigDecimal(validTo.getTime());
        bd = bd.divide(new BigDecimal(1000), 100, BigDecimal.ROUND_HALF_UP);
        bd = bd.divide(new BigDecimal(60), 100, BigDecimal.ROUND_HALF_UP);
        bd = bd.divide(new BigDecimal(60), 100, BigDecimal.ROUND_HALF_UP);
        bd = bd.divide(new BigDecimal(24), 100, BigDecimal.ROUND_HALF_UP);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

        String day = bd.toString() + "";

        // Left-pads to seven digits, e.g. 19000 becomes "0019000", to fill the seven date
        // positions validate reads.
        StringBuilder validDate = new StringBuilder();
        for (int i = 0; i < (7 - day.length()); i++) {
            validDate.append("0");
        }
        validDate.append(day);

        StringBuilder switches = new StringBuilder();
        switches.append(demo ? "1" : "0");
        switches.append(terminalServerTo5 ? "1" : "0");
        switches.append(terminalServerUnlimited ? "1" : "0");
        switches.append(paymentTerminal ? "1" : "0");
        switches.append(camareroServer ? "1" : "0");
        switches.append(switch6 ? "1" : "0");
        switches.append(switch7 ? "1" : "0");
        switches.append(switch8 ? "1" : "0");
        switches.append(switch9 ? "1" : "0");
        switches.append(switch10 ? "1" : "0");

        // Same ten-bit to four-digit encoding as License, with the first flag as the highest bit.
        String s = "" + Integer.parseInt(switches.toString(), 2);
        s = "0000" + s;
        s = s.substring(s.length() - 4);

        String hash = SecurityUtils.hashPassword(hardwareId + "#" + s + "#" + validDate.toString() + "#" + hardwareId);

        int size = hash.length() - 1;
        StringBuilder shortHash = new StringBuilder();
        for (int i = 0; i < size - i; i++) {
            int a = Integer.parseInt("" + hash.charAt(i));
            int b = Integer.parseInt("" + hash.charAt(size - i));
            shortHash.append("" + ((a + b) % 10));
        }

        String v = validDate.toString();
        // Group length for the dashes is the total character count divided by four, plus one; e.g.
        // 12 hash digits give 23 characters, 23/4 = 5, so p = 6.
        int p = (validDate.length() + shortHash.length() + s.length()) / 4;
        p++;
        System.out.println(shortHash);
        System.out.println(s);
        System.out.println(v);
        System.out.println("");

        int sCount = 0;
        int hCount = 0;
        int vCount = 0;
        // Interleaves the date, switch and hash characters at the same positions validate splits
        // them from, and stops once every hash digit is printed; no newline follows.
        for (int i = 0; hCount < shortHash.length(); i++) {
            switch (i) {
            case 2:
            case 7:
            case 11:
            case 16:
            case 17:
            case 19:
            case 22:
                System.out.print(v.charAt(vCount));
                vCount++;
                break;
            case 3:
            case 6:
            case 9:
            case 12:
                System.out.print(s.charAt(sCount));
                sCount++;
                break;
            default:
                System.out.print(shortHash.charAt(hCount));
                hCount++;
            }
            // The dash is placed by the position count i, so the dashes fall after every p
            // characters of the code.
            if ((i + 1) % p == 0) {
                System.out.print("-");
            }
        }
    }

    /**
     * Create terminal license as 10 digits split by a dash.
     */
    public static String createTerminalLicense(String deviceId) {
        // Hashes the device id wrapped around a fixed text, takes Java's hashCode and makes it
        // non-negative, giving up to ten decimal digits.
        int h1 = SecurityUtils.hashPassword(deviceId + "# *** PegasPOS terminal *** #" + deviceId).hashCode();
        if (h1 < 0) {
            h1 = h1 * (-1);
        }
        String s1 = "" + h1;
        int h2 = deviceId.hashCode();
        if (h2 < 0) {
            h2 = h2 * (-1);
        }
        String s2 = "" + h2;
        // A short result is topped up to ten digits with leading digits of the device id's own
        // hashCode, e.g. 8 digits take 2 from s2, and the ten digits are printed as five, a dash,
        // then five.
        if (s1.length() < 10) {
            String s = s2.substring(0, 10 - s1.length()) + s1;
            return s.substring(0, 5) + "-" + s.substring(5);
        }
        return s1.substring(0, 5) + "-" + s1.substring(5);
    }
}
