/*
 * Provides the tray icon's popup menu for the server: console show/hide, a commands submenu
 * holding nine per-command submenus, a history submenu, configuration and exit, with action item
 * clicks forwarded to the ServerAction. The constructor builds the fixed layout and installs the
 * menu on the icon. initDevicesMenu and createHistoryMenu fill the device and history items and
 * may be called again to rebuild them. As a ServerStateListener it enables whichever console item
 * fits the panel's visibility and, when the server exits, disables items and removes the tray
 * icon.
 */
package sk.solnevik.fm.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import sk.solnevik.fm.pegas06.FMUtil;
import sk.solnevik.fm.pegas06.ServerAction;
import sk.solnevik.fm.pegas06.ServerStateListener;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;

/**
 * Popup menu for server tray
 */
public class FmServerPopupMenu extends JPopupMenu implements ServerStateListener{

    private JMenuItem showConsole = new JMenuItem(FMUtil.getMessage("server.menu.show_console"));    

    private JMenuItem hideConsole = new JMenuItem(FMUtil.getMessage("server.menu.hide_console"));
    
    private JMenu commands = new JMenu(FMUtil.getMessage("server.menu.commands"));

    private JMenu history = new JMenu(FMUtil.getMessage("server.menu.history"));

    private JMenuItem config = new JMenuItem(FMUtil.getMessage("server.menu.configuration"));
    
    private JMenuItem exit = new JMenuItem(FMUtil.getMessage("server.menu.exit"));       
        
    /**
     * Nine per-command submenus that initDevicesMenu fills with device items; the message keys run
     * 1–4, 9, 5–8, while the command id an entry sends is its array position plus one, so the
     * fifth submenu (key 9) sends command 5.
     */
    private JMenu[] commandsItem = new JMenu[] {
                            new JMenu(FMUtil.getMessage("server.menu.commands.1")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.2")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.3")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.4")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.9")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.5")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.6")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.7")),
                            new JMenu(FMUtil.getMessage("server.menu.commands.8"))
                            };
    
    /**
     * Receives every menu action; the listeners read this field when an item is clicked.
     */
    private ServerAction fmUtil;
    private TrayIcon trayIcon;

    /**
     * The commands submenus and the history menu stay empty until initDevicesMenu and
     * createHistoryMenu are called.
     */
    public FmServerPopupMenu(final ServerAction iFmUtil, TrayIcon icon) {
        this.fmUtil = iFmUtil;
        this.trayIcon = icon;
        icon.setPopupMenu(this);
        
        showConsole.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	fmUtil.setCommunicationStreamPanelVisible(true);
            }
        });
        showConsole.setEnabled(true);
        this.add(showConsole);        

        hideConsole.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	fmUtil.setCommunicationStreamPanelVisible(false);
            }
        });
        // Starts as if the console were hidden: only show is enabled until
        // communicationStremaPanelStateChanged reports otherwise.
        hideConsole.setEnabled(false);
        this.add(hideConsole);
        
        this.addSeparator();

        this.add(commands);
        for (int i = 0; i < this.commandsItem.length; i++) {
            final JMenu command = this.commandsItem[i];                     
            this.commands.add(command);
        }        
        this.add(history);
        
        this.addSeparator();

        config.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	fmUtil.runConfig();
            }
        });
        this.add(config);

        this.addSeparator();
        
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	fmUtil.exit();
            }
        });
        this.add(exit);
    }

    /**
     * Rebuilds the device items in all nine command submenus from the setup's device chain. Old
     * items are removed first, so repeated calls do not duplicate entries; with no first device
     * the submenus are left empty.
     */
    public void initDevicesMenu(Setup setup){
//      clear all previous command items
        for (int i = 0; i < this.commandsItem.length; i++) {
            JMenu command = this.commandsItem[i];                     
            command.removeAll();
        }
        
        // re-create all menus for each device
        Device device = setup.getFirstDevice();
        if (device == null){
        	return;
        }        
        // The first device is handled on its own because the rest of the chain is walked from its
        // id with getNextDevice.
        final int id = device.getId();
        
        //First add the first device
        for (int i = 0; i < this.commandsItem.length; i++) {
            // Copied into final locals so that each anonymous listener captures its own command
            // and device id.
            final int commandId = i + 1;                     
            final int menuDeviceId = id;         
            String description = device.getDescription();
            if (description == null){
            	description = "";
            }
            // The label is the device id and its description: device 3 described as "Pump" gives
            // "3 Pump", and clicking it under the second submenu calls runQuickCommand(2, 3).
            JMenuItem item = new JMenuItem(menuDeviceId + " " + description);   
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	fmUtil.runQuickCommand(commandId,menuDeviceId);
                }
            });
            final JMenu command = this.commandsItem[i];                     
            command.add(item);
        }
        
        //Then add all other devices
        while ((device = setup.getNextDevice(device.getId())) != null){
//          create the submenus
            for (int i = 0; i < this.commandsItem.length; i++) {
                // For these devices, the command id sent is also the array position plus one.
                final int commandId = i + 1;                     
                // device is what setup.getNextDevice returned for the previous id; the loop ends
                // when that is null, and each device found adds one item to every submenu, so all
                // nine list the devices in the same order.
                final int menuDeviceId = device.getId();         
                String description = device.getDescription();
                if (description == null){
                	description = "";
                }
                JMenuItem item = new JMenuItem(menuDeviceId + " " + description);   
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    	fmUtil.runQuickCommand(commandId,menuDeviceId);
                    }
                });
                final JMenu command = this.commandsItem[i];                     
                command.add(item);
            }
        }
    }
    
    /**
     * Replaces the history submenu with one item per name, in list order; each listener passes its
     * list position to runHistoryCommand, so that position is the only link between an item and
     * the command it runs.
     */
    public void createHistoryMenu(java.util.List<String> name){
        history.removeAll();
    	if (name.size() != 0) {
	        for (int i = 0; i < name.size(); i++) {
	            final int historyIndex = i;
	            JMenuItem item = new JMenuItem(name.get(i));                
	            item.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                	fmUtil.runHistoryCommand(historyIndex);
	                }
	            });
	            history.add(item);
	        }
    	} else {
    		// With an empty list a single placeholder item is shown; it has no listener, so
    		// clicking it does nothing.
    		JMenuItem item = new JMenuItem(FMUtil.getMessage("server.menu.no_history"));    		
    		history.add(item);
    	}
    }
    
    /**
     * Disables the console and exit items and removes this menu's tray icon from the default
     * system tray.
     */
    public void serverExited(){
        showConsole.setEnabled(false);
        hideConsole.setEnabled(false);
        exit.setEnabled(false);
      //Remove icon
        SystemTray tray = SystemTray.getDefaultSystemTray();
        tray.removeTrayIcon(trayIcon);        
    }

	/**
	 * Keeps exactly one of show/hide enabled, whichever is opposite to the console's current
	 * visibility.
	 */
	public void communicationStremaPanelStateChanged(boolean isVisible) {
		if (isVisible) {
            showConsole.setEnabled(false);
            hideConsole.setEnabled(true);		
		} else {
            showConsole.setEnabled(true);
            hideConsole.setEnabled(false);			
		}
	}
}
