package br.com.daltavia.api.feature.progression;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Smithing transform que herda NBT, encantamentos compatíveis e proporção de durabilidade da base.
 */
public final class ProgressionSmithingRecipe extends SmithingTransformRecipe {

    /**
     * These fields keep the constructor arguments so the network serializer can write them out in
     * the order it reads them.
     */
    private final Ingredient templateIngredient;
    private final Ingredient baseIngredient;
    private final Ingredient additionIngredient;
    private final ItemStack resultStack;

    /**
     * @param id identificador da receita
     * @param template slot de template
     * @param base item base que recebe o upgrade
     * @param addition material de aprimoramento
     * @param result item resultante da receita
     */
    public ProgressionSmithingRecipe(
            ResourceLocation id,
            Ingredient template,
            Ingredient base,
            Ingredient addition,
            ItemStack result
    ) {
        super(id, template, base, addition, result);
        this.templateIngredient = template;
        this.baseIngredient = base;
        this.additionIngredient = addition;
        this.resultStack = result;
    }

    /**
     * Copia para o resultado o NBT da base, sem "Damage" nem chaves do PMMO,
     * além dos encantamentos compatíveis e da proporção de durabilidade.
     */
    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        ItemStack base = container.m_8020_(1); // Slot 1 é a Base
        ItemStack result = this.resultStack.m_41777_();
        // An empty base yields the plain recipe result.
        if (base.m_41619_()) return result;

        CompoundTag sourceTag = base.m_41783_();
        if (sourceTag != null) {
            CompoundTag copiedTag = sourceTag.m_6426_();
            // "Damage" is dropped here because copyDurabilityRatio recomputes it against the
            // result's own durability.
            copiedTag.m_128473_("Damage");
            // Keys containing "pmmo" in any letter case are removed. toList collects them first,
            // so the key set is not modified while it is being streamed.
            copiedTag.m_128431_().stream()
                    .filter(key -> key.toLowerCase(Locale.ROOT).contains("pmmo"))
                    .toList()
                    .forEach(copiedTag::m_128473_);
            // The base's enchantments arrive with this tag. copyCompatibleEnchantments then
            // filters them.
            result.m_41751_(copiedTag);
        }

        // Order matters: enchantments and durability must be applied after the tag is set, or
        // setting the tag would overwrite them.
        copyCompatibleEnchantments(base, result);
        copyDurabilityRatio(base, result);

        return result;
    }

    /**
     * Copia encantamentos curses ou compatíveis com o resultado e remove a tag quando não há compatíveis.
     *
     * @param base item base usado no smithing
     * @param result item resultante recebendo a cópia
     */
    private static void copyCompatibleEnchantments(ItemStack base, ItemStack result) {
        // LinkedHashMap keeps the base's enchantment order.
        Map<Enchantment, Integer> compatible = new LinkedHashMap<>();
        EnchantmentHelper.m_44831_(base).forEach((enchantment, level) -> {
            // Curses are kept even when they would not apply to the result.
            if (enchantment.m_6589_() || enchantment.m_6081_(result)) {
                compatible.put(enchantment, level);
            }
        });

        if (!compatible.isEmpty()) {
            EnchantmentHelper.m_44865_(compatible, result);
        } else if (result.m_41782_()) {
            result.m_41783_().m_128473_("Enchantments");
        }
    }

    /**
     * Preserva a proporção de uso da durabilidade entre o item base e o resultado.
     *
     * @param base item base usado no smithing
     * @param result item resultante ajustado
     */
    private static void copyDurabilityRatio(ItemStack base, ItemStack result) {
        // The ratio applies only when both base and result use durability.
        if (!base.m_41763_() || !result.m_41763_()) {
            return;
        }

        // Example: a base with 250 max and 125 used gives 0.5. A result with 2031 max then gets
        // round(1015.5) = 1016 damage.
        double usedRatio = (double) base.m_41773_() / base.m_41776_();
        int newDamage = (int) Math.round(usedRatio * result.m_41776_());
        // Damage is clamped to the range 0 to max minus 1, so a fully worn base never yields a
        // result at full damage.
        result.m_41721_(Math.max(0, Math.min(result.m_41776_() - 1, newDamage)));
    }

    /**
     * Retorna o serializador registrado para esta receita.
     *
     * @return serializador da receita
     */
    @Override
    public RecipeSerializer<?> m_7707_() {
        // Returning this serializer makes the recipe sync and reload through Serializer rather
        // than the parent smithing serializer.
        return ModRecipeSerializers.PROGRESSION_SMITHING.get();
    }

    /**
     * Serializador JSON/rede da receita de progressão.
     */
    public static final class Serializer implements RecipeSerializer<ProgressionSmithingRecipe> {

        /**
         * Lê uma receita smithing a partir do JSON da datapack.
         *
         * @param id id da receita
         * @param json JSON da receita
         * @return receita carregada
         */
        @Override
        public ProgressionSmithingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient template = Ingredient.m_43917_(GsonHelper.m_289747_(json, "template"));
            Ingredient base = Ingredient.m_43917_(GsonHelper.m_289747_(json, "base"));
            Ingredient addition = Ingredient.m_43917_(GsonHelper.m_289747_(json, "addition"));
            ItemStack result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));

            return new ProgressionSmithingRecipe(id, template, base, addition, result);
        }

        /**
         * Lê uma receita smithing pelo buffer de rede.
         *
         * @param id id da receita
         * @param buffer buffer de rede
         * @return receita carregada
         */
        @Override
        public ProgressionSmithingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // The read order must match m_6178_: template, base, addition, then result.
            Ingredient template = Ingredient.m_43940_(buffer);
            Ingredient base = Ingredient.m_43940_(buffer);
            Ingredient addition = Ingredient.m_43940_(buffer);
            ItemStack result = buffer.m_130267_();

            return new ProgressionSmithingRecipe(id, template, base, addition, result);
        }

        /**
         * Grava a receita no buffer de rede.
         *
         * @param buffer buffer de rede
         * @param recipe receita a sincronizar
         */
        @Override
        public void m_6178_(FriendlyByteBuf buffer, ProgressionSmithingRecipe recipe) {
            // The write order mirrors m_8005_. Changing one without the other breaks recipe sync.
            recipe.templateIngredient.m_43923_(buffer);
            recipe.baseIngredient.m_43923_(buffer);
            recipe.additionIngredient.m_43923_(buffer);
            buffer.m_130055_(recipe.resultStack);
        }
    }
}
