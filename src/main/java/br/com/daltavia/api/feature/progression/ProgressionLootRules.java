package br.com.daltavia.api.feature.progression;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Centraliza regras de filtragem de loot e limite de encantamentos da progressão.
 */
public final class ProgressionLootRules {

    /**
     * Maior nível de encantamento permitido.
     */
    public static final int MAX_ENCHANTMENT_LEVEL = 8;

    /**
     * Items match by exact registry id. Other items from these mods are not forbidden.
     */
    private static final ResourceLocation APOTHEOSIS_GEM = new ResourceLocation("apotheosis", "gem");
    private static final ResourceLocation QUARK_ANCIENT_TOME = new ResourceLocation("quark", "ancient_tome");

    private ProgressionLootRules() {
    }

    /**
     * Indica se um item é uma gem do Apotheosis ou um Ancient Tome do Quark.
     *
     * @param stack item avaliado
     * @return {@code true} quando o item deve ser removido/esvaziado
     */
    public static boolean isForbiddenLoot(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return APOTHEOSIS_GEM.equals(itemId) || QUARK_ANCIENT_TOME.equals(itemId);
    }

    /**
     * Detecta afixos inseridos pelo Apotheosis no NBT de um item.
     *
     * @param stack item avaliado
     * @return {@code true} quando o item possui afixos gerados
     */
    public static boolean hasApotheosisAffixes(ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        // A stack without a tag has no affixes.
        if (root == null) return false;
        // Both the plain key and the namespaced key are checked. Either one holding a non-empty
        // "affixes" compound counts.
        return hasAffixEntries(root.m_128469_("affix_data"))
                || hasAffixEntries(root.m_128469_("apotheosis:affix_data"));
    }

    /**
     * Indica se um compound de dados de afixo contém um compound de afixos não vazio.
     *
     * @param affixData tag de dados de afixo
     * @return {@code true} quando há ao menos uma entrada de afixo
     */
    private static boolean hasAffixEntries(CompoundTag affixData) {
        // An "affixes" entry of another type, or an empty compound, counts as no affixes.
        return affixData.m_128425_("affixes", Tag.TAG_COMPOUND) && !affixData.m_128469_("affixes").m_128456_();
    }

    /**
     * Reduz nos encantamentos do item qualquer nível acima de {@link #MAX_ENCHANTMENT_LEVEL}.
     *
     * @param stack item a ter encantamentos limitados
     */
    public static void clampEnchantments(ItemStack stack) {
        // Empty stacks are skipped.
        if (stack.m_41619_()) return;
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);

        // Levels are written back only when some level exceeds the cap, so stacks already within
        // the limit are untouched. For example, Sharpness 10 with Unbreaking 3 becomes 8 and 3.
        boolean changed = enchantments.values().stream().anyMatch(level -> level > MAX_ENCHANTMENT_LEVEL);
        if (changed) {
            enchantments.replaceAll((enchantment, level) -> Math.min(level, MAX_ENCHANTMENT_LEVEL));
            EnchantmentHelper.m_44865_(enchantments, stack);
        }
    }
}
