/*
 * Runs an external program from a given directory and waits for it to finish.
 */
package sk.solnevik.fm.pegas06;

import java.io.File;

public class ServiceLauncher{

	public static void main(String[] _args){
		System.out.println(System.getProperty("user.dir"));
		try{
			Runtime rt = Runtime.getRuntime();
			// Arguments are the directory, the program and the value passed after -d; supplying
			// fewer throws, and the exception is printed.
			String[] commands = {
				_args[1], "-d", _args[2]
			};
			Process proc = rt.exec(commands, null, new File(_args[0]));
			proc.waitFor();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

}
