// Stand-in for Minecraft 1.20.1's Block (SRG member names).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;
    @Nullable private BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        defineStateDefaults(defaults);
        defaultState = new BlockState(this, defaults, new HashMap<>());
    }

    public Block() { this(new BlockBehaviour.Properties()); }

    // Subclasses put each state property with its default value (called from the constructor).
    protected void defineStateDefaults(Map<Property<?>, Comparable<?>> defaults) {
    }

    public BlockState m_49966_() { return defaultState; }

    @Override
    public Item m_5456_() { return Item.byBlock(this); }

    // Block entity for a newly placed state (null: none). Override, or give a factory.
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        // Unlike Minecraft, slashes in the path are kept here rather than turned into dots.
        return "block." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
