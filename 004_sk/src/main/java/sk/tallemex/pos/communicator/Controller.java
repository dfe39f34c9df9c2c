/*
 * Loads the setup once and builds the communicator's parts from it: a store manager that receives
 * messages, a server thread for the configured clients and a client thread for the configured
 * server. Each init method registers the store manager with whichever of server and client already
 * exist. The three can therefore be created in any order and still end up connected. dispose stops
 * whichever threads were started.
 */
package sk.tallemex.pos.communicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pos.communicator.communication.Client;
import sk.tallemex.pos.communicator.communication.Server;
import sk.tallemex.pos.communicator.setup.ClientSetup;
import sk.tallemex.pos.communicator.setup.Setup;
import sk.tallemex.pos.communicator.storemanager.DerbyEmbeddedStoreManager;

public class Controller {
	
	private Setup setup;
	
	private Server server = null;
	
	private Client client = null;
	
	private MessageListener storeManager = null;

	private Controller() {

	}

	public static Controller createController() {
		Controller c = new Controller();

		try {
			c.setup = Setup.loadSetup();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed load leaves setup null, so initServer and initClient return false, while
			// initStore still passes the null setup on.
			c.setup = null;
		}

		return c;
	}
	
	public boolean initStore() {
		
		storeManager = new DerbyEmbeddedStoreManager(setup);
		
		if( server != null)
			server.addMessageListener(storeManager);
		
		if( client != null)
			client.addMessageListener(storeManager);
		
		return true;
	}

	public boolean initServer() {
		List<ClientSetup> clients;

		if( setup == null )
			return false;

		clients = new ArrayList<ClientSetup>();
		
		for( int i = 0; i < setup.getClientsCount(); i++ ){
			clients.add(setup.getClientAt(i));
		}
		
		server = new Server(clients, setup.getPort());
		
		if( storeManager != null )
			server.addMessageListener(storeManager);
		
		server.start();

		return true;
	}

	public boolean initClient() {	
		if( setup == null )
			return false;

		client = new Client(setup.getServer());
		
		if( storeManager != null )
			client.addMessageListener(storeManager);
		
		client.start();

		return true;
	}
	
	public void dispose(){
		if (client != null)
		{
			client.exit();
			// Clearing the field keeps a second dispose from calling exit on the same thread
			// again.
			client = null;
		}	

		if (server != null)
		{
			server.exit();
			server = null;
		}
	}
	
}
