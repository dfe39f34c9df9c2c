/*
 * Groups order-print items and sums their amount and price per key of commodity, added-or-removed
 * flag and message text. Commodities not flagged for consolidation get a fresh index on each call.
 * xclear empties the map and restarts the index.
 */
package sk.tallemex.pos.orderprint;

import helper.WorkingBillCommodityItem;

import java.util.HashMap;
import java.util.Map;

import sk.tallemex.math.Number;

public class Consolidation {
	
	private Map<ConsolidationKey, ConsolidationData> items = new HashMap<ConsolidationKey, ConsolidationData>();
	private int index = 0;
	
	public Consolidation() {}
	
	public void xclear() {
		items.clear();
		index = 0;
	}
	
	public void add(WorkingBillCommodityItem item, boolean add, StringBuilder message) {
		ConsolidationKey key = new ConsolidationKey();
		key.setAdded(add);
		key.setCommodity(item.getCommodity());
		key.setMessage(message.toString());
		// The index counts 1, 2, 3 from the last xclear, only over non-consolidated items.
		if (!item.getCommodity().getCommodity().isConsolidateCommodityOnOrderToKitchen()) {
			index++;
			key.setIndex(index);
		}
		ConsolidationData data = items.get(key);
		if (data == null) {
			data = new ConsolidationData();
			items.put(key, data);
		}
		Number amount;
		Number price;
		// Removed items are summed as negatives: removing 2 at a total of 5.00 adds -2 and -5.00.
		if (add) {
			amount = item.getRealAmount();
			price = item.getRealTotalPriceWithVat(7);
		} else {
			amount = item.getRealAmount().negate();
			price = item.getRealTotalPriceWithVat(7).negate();
		}
		data.setAmount(data.getAmount().add(amount));
		data.setPrice(data.getPrice().add(price));
	}

	public Map<ConsolidationKey, ConsolidationData> getItems() {
		return items;
	}

}
