// Stand-in for Forge's LootTableIdCondition ("forge:loot_table_id"): true for one loot table id.
package net.minecraftforge.common.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootTableIdCondition implements LootItemCondition {
    private final ResourceLocation targetLootTableId;

    public LootTableIdCondition(ResourceLocation targetLootTableId) { this.targetLootTableId = targetLootTableId; }

    @Override
    public boolean test(LootContext context) { return targetLootTableId.equals(context.getQueriedLootTableId()); }

}
