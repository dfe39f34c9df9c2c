/*
 * Merges server-order commodity items into totals keyed by a Commodity made from the item's code,
 * the add flag and the message text. add builds the key, finds or creates its ConsolidationData,
 * and adds the amount and total. getItems exposes the live map, and xclear empties it and restarts
 * the index.
 */
package sk.tallemex.pos.orderprint;

import helper.Commodity;

import java.util.HashMap;
import java.util.Map;

import sk.tallemex.pos.communication.server.OrderItemCommodity;

public class OrderConsolidation {
    private Map<OrderConsolidationKey, ConsolidationData> items;
    private int index;

    public OrderConsolidation() {
        items = new HashMap();
        index = 0;
    }

    public void xclear() {
        items.clear();
        index = 0;
    }

     public void add(OrderItemCommodity item,boolean add, StringBuilder message) {
        Commodity commodity = new Commodity(item.getCommodityCode(), null, null);
        OrderConsolidationKey key = new OrderConsolidationKey();
        key.setAdded(add);
        key.setCommodity(commodity);
        key.setMessage(message.toString());
        // A commodity not marked for consolidation gets the next index, so its key's index differs
        // from every earlier key's.
        if (!commodity.isConsolidateCommodityOnOrderToKitchen()) {
            index++;
            key.setIndex(index);
        }
        ConsolidationData data = items.get(key);
        if (data == null) {
            data = new ConsolidationData();
            items.put(key, data);
        }
        sk.tallemex.math.Number amount;
        sk.tallemex.math.Number price;
        // For removals the amount and total are negated, so they subtract from any matching entry.
        if (add) {
            amount = item.getAmount();
            price = item.getTotal();
        } else {
            amount = item.getAmount().negate();
            price = item.getTotal().negate();
        }
        data.setAmount(data.getAmount().add(amount));
        data.setPrice(data.getPrice().add(price));
    }

    public Map<OrderConsolidationKey, ConsolidationData> getItems() {
        return items;
    }
}
