/*
 * Gson serializer and deserializer for java.sql.Timestamp. Values are written as formatted strings
 * in the default time zone and read back through Timestamp.valueOf.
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Times go to and come from the server as "yyyy-MM-dd HH:mm:ss" strings; an empty string reads
 * as null.
 */
public class TypeAdaptorTimestamp implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

    @Override
    public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe. The
        // pattern drops the fraction of a second, so 12:30:45.678 is written as 12:30:45.
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(src));
    }

    @Override
    public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String s = json.getAsString().trim();
        if (s.equals("")) {
            return null;
        }
        try {
            // Timestamp.valueOf needs both the date and the time part; a bare date without the
            // time part fails and becomes a JsonParseException.
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
