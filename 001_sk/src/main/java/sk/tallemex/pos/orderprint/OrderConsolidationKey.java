package sk.tallemex.pos.orderprint;

import helper.Commodity;

/**
 * Key under which the lines of an order from another POS are summed. The commodity of each line is
 * a new object, so the key compares commodities by their code.
 */
public class OrderConsolidationKey extends AbstractConsolidationKey<Commodity> {

	@Override
	protected Object getCommodityKey() {
		return getCommodity() == null ? null : getCommodity().getCommodityCode();
	}
}
