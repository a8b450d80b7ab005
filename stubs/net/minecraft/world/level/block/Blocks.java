// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the mod (and the other stand-ins) name, under
// vanilla ids; each solid one also gets its BlockItem in the item registry.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(new Properties().air()), false);
    public static final Block CAVE_AIR = register("cave_air", new Block(new Properties().air()), false);
    public static final Block VOID_AIR = register("void_air", new Block(new Properties().air()), false);
    public static final Block f_50069_ = register("stone", new Block(), true);
    public static final Block f_50334_ = register("andesite", new Block(), true);
    public static final Block f_50440_ = register("grass_block", new Block(), true);
    public static final Block f_50493_ = register("dirt", new Block(), true);
    public static final Block f_50652_ = register("cobblestone", new Block(), true);
    public static final Block f_50752_ = register("bedrock", new Block(), true);
    public static final Block f_50222_ = register("stone_bricks", new Block(), true);
    public static final Block f_50194_ = register("stone_brick_stairs", new StairBlock(f_50222_.m_49966_(), new Properties()), true);
    public static final Block f_50729_ = register("lodestone", new Block(), true);
    public static final Block SAND = register("sand", new Block(), true);
    public static final Block WATER = register("water", new LiquidBlock(() -> Fluids.WATER, new Properties()), false);
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(new Properties().noCollision()), true);

    private Blocks() {
    }

    private static Block register(String id, Block block, boolean withItem) {
        ResourceLocation key = new ResourceLocation(id);
        BuiltInRegistries.f_256975_.register(key, block);
        // Minecraft registers block items in its Items class, not in Blocks; this stub registers
        // them as each block loads.
        if (withItem) BuiltInRegistries.f_257033_.register(key, new BlockItem(block, new Item.Properties()));
        return block;
    }
}
