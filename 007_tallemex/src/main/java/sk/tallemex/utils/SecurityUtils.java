package sk.tallemex.utils;

import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityUtils {

	static Logger logger = Logger.getLogger(SecurityUtils.class.toString());

	
	
	/**
	 * Zahashuje heslo do zahashovaneho MD5 a vrati zarezy.
	 * 
	 * 
	 * @param password
	 * @return
	 */
	public static String  hashPassword(String password) {
		
		try {
			
			StringBuilder hashString = new StringBuilder();

			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] hash = md.digest(password.getBytes());

			for (int i = 0; i < hash.length; i++) {
				hashString.append(hash[i] & 0xff);
			}

			return hashString.toString();

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "", ex);
			return null;
		}
		
	}

	/**
	 * Zahashuje heslo do MD5 a vrati ho ako hex, kazdy bajt bez uvodnej nuly.
	 * 
	 * @param password
	 * @return
	 */
	public static String hashPasswordHex(String password) {
		return hashPasswordHex(password, "%x");
	}

	/**
	 * Zahashuje heslo do MD5 a vrati ho ako hex, kazdy bajt dvomi znakmi.
	 * 
	 * @param password
	 * @return
	 */
	public static String hashPasswordHexWithLeadZero(String password) {
		return hashPasswordHex(password, "%02x");
	}

	private static String hashPasswordHex(String password, String byteFormat) {

		try {

			StringBuilder hashString = new StringBuilder();

			byte[] hash = MessageDigest.getInstance("MD5").digest(password.getBytes());

			for (int i = 0; i < hash.length; i++) {
				hashString.append(String.format(byteFormat, hash[i] & 0xff));
			}

			return hashString.toString();

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "", ex);
			return null;
		}

	}

}
