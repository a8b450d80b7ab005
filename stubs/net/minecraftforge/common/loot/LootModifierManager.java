// Stand-in for Forge's LootModifierManager: loads global loot modifiers from class-path data and applies them.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers = List.of();

    private LootModifierManager() {}

    /**
     * Reads every data/forge/loot_modifiers/global_loot_modifiers.json on the class path ("replace": true drops earlier
     * entries), then decodes data/<ns>/loot_modifiers/<path>.json per entry with the codec of its "type"; bad ones are logged.
     */
    public static synchronized void load() {
        // Files come from the class path in its order, not from the resource stack of data packs
        // as in Forge.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> entries = new LinkedHashSet<>();
        try {
            for (Enumeration<URL> urls = loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json"); urls.hasMoreElements(); ) {
                JsonObject index = read(urls.nextElement().openStream()).getAsJsonObject();
                if (index.has("replace") && index.get("replace").getAsBoolean()) entries.clear();
                // A missing "replace" counts as false, and a repeated entry keeps its first
                // position, whereas Forge removes and re-adds it at the end.
                index.getAsJsonArray("entries").forEach(entry -> entries.add(entry.getAsString()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read global_loot_modifiers.json", e);
        }
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (String entry : entries) {
            ResourceLocation id = new ResourceLocation(entry);
            try {
                InputStream in = loader.getResourceAsStream("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
                if (in == null) throw new JsonParseException("Missing loot modifier file");
                loaded.add(IGlobalLootModifier.DIRECT_CODEC.decodeJson(read(in)));
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().error("Could not decode loot modifier {}", id, e);
            }
        }
        modifiers = List.copyOf(loaded);
    }

    /** Forge's ForgeHooks.modifyLoot: tags the context with the table id, then runs each modifier in order. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> loot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : modifiers) loot = modifier.apply(loot, context);
        return loot;
    }

    /** One loot condition: forge:loot_table_id, minecraft:inverted, minecraft:any_of (alternative), minecraft:all_of. */
    static LootItemCondition parseCondition(JsonObject json) {
        String type = new ResourceLocation(json.get("condition").getAsString()).toString();
        List<LootItemCondition> terms = new ArrayList<>();
        if (json.has("terms")) json.getAsJsonArray("terms").forEach(t -> terms.add(parseCondition(t.getAsJsonObject())));
        // Any other type throws, while the real loot condition serializer accepts every registered
        // condition type.
        return switch (type) {
            case "forge:loot_table_id" -> new LootTableIdCondition(new ResourceLocation(json.get("loot_table_id").getAsString()));
            case "minecraft:inverted" -> {
                LootItemCondition term = parseCondition(json.getAsJsonObject("term"));
                yield context -> !term.test(context);
            }
            case "minecraft:any_of", "minecraft:alternative" -> context -> terms.stream().anyMatch(t -> t.test(context));
            case "minecraft:all_of" -> context -> terms.stream().allMatch(t -> t.test(context));
            default -> throw new JsonParseException("Unknown loot condition type " + type);
        };
    }

    private static JsonElement read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
