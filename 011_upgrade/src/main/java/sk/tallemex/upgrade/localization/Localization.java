/*
 * Looks up localized text in one shared static ResourceBundle that callers must assign first,
 * returning the key itself when any lookup fails, including when the bundle is still null.
 */
package sk.tallemex.upgrade.localization;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * This class is intended for multi language support
 * 
 */


public class Localization {

    public static ResourceBundle messages;
        
    public static String getString(String key) {   
        try {
            return messages.getString(key); 
        } catch (Exception ex) {
            return key;
        }
    }

    public static boolean existString(String key) {   
        try {
            messages.getString(key); 
        } catch (Exception ex) {
            return false;
        }        
        return true;
    }    
    
    public static String getString(String key, String[] variables, String[] values) {
        try {
            String result = messages.getString(key);
            
            // Pairs variables[i] with values[i] only up to the shorter array, so three variables
            // with two values replaces just the first two.
            int count = variables.length;
            if(values.length < count) {
                count = values.length;
            }
            
            for(int i = 0; i < count; i++) {
                result = result.replace(variables[i], values[i]);
            }
            
            return result;
        } catch (Exception ex) {            
            return key;
        }
    }

    public static Locale getLocale() {
        // With no bundle loaded, reports Slovak as the default locale.
        if(messages == null) {
            return new Locale("sk");
        }
        
        return messages.getLocale();
    }
    
}
