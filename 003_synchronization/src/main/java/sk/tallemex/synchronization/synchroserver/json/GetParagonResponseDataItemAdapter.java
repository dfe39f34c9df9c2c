/*
 * Gson deserializer for GetParagonResponseDataItem that reads index and itemType itself and then
 * uses itemType to choose the concrete class that otherData is parsed into, since that field is
 * declared as an interface Gson cannot construct on its own. The codes mirror the ones
 * GetParagonResponseDataItem.fromBillItem writes.
 */
package sk.tallemex.synchronization.synchroserver.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class GetParagonResponseDataItemAdapter implements JsonDeserializer<GetParagonResponseDataItem> {

	@Override
	public GetParagonResponseDataItem deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		GetParagonResponseDataItem item = new GetParagonResponseDataItem();
		JsonObject jsonObject = json.getAsJsonObject();

		// "index" must be present and numeric; a missing key makes get return null and the call
		// throws.
		item.setIndex(jsonObject.get("index").getAsInt());
		// "itemType" must be a JSON primitive; a missing key leads to a NullPointerException on
		// getAsString.
		JsonPrimitive prim = (JsonPrimitive) jsonObject.get("itemType");
		String itemType = prim.getAsString();
		
		item.setItemType(itemType);

		// the item type decides the concrete class of "otherData"
		Class<?> classType = null;
		if (itemType.equals("SI")) {
			classType = GetParagonResponseDataItemSI.class;
		} else if (itemType.equals("MI")) {
			classType = GetParagonResponseDataItemMI.class;
		} else if (itemType.equals("DI")) {
			classType = GetParagonResponseDataItemDI.class;
		} else if (itemType.equals("ST")) {
			classType = GetParagonResponseDataItemST.class;
		} else if (itemType.equals("P")) {
			classType = GetParagonResponseDataItemP.class;
		}
		
		item.setOtherData((GetParagonResponseDataItemInterface) context.deserialize(jsonObject.get("otherData"), classType));
		
		return item;
	}

}
