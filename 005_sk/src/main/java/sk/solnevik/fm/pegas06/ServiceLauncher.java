package sk.solnevik.fm.pegas06;

public class ServiceLauncher{

	public static void main(String[] _args){
		System.out.println(System.getProperty("user.dir"));
		try{
			Runtime rt = Runtime.getRuntime();
			// Needs at least three arguments. With fewer, the exception is only printed.
			String[] commands = {
				"cd "+_args[0],
				_args[1]+" -d "+_args[2]
			};
			Process proc = rt.exec(commands);
			proc.waitFor();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

}
