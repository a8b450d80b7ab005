package br.com.daltavia.api.feature.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Modificador global que remove atalhos de progressão e afixos fora de loot de boss.
 */
public final class RemoveProgressionShortcutsModifier extends LootModifier {

    /**
     * Codec que reconstrói o modificador a partir das condições de loot table.
     */
    public static final Codec<RemoveProgressionShortcutsModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, RemoveProgressionShortcutsModifier::new)
    );

    /**
     * @param conditions condições que habilitam o modificador
     */
    public RemoveProgressionShortcutsModifier(LootItemCondition[] conditions) {
        // Conditions come from the loot modifier JSON. doApply runs only when all of them pass.
        super(conditions);
    }

    /**
     * Filtra o loot gerado removendo itens proibidos e afixos fora de recompensas de boss,
     * e limita os encantamentos restantes.
     *
     * @param generatedLoot loot produzido pela loot table
     * @param context contexto de loot
     * @return lista filtrada de itens
     */
    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Remove gems do Apotheosis e Ancient Tomes do Quark.
        generatedLoot.removeIf(ProgressionLootRules::isForbiddenLoot);

        // The source entity may be absent, for example in chest loot. Such loot is treated as
        // non-boss.
        Entity sourceEntity = context.m_78953_(LootContextParams.f_81455_);
        // A boss is recognised only by the "apoth.boss" flag in the entity's persistent data.
        boolean isApotheosisBoss = sourceEntity != null && sourceEntity.getPersistentData().m_128471_("apoth.boss");

        // Fora de bosses do Apotheosis, remove itens com afixos.
        if (!isApotheosisBoss) {
            // Items with affixes are removed whole, not stripped of their affixes.
            generatedLoot.removeIf(ProgressionLootRules::hasApotheosisAffixes);
        }

        // Clamping runs last, only on items that passed both filters.
        generatedLoot.forEach(ProgressionLootRules::clampEnchantments);
        return generatedLoot;
    }

    /**
     * Indica o codec deste modificador para o Forge.
     *
     * @return codec do modificador
     */
    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
