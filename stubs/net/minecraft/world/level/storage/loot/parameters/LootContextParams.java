// Stand-in for Minecraft 1.20.1's LootContextParams (SRG names for the ones the mod reads).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Five of the game's loot parameters; the game's class also declares others, such as damage_source
 * and block_entity.
 */
public final class LootContextParams {
    public static final LootContextParam<Entity> f_81455_ = create("this_entity");
    public static final LootContextParam<Entity> KILLER_ENTITY = create("killer_entity");
    public static final LootContextParam<Vec3> ORIGIN = create("origin");
    public static final LootContextParam<BlockState> f_81461_ = create("block_state");
    public static final LootContextParam<ItemStack> TOOL = create("tool");

    private LootContextParams() {
    }

    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(new ResourceLocation(id));
    }
}
