/*
 * Opens a cash drawer through the native function fnPxCashDrawerOpen, called via JNative. The
 * library is CashDrawer.so on Linux or CashDrawer.dll on Windows. initFM runs the base
 * initialisation and, only when that status counts as OK, writes an initial.xml file describing
 * the device and its drawer actions. openShuffle maps drawer 1 or 2 onto one native call. Errors
 * from that call are only printed, and FM_OK is returned in all cases once fmPegas is set.
 */
package sk.tallemex.fm.bowa.prox.ps3100.pegas08;

import java.io.BufferedWriter;
import java.io.FileWriter;

import org.xvolks.jnative.JNative;
import org.xvolks.jnative.Type;
import org.xvolks.jnative.exceptions.NativeException;

import sk.tallemex.utils.OsDependencie;

public class FMInterface extends sk.tallemex.fm.bowa.pegas08.FMInterface {
   
	String WIN_LIB_NAME = "CashDrawer.dll";
	String LINUX_LIB_NAME = "CashDrawer.so";
	
	public long initFM () throws Exception{
		long status = super.initFM();
		// The XML file is written only after a successful base init, so a failed init leaves any
		// earlier file untouched.
		if (isFmOk(status)){
			createNativeXMLDefinition();
		}
		return status;
	}

	 @Override
	public long openShuffle(int nShuffle) throws Exception{
		 if (fmPegas == null)			
				return -10105L;			

		try{
			if (nShuffle == 1)
				nativeOpenDrawer( 1);
			if (nShuffle == 2)
				nativeOpenDrawer( 2);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		return FM_OK;
	}
	
	protected void nativeOpenDrawer(int nr) throws NativeException, IllegalAccessException{
		JNative nativeFuntion;
		if (OsDependencie.isLinux()){
			nativeFuntion = new JNative(LINUX_LIB_NAME, "fnPxCashDrawerOpen");		
		}
		else if (OsDependencie.isWindows()){
			nativeFuntion = new JNative(WIN_LIB_NAME, "fnPxCashDrawerOpen");
		}
		else {
			// On a platform that is neither Linux nor Windows no library is loaded and the request
			// ends quietly.
			return; //ERROR Platform
		}
		
		//native signature: int fnPxCashDrawerOpen(int drawer)
		nativeFuntion.setRetVal(Type.INT);
		// The drawer number goes in unchanged as the single int argument, so openShuffle(2) calls
		// fnPxCashDrawerOpen(2).
		nativeFuntion.setParameter(0, nr);
		nativeFuntion.invoke();			
		// Releases the native function handle after each call; a new JNative is built on every
		// request.
		nativeFuntion.dispose();		
		
	}
	
	protected void createNativeXMLDefinition(){
		try{
			// Create file 
			FileWriter fstream = new FileWriter("initial.xml");
			BufferedWriter out = new BufferedWriter(fstream);
			
			// No line breaks are written, so the whole document ends up on a single line.
			out.write("<?xml version='1.0' encoding='utf-8'?>");
			out.write("  <" + "SingleLang version='1.0'" + ">");
			out.write("  <Lang Decive_Name = '001'> " + "PS3100" + "</Lang>");
			out.write("  <Lang IO_Type = '002' ></Lang>");
			out.write("  <Lang Write_Port = '003' > " + "0x4E"  + "</Lang>");
			out.write("  <Lang Read_Port = '004' > " + "0x4F"  + "</Lang>");
			out.write("  <Lang Cash_Drawer_Type ='005'> " + "1PORT" + "</Lang>");
			out.write("  <Lang Cash_Drawer1 ='006'> " + "N006 " + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Action1 ='007'> " + "P048F" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Action2 ='008'> " + "V0000" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Action3 ='009'> " + "S0300" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Action4 ='010'> " + "P048F" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Action5 ='011'> " + "V0002" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Action6 ='012'> " + "S0300" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Status1 ='048'> " + "P048D" + "</Lang>");
			out.write("  <Lang Cash_Drawer1_Status2 ='049'> " + "B0007" +  "</Lang>");
			out.write("  <Lang CashDrawer_inverse ='055'>" + "0x00" + "</Lang>");
			out.write("  <Lang SMBUS='052'>" + "0x01" + "</Lang>");
			out.write("  <Lang WatchDog='053'>" + "</Lang>");
			out.write("  <Lang Hardware_Monitor='054'>" + "</Lang>");
			out.write("  </SingleLang>");
			//Close the output stream
			out.close();
		}catch (Exception e){//Catch exception if any
			  // Write errors are only reported on stderr; initFM still returns the base status
			  // unchanged.
			  System.err.println("Error: " + e.getMessage());
		}
		
		
	}
}
