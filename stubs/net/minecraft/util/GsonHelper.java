// Stand-in for Minecraft 1.20.1's GsonHelper (SRG member names).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject m_13930_(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
        JsonElement e = json.get(key);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }

    public static JsonElement m_289747_(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull()) throw new JsonSyntaxException("Missing field " + key);
        return e;
    }
}
