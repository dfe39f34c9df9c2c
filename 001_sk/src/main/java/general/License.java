/*
 * Checks an activation code against a hardware id and keeps the result in a valid flag. Each
 * setter reruns validation. Validation pulls four switch digits out of the code by position,
 * hashes the hardware id around them, folds that hash into a shorter digit string and compares it
 * with the remaining code digits. save and load move the code through a key file in the working
 * directory, and load fills the license held by ERPSingleton rather than this instance.
 * createActivationCode runs the same fold from the generating side and prints the code.
 */
package general;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.utils.SecurityUtils;
import sk.tallemex.utils.SysInfo;

/**
 * Class representing license key.
 */
public class License {
    
    static Logger logger = Logger.getLogger(License.class.toString());
    
    private String activationCode;
    private String hardwareId;
    /**
     * Written only by validate, so it stays false until a code and hardware id have been checked
     * together.
     */
    private boolean valid = false;

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String hashCode) {
        this.activationCode = hashCode;
        // Validation uses whatever hardwareId holds now, so the pair is only meaningful once both
        // setters have run; the second call decides the final result.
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

    private boolean validate() {
        // Null, empty and whitespace-only codes are rejected before any parsing.
        if (activationCode == null || activationCode.trim().equals("")) {
            this.valid = false;
            return false;
        }
        
        StringBuilder switches = new StringBuilder();
        StringBuilder activationHash = new StringBuilder();
        // Positions 3, 4, 6 and 9 are switch digits and every other position is hash, e.g.
        // "1234567890123" gives switches "4570" and hash "123689123".
        for (int i = 0; i < activationCode.length(); i++) {
            switch (i) {
            case 3:
            case 4:    
            case 6:    
            case 9:    
                switches.append(activationCode.charAt(i));
                break;
            default:
                activationHash.append(activationCode.charAt(i));    
            }
        }
        
        // A code too short to reach position 3, or with non-digit switch characters, makes
        // parseInt throw NumberFormatException out of the setter.
        System.out.println("bin switches: " + Integer.toBinaryString(Integer.parseInt(switches.toString())));
        
        System.out.println("switches:" + switches);
        // The hardware id wraps the switch digits on both sides with '#' separators;
        // createActivationCode builds the same string, so the two must change together.
        String hash = SecurityUtils.hashPassword(hardwareId + "#" + switches.toString() + "#" + hardwareId);
        
        // Each character i is paired with character size - i and their digit sum is taken mod 10,
        // giving floor(n/2) digits for an n-character hash; e.g. "31415" gives 3+5=8 and 1+1=2, so
        // "82". Every hash character is parsed as a decimal digit, and any other character throws.
        int size = hash.length() - 1;
        StringBuilder shortHash = new StringBuilder();
        for (int i = 0; i < size - i; i++) {
            int a = Integer.parseInt("" + hash.charAt(i));
            int b = Integer.parseInt("" + hash.charAt(size - i));
            shortHash.append("" + ((a + b) % 10));
        }
        
        // Only an exact match passes, so a valid code is the folded length plus four characters
        // long.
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
            // Any failure, including a null code, is caught and only logged at INFO, so callers
            // are not told the save failed.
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
        
        try {
            BufferedReader license = new BufferedReader(new FileReader("MONEYac.key"));
            // Only the first line is read, and the CPU serial number becomes the hardware id the
            // code is checked against.
            ERPSingleton.getLicense().setActivationCode(license.readLine());
            ERPSingleton.getLicense().setHardwareId(SysInfo.getCPUSerialNumber());
            license.close();
        } catch (Exception e) {
            logger.log(Level.INFO, "License missed");
            // A missing or unreadable file leaves an empty code, which validate rejects, so the
            // license ends up invalid.
            ERPSingleton.getLicense().setActivationCode("");
            ERPSingleton.getLicense().setHardwareId(SysInfo.getCPUSerialNumber());
        }
    }
    
    public void createActivationCode(
            String hardwareId,
            boolean switch1,
            boolean switch2,
            boolean switch3,
            boolean switch4,
            boolean switch5,
            boolean switch6, 
            boolean switch7,
            boolean switch8,
            boolean switch9,
            boolean switch10) {
        
        StringBuilder switches = new StringBuilder();
        switches.append(switch1 ? "1" : "0");
        switches.append(switch2 ? "1" : "0");
        switches.append(switch3 ? "1" : "0");
        switches.append(switch4 ? "1" : "0");
        switches.append(switch5 ? "1" : "0");
        switches.append(switch6 ? "1" : "0");
        switches.append(switch7 ? "1" : "0");
        switches.append(switch8 ? "1" : "0");
        switches.append(switch9 ? "1" : "0");
        switches.append(switch10 ? "1" : "0");
        
        // The ten flags form a binary number with switch1 as the highest bit, written in decimal
        // and left-padded to four digits: only switch10 set gives 1 and "0001", and all set gives
        // 1023.
        String s = "" + Integer.parseInt(switches.toString(), 2);
        s = "0000" + s;
        s = s.substring(s.length() - 4);
        
        String hash = SecurityUtils.hashPassword(hardwareId + "#" + s + "#" + hardwareId);
        
        // Uses the same fold as validate, so the printed digits are what validate expects at the
        // hash positions.
        int size = hash.length() - 1;
        StringBuilder shortHash = new StringBuilder();
        for (int i = 0; i < size - i; i++) {
            int a = Integer.parseInt("" + hash.charAt(i));
            int b = Integer.parseInt("" + hash.charAt(size - i));
            shortHash.append("" + ((a + b) % 10));
        }
        
        System.out.println(shortHash);
        System.out.println("");
        
        // Without the dashes, the switch digits land at positions 3, 4, 6 and 9, the positions
        // validate reads; the substrings need at least 11 folded digits.
        System.out.print(shortHash.substring(0, 3));
        System.out.print(s.charAt(0));
        System.out.print(s.charAt(1));
        System.out.print("-");
        System.out.print(shortHash.substring(3, 4));
        System.out.print(s.charAt(2));
        System.out.print(shortHash.substring(4, 6));
        System.out.print(s.charAt(3));
        System.out.print("-");
        System.out.print(shortHash.substring(6, 11));
        System.out.print("-");
        System.out.print(shortHash.substring(11));
        System.out.println("");
    }
    
    public static void main(String[] args) {
        License l = new License();
        l.createActivationCode("f27-bfebfbff-4400", false, false, false, false, false, false, false, false, false, false);
    }
}
