package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;
import helper.WorkingBill;
import helper.WorkingBillMessageItem;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import sk.tallemex.pos.communication.server.PegasCommunicationInterface;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.stub.synchroserver.SynchroServer;

/**
 * The synchroserver synchronizer against the HTTP/JSON stand-in: its thread loads the PLUs, and
 * a restaurant bill is kept on the server as the POS keeps it there (set, list, open, close,
 * delete through WorkingBill, the synchronizer being the Pegas communication server).
 */
class SynchroServerSynchronizerTest {

	@Test
	void loadsPluAndKeepsParagonsOnTheServer() throws Exception {
		try (PosFixture pos = PosFixture.start("restaurant");
				SynchroServer server = new SynchroServer(0, JsonParser.parseString("{\"plu\":[],\"assort\":[],\"dept\":[]}").getAsJsonObject())) {
			Joined.config("synchroserver.config", "server_address", "http://127.0.0.1:" + server.getPort(), "loadplu_loop", "500");
			Synchronizer s = Joined.start("sk.tallemex.synchronization.synchroserver", pos);
			ERPSingleton.setPegasCommunicationServer((PegasCommunicationInterface) s);
			try {
				assertTrue(Joined.await(() -> server.getCalls("get_plu") >= 2));

				WorkingBill bill = new WorkingBill();
				bill.setCompany(ERPSingleton.getCompany());
				bill.setCustomer(ERPSingleton.getPos().getCustomer() != null ? ERPSingleton.getPos().getCustomer()
						: new sk.tallemex.pos.data.dao.BussinessPartner());
				bill.setUser(ERPSingleton.getUserAccount().getUser());
				bill.setTable("5");
				bill.setSubTable(1);
				WorkingBillMessageItem message = new WorkingBillMessageItem();
				message.getInstanceDao().setItemName("bez cibule");
				bill.add(message);
				bill.save();
				Long id = bill.getId();
				assertTrue(Joined.await(() -> server.getParagons().size() == 1));
				ParagonInfo[] infos = ((PegasCommunicationInterface) s).getParagonsInfo("5");
				assertEquals(1, infos.length);

				WorkingBill opened = new WorkingBill(id);
				assertEquals("5", opened.getTable());
				assertEquals(1, opened.getItemCount());
				Thread.sleep(1100);
				assertTrue(((PegasCommunicationInterface) s).isParagonOpened(id));
				opened.close();
				Thread.sleep(1100);
				assertFalse(((PegasCommunicationInterface) s).isParagonOpened(id));
				opened.delete();
				assertTrue(server.getParagons().isEmpty());
			} finally {
				ERPSingleton.setPegasCommunicationServer(null);
				Joined.stop(s);
			}
		}
	}
}
