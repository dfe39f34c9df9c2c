package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.Setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.pos.setup.bean.BarCodeReader;
import sk.tallemex.pos.setup.bean.BarCodeReaderSerial;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

public class BarCodeReaderSetup extends Controller
{
	static Logger logger = Logger.getLogger(BarCodeReaderSetup.class.toString());
	
	/**
	 * The settings file of the first serial reader (reader id "").
	 */
	static final String SERIAL_CONFIG = "configuration" + File.separator + "SerialBarCode.config";
	
	/**
	 * Constructs BarCodeReaderSetup object.
	 * 
	 * @param parent a parent frame
	 */
	public BarCodeReaderSetup(JFrame parent)
	{
		super();
		this.dialog = new sk.tallemex.pos.setup.view.BarCodeReaderSetup(parent, true, this);
	}
	
	/**
	 * Starts setup dialog specific for an invoked object.
	 */
	public boolean runDialog()
	{
		// Marked canceled before the dialog opens, so a dialog closed without submitting leaves
		// this flag set.
		canceled = true;
		BarCodeReader setup = new BarCodeReader();
		BarCodeReaderSerial s = new BarCodeReaderSerial();
		Setup config = ERPSingleton.getConfig();
		
		setup.setType(0);
		// An enabled first reader is the serial one, the only type there is; its port settings
		// are the ones the reader loads.
		if (config.getBarCodeReader().isEnable())
			setup.setType(1);
		try (FileInputStream in = new FileInputStream(SERIAL_CONFIG))
		{
			sk.tallemex.barcodereader.serial.Setup serial = sk.tallemex.barcodereader.serial.Setup.load(in);
			s.setComPort(serial.getComPort());
			s.setBaudRate(serial.getBaudRate());
			s.setParity(serial.getParity());
			s.setStopBit(serial.getStopBit());
			s.setDataBits(serial.getDataBits());
		}
		catch (Exception e)
		{
			logger.log(Level.INFO, e.getMessage());
		}
		setup.setSerialBean(s);
		getDialog().setSetup(setup);
		// The submitted state is read right after setVisible, which relies on the dialog blocking
		// until it closes.
		dialog.setVisible(true);
		if (getDialog().isSubmitted())
			submitInvoke();
		else
			cancelInvoke();
		
		return isSubmitted();
	}
	
	/**
	 * Processes SUBMIT action invocation.
	 * 
	 * @see javax.swing.AbstractAction
	 */
	public void submitInvoke()
	{
		// The first reader is enabled for the serial type and its port settings are saved where
		// the reader loads them; type none only disables it.
		BarCodeReader setup = getDialog().getSetup();
		Setup config = ERPSingleton.getConfig();
		
		config.getBarCodeReader().setEnable(setup.isTypeRS232());
		if (setup.isTypeRS232())
		{
			config.getBarCodeReader().setBarCodeType(sk.tallemex.barcodereader.serial.BarCodeReader.class.getName());
			sk.tallemex.barcodereader.serial.Setup serial = new sk.tallemex.barcodereader.serial.Setup();
			serial.setComPort(setup.getSerialBean().getComPort());
			serial.setBaudRate(setup.getSerialBean().getBaudRate());
			serial.setParity(setup.getSerialBean().getParity());
			serial.setStopBit(setup.getSerialBean().getStopBit());
			serial.setDataBits(setup.getSerialBean().getDataBits());
			try (FileOutputStream out = new FileOutputStream(SERIAL_CONFIG))
			{
				serial.save(out);
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage());
			}
		}
		
		// Called last, so the base submit sees a fully updated config.
		super.submitInvoke();
	}
	
	/**
	 * Returns dialog casted to specific type.
	 * 
	 * @return dialog
	 */
	public sk.tallemex.pos.setup.view.BarCodeReaderSetup getDialog()
	{
		return (sk.tallemex.pos.setup.view.BarCodeReaderSetup)dialog;
	}
}
