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
	

}
