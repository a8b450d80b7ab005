// Stand-in for Forge's IGlobalLootModifier.
package net.minecraftforge.common.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

public interface IGlobalLootModifier {
    /** A JSON array of loot conditions (see LootModifierManager.parseCondition for the known types). */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> {
        // Unlike Forge, which decodes any registered loot condition, an unknown condition type
        // here fails the whole array.
        LootItemCondition[] conditions = new LootItemCondition[json.getAsJsonArray().size()];
        for (int i = 0; i < conditions.length; i++)
            conditions[i] = LootModifierManager.parseCondition(json.getAsJsonArray().get(i).getAsJsonObject());
        return conditions;
    };

    /** A modifier object: its "type" names the codec in GLOBAL_LOOT_MODIFIER_SERIALIZERS. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = json -> {
        JsonObject object = json.getAsJsonObject();
        if (!object.has("type")) throw new JsonParseException("Loot modifier without type: " + json);
        ResourceLocation type = new ResourceLocation(object.get("type").getAsString());
        Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
        if (codec == null) throw new JsonParseException("Unknown loot modifier type " + type);
        return codec.decodeJson(json);
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
