/*
 * Plays tones through the Windows Kernel32 Beep function by way of JNative. Each call to beep
 * builds a new native binding and passes the frequency in hertz and the duration in milliseconds.
 * It returns the function's integer result, which is nonzero on success. main runs a test sequence
 * of alternating short tones.
 */
package sk.tallemex.utils;

import org.xvolks.jnative.JNative;
import org.xvolks.jnative.Type;
import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.util.Kernel32;

public class WindowsBeep extends Kernel32
{

	// Calls Kernel32 Beep with the given frequency and duration
	public static int beep(int freq, int duration) throws NativeException, IllegalAccessException
	{
		JNative GetBeep = new JNative("Kernel32.dll","Beep");
        GetBeep.setRetVal(Type.INT);
        
        // JNative takes parameter values as decimal strings tagged with Type.INT, so the ints are
        // joined to an empty string.
        GetBeep.setParameter(0, Type.INT, freq + "");
        GetBeep.setParameter(1, Type.INT, duration + "");

        GetBeep.invoke();
    	return GetBeep.getRetValAsInt();
	}

	public static void main(String[] args)
	{
		try 
		{
			for (int i = 0; i < 10; i++)
			{
			}
			for (int i = 0; i < 10; i++)
			{
				// Each pass plays two 10 ms tones, so ten passes give twenty short alternating
				// beeps.
				beep(500,10); beep(100,10);
			}
			for (int i = 0; i < 10; i++)
			{
				beep(400,10); beep(800,10);
			}
			for (int i = 0; i < 10; i++)
			{
				beep(500,10); beep(100,10);
			}
		} 
		catch (NativeException e)
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
}
