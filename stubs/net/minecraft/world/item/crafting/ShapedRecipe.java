// Stand-in for Minecraft 1.20.1's ShapedRecipe: only its JSON item helpers (Forge CraftingHelper behaviour,
// without result "nbt").
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ShapedRecipe {
    private ShapedRecipe() {
    }

    // {item, count?} -> stack; unknown or air item -> JsonSyntaxException.
    public static ItemStack m_151274_(JsonObject json) {
        String name = string(json, "item");
        Item item = item(name);
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (json.has("nbt")) {
            // Forge parses it as SNBT; the stand-in has no SNBT parser (no recipe of the mod uses "nbt").
            throw new JsonSyntaxException("Recipe result nbt is not supported by the stand-in");
        }
        return new ItemStack(item, count);
    }

    static Item itemFromJson(JsonObject json) {
        return item(string(json, "item"));
    }

    private static Item item(String name) {
        Item item = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(name))
                .orElseThrow(() -> new JsonSyntaxException("Unknown item '" + name + "'"));
        if (item == Items.AIR) throw new JsonSyntaxException("Invalid item: " + name);
        return item;
    }

    static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new JsonSyntaxException("Expected " + key + " to be a string, was " + element);
        }
        return element.getAsString();
    }
}
