// Stand-in for Minecraft 1.20.1's Component (SRG member names).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import net.minecraft.ChatFormatting;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** Plain text: literal text or translation key (no translations here), then the siblings. */
    String getString();

    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }

    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {}

        public static String m_130703_(Component component) { return GSON.toJson(serialize(component)); }

        public static JsonElement serialize(Component c) {
            JsonObject json = new JsonObject();
            Style s = c.getStyle();
            for (int i = 0; i < Style.FLAGS.length; i++) if (s.flag(i) != null) json.addProperty(Style.FLAGS[i], s.flag(i));
            if (s.getColor() != null) json.addProperty("color", s.getColor().getName());
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.getSiblings()) extra.add(serialize(sibling));
                json.add("extra", extra);
            }
            if (!(c instanceof MutableComponent m) || m.translationKey() == null) {
                json.addProperty("text", c instanceof MutableComponent m ? m.literalText() : c.getString());
            } else {
                json.addProperty("translate", m.translationKey());
                if (m.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : m.args()) with.add(arg instanceof Component a ? serialize(a) : new JsonPrimitive(String.valueOf(arg)));
                    json.add("with", with);
                }
            }
            return json;
        }

        /** Parses the JSON text form (text/translate/with/extra and style flags); null for JSON null. */
        public static MutableComponent fromJson(String json) { return deserialize(JsonParser.parseString(json)); }

        public static MutableComponent deserialize(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return MutableComponent.literal(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    if (first == null) first = deserialize(part);
                    else first.append(deserialize(part));
                }
                return first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a.isJsonPrimitive() ? a.getAsString() : deserialize(a);
                    }
                }
                c = MutableComponent.translatable(o.get("translate").getAsString(), args);
            } else {
                // An object with neither translate nor text becomes an empty literal; Minecraft
                // also reads score, selector, keybind and nbt contents and throws
                // JsonParseException when none is present.
                c = MutableComponent.literal(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.EMPTY;
            for (int i = 0; i < Style.FLAGS.length; i++) if (o.has(Style.FLAGS[i])) s = s.withFlag(i, o.get(Style.FLAGS[i]).getAsBoolean());
            // Only named formatting colors resolve; a hex color such as "#FF0000", which Minecraft
            // accepts, leaves no color. Click and hover events, insertion and font are not read.
            if (o.has("color")) s = s.m_131140_(ChatFormatting.getByName(o.get("color").getAsString()));
            c.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.append(deserialize(x));
            return c;
        }
    }
}
