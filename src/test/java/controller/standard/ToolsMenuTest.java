package controller.standard;

import static controller.standard.Receipts.*;
import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The Tools menu of the standard (PC) screen: Add commodity at stock, for a commodity without a stock record, one with it and an unknown code. */
@ExtendWith(Receipts.class)
class ToolsMenuTest {

	@Test
	void addsTheMissingStockRecordOnly() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			view.standard.MainFrame frame = ((CashController) pos.cash).getFrame();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("500", "Chlieb", "1.20", "20", null);
			pos.update("delete from warehouse.commodity_amount where commodity_code = ?", "500");   // it came without its stock record
			pos.cash.hashCommodityList();
			List<String> shown = answerPanes(new ArrayList<>(List.of("500", "1", "1", "1", "999", "1")));
			JMenuItem add = field(frame, "addCommodityOnStock", JMenuItem.class);
			for (int i = 0; i < 3; i++)
				SwingUtilities.invokeAndWait(add::doClick);
			assertEquals(Localization.getString("errorMessage.commodity_does_not_exist"), shown.get(shown.size() - 1));
			assertEquals(List.of("1 1 * 100.0 1.5 1.25", "500 1 * 0.0 0.0 0.0"), strings(pos.rows("select commodity_code, warehouse_code, commodity_batch,"
					+ " amount, selling_price_with_vat, selling_price_without_vat from warehouse.commodity_amount order by commodity_code")));
			pos.await(() -> ERPSingleton.getCommodityItemsByCode().stream().anyMatch(c -> "500".equals(c.getCommodityCode())));
			pos.command(29, "500", null);                                                     // the sale screen finds the code
			assertEquals("Chlieb", field(frame, "nazovTovaru", JTextField.class).getText());
		}
	}
}
