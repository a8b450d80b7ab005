package br.com.daltavia.api.feature.progression;

import br.com.daltavia.api.feature.commerce.CommerceAndesiteLootModifier;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registra modificadores globais de loot usados pela progressão da modpack.
 */
public final class ModLootModifiers {

    /**
     * Both codecs register under the "daltavia_api" namespace. The names given below must match
     * the type ids used in the loot modifier JSON files.
     */
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "daltavia_api");

    /**
     * Modificador que remove atalhos de progressão e limita encantamentos do loot.
     */
    public static final RegistryObject<Codec<RemoveProgressionShortcutsModifier>> REMOVE_PROGRESSION_SHORTCUTS =
            SERIALIZERS.register("remove_progression_shortcuts", () -> RemoveProgressionShortcutsModifier.CODEC);

    /**
     * Modificador de loot de andesito do comércio.
     */
    public static final RegistryObject<Codec<CommerceAndesiteLootModifier>> COMMERCE_ANDESITE =
            SERIALIZERS.register("commerce_andesite", () -> CommerceAndesiteLootModifier.CODEC);

    private ModLootModifiers() {
    }

    /**
     * Registra os serializers no event bus informado.
     *
     * @param eventBus event bus do mod
     */
    public static void register(IEventBus eventBus) {
        // Call this on the mod event bus during mod construction. Until it runs,
        // REMOVE_PROGRESSION_SHORTCUTS and COMMERCE_ANDESITE stay unresolved.
        SERIALIZERS.register(eventBus);
    }
}
