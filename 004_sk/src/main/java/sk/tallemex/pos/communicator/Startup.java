/*
 * Starts the store, then the server, then the client, trying each step even after an earlier one
 * fails, and disposes the controller if any step failed.
 */
package sk.tallemex.pos.communicator;

public class Startup {

	public static void main(String[] args) {
		Controller c;
		boolean exit = false;

		c = Controller.createController();

		if (c != null) {

			if( !c.initStore() )
				exit = true;

			if (!c.initServer())
				exit = true;

			if (!c.initClient())
				exit = true;
		}

		if (exit)
			c.dispose();

	}

}
