/*
 * Gson serializer and deserializer for BigDecimal. Writing gives a JSON number or JSON null, and
 * reading accepts either a number or a string.
 */
package sk.tallemex.synchronization.synchroserver.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * The server may send a number as a JSON number or as a string; an empty string reads as null.
 */
public class TypeAdaptorBigDecimal implements JsonSerializer<BigDecimal>, JsonDeserializer<BigDecimal> {

    @Override
    public JsonElement serialize(BigDecimal src, Type typeOfSrc, JsonSerializationContext context) {
        // Written as a JSON number built from the BigDecimal itself, so 12.50 is not turned into a
        // quoted string.
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src);
    }

    @Override
    public BigDecimal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString works on JSON numbers and on strings, so 12.5 and "12.5" give the same
        // value. Blanks are trimmed, so " 3 " reads as 3.
        String s = json.getAsString().trim();
        if (s.equals("")) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            // Text such as "abc" fails the parse and is rethrown as a JsonParseException, so Gson
            // reports it as a JSON error.
            throw new JsonParseException(e);
        }
    }
}
