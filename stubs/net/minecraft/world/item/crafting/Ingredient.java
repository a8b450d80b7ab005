// Stand-in for Minecraft 1.20.1's Ingredient (SRG member names): item or tag entries, JSON and network forms.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Value> values;
    @Nullable private ItemStack[] itemStacks;

    private Ingredient(List<Value> values) { this.values = values; }

    public static Ingredient of(ItemLike... items) {
        // Minecraft drops empty stacks from the entries it builds here, while this stub keeps one
        // entry for every item given, empty ones included.
        return new Ingredient(Arrays.stream(items).map(i -> (Value) new ItemValue(new ItemStack(i))).toList());
    }

    public ItemStack[] getItems() {
        if (itemStacks == null) {
            itemStacks = values.stream().flatMap(v -> v.getItems().stream()).toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.m_41619_();
        for (ItemStack candidate : getItems()) {
            if (candidate.m_150930_(stack.m_41720_())) return true;
        }
        return false;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    public void m_43923_(FriendlyByteBuf buffer) {
        ItemStack[] items = getItems();
        buffer.writeVarInt(items.length);
        for (ItemStack item : items) buffer.m_130055_(item);
    }

    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // In Forge, -1 marks a custom ingredient that is then read by its serializer id; this stub
        // throws instead.
        if (size == -1) throw new UnsupportedOperationException("Custom Forge ingredients are not supported by the stand-in");
        List<Value> values = new ArrayList<>();
        for (int i = 0; i < size; i++) values.add(new ItemValue(buffer.m_130267_()));
        return new Ingredient(values);
    }

    public static Ingredient m_43917_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        if (json.isJsonObject()) return new Ingredient(List.of(valueFromJson(json.getAsJsonObject())));
        if (json.isJsonArray()) {
            List<Value> values = new ArrayList<>();
            // A non-object entry makes Gson throw IllegalStateException here, where Minecraft
            // reports a JsonSyntaxException.
            for (JsonElement element : json.getAsJsonArray()) values.add(valueFromJson(element.getAsJsonObject()));
            return new Ingredient(values);
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    private static Value valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) {
            throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item")) return new ItemValue(new ItemStack(ShapedRecipe.itemFromJson(json)));
        if (json.has("tag")) {
            return new TagValue(TagKey.m_203882_(Registries.ITEM, new ResourceLocation(ShapedRecipe.string(json, "tag"))));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    private interface Value {
        List<ItemStack> getItems();
    }

    private record ItemValue(ItemStack item) implements Value {
        @Override
        public List<ItemStack> getItems() { return List.of(item); }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> getItems() {
            List<ItemStack> items = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.f_257033_.m_206058_(tag)) items.add(new ItemStack(holder.m_203334_()));
            return items;
        }
    }
}
