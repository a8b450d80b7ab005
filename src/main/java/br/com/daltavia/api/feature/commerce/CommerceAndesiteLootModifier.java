/*
 * Global loot modifier that rewrites loot only when two conditions hold: the loot context's level
 * has the commerce dimension key, and the broken block state is the andesite block. In that case
 * each generated stack of that block's item becomes a stack of another block with the same count,
 * and every other stack or context passes through untouched. CODEC carries only the base
 * conditions, so the modifier is configured entirely through them.
 */
package br.com.daltavia.api.feature.commerce;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Na dimensão do Atacadão, troca os itens de andesito gerados ao quebrar um bloco de
 * andesito por outro bloco, mantendo a quantidade.
 */
public final class CommerceAndesiteLootModifier extends LootModifier {
    /**
     * Serializes nothing beyond the shared condition array from codecStart, which is why the
     * constructor takes only conditions.
     */
    public static final Codec<CommerceAndesiteLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
            .apply(instance, CommerceAndesiteLootModifier::new));

    public CommerceAndesiteLootModifier(final LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(final ObjectArrayList<ItemStack> generatedLoot, final LootContext context) {
        // Loot from any other level is returned unchanged; the test compares dimension keys, not
        // level instances.
        if (!context.m_78952_().m_46472_().equals(CommerceDimensionHandler.COMMERCE_LEVEL)) {
            return generatedLoot;
        }

        final BlockState brokenState = context.m_78953_(LootContextParams.f_81461_);
        // A missing block-state parameter, as with loot not produced by breaking a block, or any
        // other block leaves the list as it is.
        if (brokenState == null || !brokenState.m_60713_(Blocks.f_50334_)) {
            return generatedLoot;
        }

        // Replaces by index, so list order and size stay the same: a stack of 3 at index 1 becomes
        // 3 of the replacement block at index 1.
        for (int index = 0; index < generatedLoot.size(); index++) {
            final ItemStack stack = generatedLoot.get(index);
            if (stack.m_150930_(Blocks.f_50334_.m_5456_())) {
                generatedLoot.set(index, new ItemStack(Blocks.f_50652_, stack.m_41613_()));
            }
        }

        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
