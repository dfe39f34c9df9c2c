/*
 * Drives the server configuration dialog. It loads the Setup from communication.config and lets
 * the user page through its devices, edit ids through a spinner model that consults Setup, scan
 * serial ports for new devices, merge them in and save. The navigation methods keep the current
 * device in a field and push it to the view after every change. A scan runs DeviceScanner on a new
 * thread, which fills searchedDevices and calls back scanForDeviceProgress and
 * scanForDeviceFinished; addSearchedDevices then assigns ids. It also reads and writes an
 * autostart entry under the Windows Run registry key.
 */
package sk.solnevik.fm.pegas06.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.utils.Registry;

public class ServerSetup {

  private Setup setup;

  private Device device;
  private List<Device> searchedDevices = new ArrayList<Device>();
  private boolean commited = false;

  SpinnerNumberModel x;

  /**
   * Spinner steps and typed values are routed through Setup together with the current device, so
   * the spinner shows whatever id Setup returns rather than the plain value plus or minus one.
   */
  private SpinnerModel deviceIdSpinnerModel = new SpinnerNumberModel() {

    @Override
    public Object getNextValue ()
    {
      return setup.getNextFreeDeviceId( ( (Integer) getValue() ) + 1, device );
    }

    @Override
    public Object getPreviousValue ()
    {
      return setup.getPrevFreeDeviceId( ( (Integer) getValue() ) - 1, device );
    }

    public void setValue ( Object value )
    {
      // Null or non-Integer values skip the Setup lookup and go straight to the base model.
      if ( value == null || !( value instanceof Integer ) )
      {
        super.setValue( value );
        return;
      }
      int v = (Integer) value;

      v = setup.getNextFreeDeviceId( v, device );

      super.setValue( v );
    }

  };

  private sk.solnevik.fm.pegas06.view.ServerSetup dialog;

  public ServerSetup ()
  {
    dialog = new sk.solnevik.fm.pegas06.view.ServerSetup( this, null, true );
  }

  /**
   * commited is read after setVisible(true), so this relies on that call blocking until the dialog
   * is hidden. It returns true only if submitDialog ran in between.
   */
  public boolean runSetup ()
  {
    commited = false;
    setup = Setup.loadSetup( "communication.config" );
    dialog.setPorts( setup.getAllDevices() );
    dialog.setServerBean( setup.getServer() );
    dialog.setLoggingBean( setup.getLogging() );

    setFirstDevice();

    searchedDevices = new ArrayList<Device>();

    dialog.setSearchedDevices( searchedDevices );

    dialog.setVisible( true );

    if ( commited )
      return true;
    return false;

  }

  public void submitDialog ()
  {
    commited = true;
    setup.saveSetup( "communication.config" );
    dialog.setVisible( false );
  }

  public void setFirstDevice ()
  {
    device = setup.getFirstDevice();
    dialog.setDeviceBean( device );
  }

  public void setPreviousDevice ()
  {
    if ( device == null )
    {
      device = setup.getFirstDevice();
      dialog.setDeviceBean( device );
      return;
    }

    // Stepping back from the first device yields null, so the selection stays on the first device.
    device = setup.getPreviousDevice( device.getId() );
    if ( device == null )
    {
      device = setup.getFirstDevice();
    }

    dialog.setDeviceBean( device );
  }

  public void setNextDevice ()
  {
    if ( device == null )
    {
      device = setup.getFirstDevice();
      dialog.setDeviceBean( device );
      return;
    }

    // Stepping past the last device yields null, so the selection stays on the last device.
    device = setup.getNextDevice( device.getId() );
    if ( device == null )
    {
      device = setup.getLastDevice();
    }

    dialog.setDeviceBean( device );
  }

  public void setLastDevice ()
  {
    device = setup.getLastDevice();
    dialog.setDeviceBean( device );
  }

  public void createDevice ()
  {
  }

  public void removeDevice ()
  {
    setup.removeDevice( device );
    // After removal, the neighbour is looked up by the removed device's id. When nothing follows,
    // it falls back to the last device.
    device = setup.getNextDevice( device.getId() );
    if ( device == null )
    {
      device = setup.getLastDevice();
    }

    dialog.setDeviceBean( device );
  }

  public SpinnerModel getDeviceIdSpinnerModel ()
  {
    return deviceIdSpinnerModel;
  }

  public void scanForDevice ()
  {
    // A fresh list is created for each scan and handed to the scanner. scanForDeviceFinished,
    // which is called from the scanner thread, passes this same list to the dialog.
    searchedDevices = new ArrayList<Device>();

    DeviceScanner scanner = new DeviceScanner( this, searchedDevices );
    Thread t = new Thread( scanner );
    t.start();
  }

  public void scanForDeviceProgress ( int pos, int max )
  {
    dialog.searchingDevice( pos, max );
  }

  public void scanForDeviceFinished ()
  {
    dialog.searchingDevice( 0, 0 );
    dialog.setSearchedDevices( searchedDevices );
    dialog.setEnabled( true );
  }

  /**
   * Type 1 numbers the found devices after the last device's id: with last id 5 and three devices
   * found, they get 6, 7 and 8, or 1, 2 and 3 if Setup is empty. Types 2 and 4 number them 1 to n,
   * and type 4 clears Setup first. Any other type adds nothing but still resets the selection.
   */
  public void addSearchedDevices ( int type )
  {
    Device d;
    switch ( type )
    {
      case 1: // end of the list
        d = setup.getLastDevice();
        int lastId = 0;
        if ( d != null )
        {
          lastId = d.getId();
        }

        for ( int i = 0; i < searchedDevices.size(); i++ )
        {
          d = searchedDevices.get( i );
          d.setId( lastId + i + 1 );
          setup.addDevice( d );
        }
        break;
      case 2: // from the beginning
        for ( int i = 0; i < searchedDevices.size(); i++ )
        {
          d = searchedDevices.get( i );
          d.setId( i + 1 );
          setup.addDevice( d );
        }
        break;
      case 3: // put each device on the first free id
        for ( int i = 0; i < searchedDevices.size(); i++ )
        {
          // Each device takes the lowest id that has no device. Because it is added before the
          // next search, with existing ids 1 and 3, two new devices get 2 and 4.
          for ( int j = 1; true; j++ )
          {
            if ( setup.getDevice( j ) == null )
            {
              d = searchedDevices.get( i );
              d.setId( j );
              setup.addDevice( d );
              break;
            }
          }
        }
        break;
      case 4: // delete existing list and put new devices from beginning
        setup.removeAllDevices();
        for ( int i = 0; i < searchedDevices.size(); i++ )
        {
          d = searchedDevices.get( i );
          d.setId( i + 1 );
          setup.addDevice( d );
        }
        break;
      default:
    }

    setFirstDevice();
  }

  public boolean isAutostart ()
  {
    try
    {
      String x =
          Registry.getValue(
              5,
              "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
              "FMPegas06Server"
              );

      // Autostart counts as on only for a non-empty value. Any exception reads as off.
      if ( x == null || x.equals( "" ) )
      {
        return false;
      }
      return true;
    }
    catch ( Exception e )
    {
      return false;
    }
  }

  public void setAutostart ( boolean value )
  {
    if ( value )
    {
      // The relative name is resolved against the current working directory at the time this runs.
      File f = new File( "Pegas06server.exe" );
      String exePath = f.getAbsolutePath();

      Registry.setValue(
          5,
          "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
          "FMPegas06Server",
          exePath,
          6
          );
    }
    else
    {
      Registry.removeValue(
          5,
          "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
          "FMPegas06Server"
          );
    }
  }

}
