/*
 * Registers the mod's items through a deferred register and remaps item ids from an older kubejs
 * namespace onto them. register must hand ITEMS to the event bus before any RegistryObject can be
 * resolved with get(). onMissingMappings and primordialBook both call get(), so they depend on
 * that registration having run. Legacy ids map by exact name to the daltavia item or the ascension
 * book, or by a numeric suffix to one of the 22 numbered books.
 */
package br.com.daltavia.api.feature.primordial;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "daltavia_api");

    public static final RegistryObject<Item> PRIMORDIAL_DALTAVIA = ITEMS.register(
            "primordial_daltavia",
            () -> new PrimordialDaltaviaItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.EPIC)
                    .m_41486_()
                    .m_41489_(new FoodProperties.Builder()
                            .m_38760_(20)
                            .m_38758_(1.0F)
                            .m_38765_()
                            .m_38767_())
            )
    );

    /**
     * Builds books 1 to 22 inclusive, so a book's list index is its number minus one;
     * primordial_book_1 sits at index 0.
     */
    public static final List<RegistryObject<Item>> PRIMORDIAL_BOOKS = IntStream.rangeClosed(1, 22)
            .mapToObj(number -> ITEMS.register(
                    "primordial_book_" + number,
                    () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))
            ))
            .toList();

    public static final RegistryObject<Item> ASCENSION_BOOK = ITEMS.register(
            "ascension_book",
            () -> new FoilItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    public static void onMissingMappings(MissingMappingsEvent event) {
        // Only missing item ids under the kubejs namespace are examined, and a mapping that
        // matches no rule is left untouched.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "kubejs")) {
            String path = mapping.getKey().m_135815_();

            if ("daltavia_ancestral".equals(path)) {
                mapping.remap(PRIMORDIAL_DALTAVIA.get());
                continue;
            }
            if ("livro_ascensao".equals(path)) {
                mapping.remap(ASCENSION_BOOK.get());
                continue;
            }
            // Either prefix yields a book number. For example, livro_primordial_7 and
            // recipe_fragment_7 both parse to 7 and remap to primordial_book_7. recipe_fragment_23
            // falls outside 1..22, and a non-numeric suffix gives -1, so both are skipped.
            int number = numberedLegacyItem(path, "livro_primordial_");
            if (number < 1) {
                number = numberedLegacyItem(path, "recipe_fragment_");
            }
            if (number >= 1 && number <= PRIMORDIAL_BOOKS.size()) {
                mapping.remap(primordialBook(number));
            }
        }
    }

    public static Item primordialBook(int number) {
        if (number < 1 || number > PRIMORDIAL_BOOKS.size()) {
            throw new IllegalArgumentException("Primordial book number must be between 1 and 22");
        }
        return PRIMORDIAL_BOOKS.get(number - 1).get();
    }

    /**
     * Returns the parsed suffix, or -1 when the prefix is absent or the rest is not an integer. A
     * suffix of "-3" parses to -3 and is still rejected by the callers' range checks.
     */
    private static int numberedLegacyItem(String path, String prefix) {
        if (!path.startsWith(prefix)) {
            return -1;
        }
        try {
            return Integer.parseInt(path.substring(prefix.length()));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Item whose overridden m_5812_ returns true for every stack; it backs the ascension book.
     */
    private static final class FoilItem extends Item {

        private FoilItem(Properties properties) {
            super(properties);
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }
    }
}
