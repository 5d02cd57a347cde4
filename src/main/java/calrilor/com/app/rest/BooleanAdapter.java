/*
 * Gson adapter that writes booleans as the numbers 1 and 0 and reads them back from either numbers
 * or words.
 */
package calrilor.com.app.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String val = json.getAsString();
        // The comparison ignores case, so "TRUE", "true", "1" and the number 1 give true. Anything
        // else, including "0", "yes" or "2", gives false.
        return val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1");
    }
}
