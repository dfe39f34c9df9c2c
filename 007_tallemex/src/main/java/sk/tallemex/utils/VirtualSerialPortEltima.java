package sk.tallemex.utils;

import org.xvolks.jnative.JNative;
import org.xvolks.jnative.Type;
import org.xvolks.jnative.exceptions.NativeException;

public class VirtualSerialPortEltima 
{
	public static final String DLL_NAME = "SerialXP.DLL";
	
	private static JNative	vsPort;		// The native CreatePort function
	
	public static int createPort() throws NativeException, IllegalAccessException
	{
		if (vsPort == null)
		{
			// If not exist, then create
			vsPort = new JNative(DLL_NAME, "CreatePort");
			vsPort.setRetVal(Type.INT);  // Sets return type
		}

		// The port pair is fixed, so every call asks for the same two port names.
		vsPort.setParameter(0, "COM99");
		vsPort.setParameter(1, "COM100");
		// The native handle is created on the first call only and then reused, so only the
		// parameters are set again before each invoke.
		vsPort.invoke();
		// Prints the raw return value and then returns the same value as an int.
		System.out.println(vsPort.getRetVal());
		return vsPort.getRetValAsInt();
	}

	//  Test - create COM99 a COM100
	public static void main(String[] args) 
	{
		try 
		{
			VirtualSerialPortEltima.createPort();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
