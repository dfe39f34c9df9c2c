package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import sk.tallemex.pos.communication.server.PegasCommunicationInterface;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.restaurant.view.SelectionDialog;
import sk.tallemex.stub.synchroserver.SynchroServer;

/**
 * The synchroserver synchronizer against the HTTP/JSON stand-in: its thread loads the PLUs, and
 * restaurant bills are kept on the server as the POS keeps them there, the synchronizer being the
 * Pegas communication server: a bill of two items stored on table 5 (set), reopened by its table
 * number as the table's only bill (list, open), stored again (close), chosen on the table plan and
 * voided (delete).
 */
class SynchroServerSynchronizerTest {

	@Test
	void loadsPluAndKeepsParagonsOnTheServer() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant");
				SynchroServer server = new SynchroServer(0, JsonParser.parseString("{\"plu\":[],\"assort\":[],\"dept\":[]}").getAsJsonObject())) {
			pos.commodity("1", "Kava", "1.20", "20", null);
			pos.commodity("2", "Caj", "1.00", "10", null);
			ERPSingleton.getConfig().getRestaurantSetup().setVirtualTable(true);
			ERPSingleton.getConfig().getRestaurantSetup().setOpenDeskSelectionAfterLogin(false);
			ERPSingleton.getConfig().getRestaurantSetup().setDontDisplayBillSelectionForOneBillsTable(true);
			Joined.config("synchroserver.config", "server_address", "http://127.0.0.1:" + server.getPort(), "loadplu_loop", "500");
			Synchronizer s = Joined.start("sk.tallemex.synchronization.synchroserver", pos);
			PegasCommunicationInterface paragons = (PegasCommunicationInterface) s;
			ERPSingleton.setPegasCommunicationServer(paragons);
			try {
				assertTrue(Joined.await(() -> server.getCalls("get_plu") >= 2));

				pos.type("5"); assertTrue(pos.command(10025));                    // a new bill on table 5
				pos.type("1"); assertTrue(pos.command(10001));
				pos.type("2"); assertTrue(pos.command(10001));
				assertTrue(pos.command(10026));                                   // stored on the server
				assertEquals(1, server.getParagons().size());
				Thread.sleep(1100);
				ParagonInfo[] infos = paragons.getParagonsInfo("5");
				assertEquals(1, infos.length);
				assertEquals("1", infos[0].getSubTable());

				pos.type("5"); assertTrue(pos.command(10025));                    // the table's one bill opens
				assertEquals(infos[0].getId(), pos.cash.getBill().getId());
				assertEquals(2, pos.cash.getBill().getItemCount());
				assertEquals("2.20", pos.cash.getBill().getTotalPrice().toString(2));
				Thread.sleep(1100);
				assertTrue(paragons.isParagonOpened(infos[0].getId()));
				assertTrue(pos.command(10026));
				Thread.sleep(1100);
				assertFalse(paragons.isParagonOpened(infos[0].getId()));

				Future<Boolean> choice = pos.commandInBackground(10025, null, null); // no table typed: the plan
				Window plan = window();
				AbstractButton bill = find(plan, b -> b.getText() != null && b.getText().startsWith("<html>1 - 2.20<br>"));
				assertNotNull(bill);
				SwingUtilities.invokeLater(bill::doClick);
				assertTrue(choice.get(20, TimeUnit.SECONDS));
				assertEquals(infos[0].getId(), pos.cash.getBill().getId());
				assertEquals("5", pos.cash.getBill().getTable());

				assertTrue(pos.command(10020));                                   // total void, confirmed
				assertTrue(pos.command(10013));
				assertTrue(server.getParagons().isEmpty());
			} finally {
				ERPSingleton.setPegasCommunicationServer(null);
				Joined.stop(s);
			}
		}
	}

	/** The table plan, waited for up to 20 s. */
	private static Window window() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof SelectionDialog && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no table plan shown");
	}

	/** The first button under a container that matches, null when none. */
	private static AbstractButton find(Container in, java.util.function.Predicate<AbstractButton> match) {
		for (Component c : in.getComponents()) {
			if (c instanceof AbstractButton && match.test((AbstractButton) c))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton found = find((Container) c, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
