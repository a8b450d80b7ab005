package br.com.daltavia.api.feature.progression;

import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ajusta integrações Inter-Mod Communication usadas pela progressão.
 */
public final class ProgressionIMC {

    /**
     * This is a static-only holder. enqueue sends one message for each registered enchantment, so
     * enchantments from every mod get the same cap, MAX_ENCHANTMENT_LEVEL.
     */
    private ProgressionIMC() {
    }

    /**
     * Define o limite rígido de encantamentos no Apotheosis igual ao nível máximo permitido.
     *
     * @param event evento IMC do Forge
     */
    public static void enqueue(InterModEnqueueEvent event) {
        // Define o hard cap de cada encantamento no nível máximo permitido (8)
        ForgeRegistries.ENCHANTMENTS.getValues().forEach(enchantment ->
                InterModComms.sendTo("apotheosis", "set_ench_hard_cap",
                        () -> new EnchantmentInstance(enchantment, ProgressionLootRules.MAX_ENCHANTMENT_LEVEL))
        );
    }
}
