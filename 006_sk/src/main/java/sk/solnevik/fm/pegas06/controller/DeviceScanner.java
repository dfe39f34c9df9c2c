/*
 * Probes every serial port that SerialDriver reports, at each baud rate in Constant.BAUD_RATES,
 * for a device that answers a read of variable E51. Each hit is appended to the list it was given
 * as a Device. It runs on its own thread via run(), and reports progress and completion back to
 * the ServerSetup controller, which owns that list and reads it afterwards.
 */
package sk.solnevik.fm.pegas06.controller;

import java.util.List;

import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.solnevik.fm.setup.Device;
import sk.tallemex.pegas06.service.Constant;

public class DeviceScanner implements Runnable {

  private ServerSetup controller;
  private List<Device> devices;

  public DeviceScanner ( ServerSetup controller, List<Device> devices )
  {
    this.controller = controller;
    this.devices = devices;
  }

  @Override
  public void run ()
  {
    // Every found device is built with this same number, 32. ServerSetup.addSearchedDevices later
    // overwrites the ids.
    int deviceNumber = 32;
    String[] ports = SerialDriver.getAvailableCommPorts();

    for ( int i = 0; i < ports.length; i++ )
    {
      // Reported before each port is probed, so the last progress call is (n-1, n). Completion is
      // signalled only through scanForDeviceFinished.
      controller.scanForDeviceProgress( i, ports.length );

      LowLevelFMInterface fmInterface = null;

      // The loop does not stop after a success, so a port that answers at several baud rates adds
      // one Device per rate.
      for ( int j = 0; j < Constant.BAUD_RATES.length; j++ )
      {

        try
        {
          fmInterface = new LowLevelFMInterface( new SerialDriver(
              ports[i],
              Constant.BAUD_RATES[j],
              1
               ) );
          fmInterface.openPort();
          // try to read a variable, to check if device is active
          fmInterface.getVariable( 1, "E51" );
          // if connected create new device a save it
          Device device =
              new Device( 0, deviceNumber, ports[i], Constant.BAUD_RATES[j] );
          devices.add( device );
          try
          {
            if ( fmInterface != null && fmInterface.isPortInitialized() )
            {
              fmInterface.closePort();
            }
          }
          catch ( Exception e1 )
          {

          }
        }
        catch ( Pegas06FMException e )
        {
          try
          {
            if ( fmInterface != null && fmInterface.isPortInitialized() )
            {
              fmInterface.closePort();
            }
          }
          catch ( Exception e1 )
          {

          }

          fmInterface = null;
        }
      }
    }

    controller.scanForDeviceFinished();
  }

}
