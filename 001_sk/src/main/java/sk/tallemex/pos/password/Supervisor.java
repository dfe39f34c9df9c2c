/*
 * Checks supervisor logins in two ways: a code that changes with the calendar day, or a fixed user
 * name and password pair. The day code is regenerated on every check, and main prints it.
 */
package sk.tallemex.pos.password;

import java.text.SimpleDateFormat;
import java.util.Date;

import sk.tallemex.utils.SecurityUtils;

public class Supervisor {

	public static boolean isSupervisor(String loginCode){
	
		// A null loginCode throws here.
		if(loginCode.equals(generSupervisorCodeForToday())){
			return true;
		}
		return false;
	}
	
	public static boolean isSupervisor(String userName, String userPassword){
		
		// The user name ignores case but the password must match exactly; a null user name throws,
		// while a null password just fails.
		if(userName.equalsIgnoreCase("supervisor") && userPassword.equals("SUPERVISOR_PASSWORD")){
			return true;
		}
		return false;
	}
	
	public static String generSupervisorCodeForToday(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		StringBuilder code = new StringBuilder();
		
		// The date uses the default time zone, so the code changes at local midnight.
		String hash = SecurityUtils.hashPassword("SUPERVISOR_CODE_SALT" + sdf.format(new Date(System.currentTimeMillis())) + ".");
		// every fifth character of the day's hash forms the code
		for(int i=0;i<hash.length();i=i+5){
			code.append(hash.charAt(i));
		}
		
		return code.toString();
	}
	
	public static void main(String args[]){
		new Supervisor();
		System.out.println(generSupervisorCodeForToday());
	}
}
