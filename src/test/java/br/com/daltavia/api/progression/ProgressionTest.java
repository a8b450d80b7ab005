/*
 * Exercises the progression rules on a TestServer: loot rolled through Forge's global loot
 * modifiers, real mob drops, smithing into netherite, the per-enchantment hard cap sent to
 * Apotheosis, and stripping at anvils, crafting, opened containers and item frames. Two helpers
 * reach the rules from outside. roll passes stacks through LootModifierManager with a hand-built
 * LootContext. kill injects drops into a real zombie death through a temporary LivingDropsEvent
 * listener. The assertions show capped stacks keep their identity and are lowered in place to
 * level eight, which is why a stack's level is read again after it has been passed on.
 */
package br.com.daltavia.api.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.commerce.CommerceDimensionHandler;
import br.com.daltavia.api.feature.progression.ProgressionLootRules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class ProgressionTest {
    /**
     * Fields initialize in declaration order, so the server exists before its overworld is read
     * below.
     */
    private final TestServer test = new TestServer();
    private final ServerLevel overworld = test.server.m_129783_();
    /**
     * Plain items registered under apotheosis and quark ids; the assertions expect them removed
     * from loot, drops, opened chests and frames, but not from the player's own inventory slot.
     */
    private final Item gem = TestServer.register(BuiltInRegistries.f_257033_, "apotheosis:gem", ProgressionTest::item);
    private final Item tome =
            TestServer.register(BuiltInRegistries.f_257033_, "quark:ancient_tome", ProgressionTest::item);

    private static Item item() { return new Item(new Item.Properties()); }

    /**
     * Builds a one-enchantment stack at any level, so tests can feed levels above the cap of eight
     * that the rules must lower.
     */
    private static ItemStack enchanted(Item item, Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.m_44865_(Map.of(enchantment, level), stack);
        return stack;
    }

    /**
     * Builds a sword whose compound under the given tag key holds a one-entry affixes compound, so
     * tests can vary which key carries the affixes.
     */
    private static ItemStack affixed(String key) {
        ItemStack stack = new ItemStack(Items.DIAMOND_SWORD);
        CompoundTag affixes = new CompoundTag();
        affixes.m_128405_("apotheosis:durable", 1);
        stack.m_41698_(key).m_128365_("affixes", affixes);
        return stack;
    }

    /**
     * Reads the Sharpness level back, used after a stack went through a rule to check it was
     * capped.
     */
    private static int sharpness(ItemStack stack) { return EnchantmentHelper.m_44843_(Enchantments.SHARPNESS, stack); }

    /** A loot table's roll (an entity's death or a block broken by it), through Forge's global loot modifiers. */
    private static List<ItemStack> roll(ServerLevel level, Zombie entity, Block broken, ItemStack... loot) {
        // Only origin, the entity and the block state are set. With broken null the block-state
        // parameter is null, the mob-loot case. With a block it is that block's default state,
        // which the commerce rule compares against.
        LootContext context = new LootContext(level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .withParameter(LootContextParams.f_81455_, entity)
                .withParameter(LootContextParams.f_81461_, broken == null ? null : broken.m_49966_());
        // The table id "any" is arbitrary. The equality assertions show the returned list keeps
        // input order and the same stack objects.
        return LootModifierManager.modifyLoot(new ResourceLocation("any"), ObjectArrayList.of(loot), context);
    }

    /** Kills a zombie whose drops another mod (the loot table, Apotheosis) filled; returns what reached the level. */
    private List<ItemStack> kill(boolean boss, ItemStack... drops) {
        // The boss flag is written before spawning so it is already present when the death is
        // processed.
        Zombie zombie = new Zombie(EntityType.ZOMBIE, overworld);
        zombie.getPersistentData().m_128379_("apoth.boss", boss);
        overworld.m_7967_(zombie);
        // ItemEntity objects are created up front so the result can be matched back to them by
        // identity.
        List<ItemEntity> entities = Arrays.stream(drops).map(d -> new ItemEntity(overworld, 0, 64, 0, d)).toList();
        Consumer<LivingDropsEvent> filler = event -> {
            if (event.getEntity() == zombie) event.getDrops().addAll(entities);
        };
        // HIGHEST priority puts the drops in the list before lower-priority listeners on the same
        // event run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, filler);
        try {
            zombie.m_6074_();
        } finally {
            // Unregistering in finally keeps the listener from filling later deaths even if this
            // one throws.
            MinecraftForge.EVENT_BUS.unregister(filler);
        }
        // Only entities the level holds after the death count as dropped; filtered-out ones never
        // arrive. Order follows the drops argument.
        return entities.stream().filter(overworld.allEntities()::contains).map(ItemEntity::m_32055_).toList();
    }

    @Test
    void globalLootModifiersFilterRolledLootAndTurnAtacadaoAndesiteIntoCobblestone() {
        // A non-boss roll removes the gem, the tome and the sword whose affixes sit under the
        // plain affix_data key; the rest keeps order and identity.
        Zombie mob = new Zombie(EntityType.ZOMBIE, overworld);
        ItemStack sharp = enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 10);
        ItemStack plain = new ItemStack(Items.BOOK, 3);
        assertEquals(List.of(sharp, plain), roll(overworld, mob, null, new ItemStack(gem), sharp, affixed("affix_data"),
                new ItemStack(tome), plain));
        // The kept sword was lowered in place from 10 to the cap of 8.
        assertEquals(8, sharpness(sharp));
        // Once the mob is flagged as a boss, a sword keyed apotheosis:affix_data survives the
        // roll.
        mob.getPersistentData().m_128379_("apoth.boss", true);
        assertEquals("[1 diamond_sword]", roll(overworld, mob, null, affixed("apotheosis:affix_data")).toString());

        // In the commerce dimension, breaking andesite turns the andesite stack into cobblestone
        // with the count kept (2) and other stacks untouched. The next two rolls show both
        // conditions are needed: the same break in the overworld, or another broken block in the
        // commerce level, leaves it as it is.
        ServerLevel atacadao = test.server.m_129880_(CommerceDimensionHandler.COMMERCE_LEVEL);
        ItemStack andesite = new ItemStack(Blocks.f_50334_, 2);
        assertEquals("[2 cobblestone, 3 book]", roll(atacadao, mob, Blocks.f_50334_, andesite, plain).toString());
        assertEquals(List.of(andesite), roll(overworld, mob, Blocks.f_50334_, andesite));
        assertEquals(List.of(andesite), roll(atacadao, mob, Blocks.f_50652_, andesite));
    }

    @Test
    void progressionSmithingReadsJsonSurvivesTheNetworkAndAssemblesFromTheBase() {
        // The recipe's addition names this forge tag, so the tag is bound to the netherite ingot
        // first; otherwise the container below could not match.
        TagKey<Item> ingots = TagKey.m_203882_(Registries.ITEM, new ResourceLocation("forge", "ingots/netherite"));
        BuiltInRegistries.f_257033_.bindTag(ingots, List.of(Items.NETHERITE_INGOT));
        @SuppressWarnings("unchecked")
        RecipeSerializer<SmithingTransformRecipe> serializer = (RecipeSerializer<SmithingTransformRecipe>)
                ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation("daltavia_api:progression_smithing"));
        JsonObject json = JsonParser.parseString("{\"type\":\"daltavia_api:progression_smithing\","
                + "\"template\":{\"item\":\"minecraft:netherite_upgrade_smithing_template\"},"
                + "\"base\":{\"item\":\"minecraft:diamond_sword\"},\"addition\":{\"tag\":\"forge:ingots/netherite\"},"
                + "\"result\":{\"item\":\"minecraft:netherite_sword\"}}").getAsJsonObject();
        ResourceLocation id = new ResourceLocation("daltavia_api", "netherite_sword");
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        // Round trip: parse the JSON, write the recipe to a buffer, then read it from a fresh
        // buffer over the written bytes, as a client would receive it.
        serializer.m_6178_(buffer, serializer.m_6729_(id, json));
        SmithingTransformRecipe recipe = serializer.m_8005_(id, new FriendlyByteBuf(buffer.toByteArray()));
        // The decoded recipe still reports the progression serializer, so its type survives the
        // round trip.
        assertEquals(serializer, recipe.m_7707_());

        ItemStack base = new ItemStack(Items.DIAMOND_SWORD);
        // The base carries three enchantments, damage 780 and three custom tags so the result can
        // show what is carried over from it.
        EnchantmentHelper.m_44865_(Map.of(Enchantments.SHARPNESS, 5, Enchantments.BINDING_CURSE, 1,
                Enchantments.ALL_DAMAGE_PROTECTION, 4), base);
        base.m_41721_(780);
        base.m_41784_().m_128405_("pmmo_xp", 5);
        base.m_41784_().m_128405_("PMMO:req", 2);
        base.m_41784_().m_128359_("owner", "ProgAna");
        SimpleContainer container = new SimpleContainer(new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE), base,
                new ItemStack(Items.NETHERITE_INGOT));
        assertTrue(recipe.matches(container));
        // Assembly starts from the base: Sharpness and the curse stay while Protection is dropped,
        // and of the custom tags only owner survives next to Damage and Enchantments.
        ItemStack result = recipe.m_5874_(container, test.server.registryAccess());
        assertEquals(Map.of(Enchantments.SHARPNESS, 5, Enchantments.BINDING_CURSE, 1),
                EnchantmentHelper.m_44831_(result));
        // Damage keeps the worn fraction: 780 / 1561 × 2031 ≈ 1014.85, rounded to 1015.
        assertEquals(Math.round(780.0 / 1561 * 2031), result.m_41773_());
        assertEquals(List.of("Damage", "Enchantments", "owner"),
                result.m_41783_().m_128431_().stream().sorted().toList());

        container.m_6836_(1, new ItemStack(Items.DIAMOND_SWORD)); // a base without NBT: a fresh result
        assertEquals(0, recipe.m_5874_(container, test.server.registryAccess()).m_41773_());
        // Assembly with empty slots and a null registry access still gives a netherite sword
        // rather than failing.
        assertTrue(recipe.m_5874_(new SimpleContainer(3), null).m_150930_(Items.NETHERITE_SWORD));
        json.remove("base");
        // base is required: the same JSON without it is rejected.
        assertThrows(JsonSyntaxException.class, () -> serializer.m_6729_(id, json));
    }

    @Test
    void imcEnqueueSendsApotheosisAHardCapOfEightPerEnchantment() {
        ModList.get().setLoaded("apotheosis", true); // as in a pack with Apotheosis
        try {
            InterModComms.getMessages("apotheosis").count(); // mods load once per JVM: drop what an earlier load sent
            // Posting the enqueue event on this mod's bus runs its IMC sending as mod loading
            // would.
            ModLoader.getModEventBus("daltavia_api").post(new InterModEnqueueEvent());
            // Expects exactly one set_ench_hard_cap message per registered enchantment, in
            // registry order, each carrying an EnchantmentInstance of level 8.
            assertEquals(ForgeRegistries.ENCHANTMENTS.getValues().stream()
                            .map(enchantment -> "set_ench_hard_cap " + enchantment + " 8").toList(),
                    InterModComms.getMessages("apotheosis").map(m -> m.method() + " "
                            + ((EnchantmentInstance) m.messageSupplier().get()).enchantment + " "
                            + ((EnchantmentInstance) m.messageSupplier().get()).level).toList());
        } finally {
            // Restores Apotheosis as not loaded so other tests see it absent.
            ModList.get().setLoaded("apotheosis", false);
        }
    }

    @Test
    void dropsCraftsAnvilOutputsOpenedContainersAndItemFramesLoseForbiddenItemsAndExtraLevels() {
        // kill applies to a real death the same filtering roll applied to a table: foreign items
        // go, and Sharpness 12 is lowered in place to 8.
        ItemStack sharp = enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 12);
        ItemStack plain = new ItemStack(Items.BOOK);
        assertEquals(List.of(sharp, plain), kill(false, new ItemStack(gem), sharp, new ItemStack(tome), plain));
        assertEquals(8, sharpness(sharp));

        ServerPlayer player = test.login("ProgBia");
        ItemStack anvil = enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 9);
        // The anvil output, the third stack, is capped from 9 to 8; the left input is the
        // already-capped sword and the right one empty.
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(player, sharp, ItemStack.f_41583_, anvil));
        ItemStack crafted = enchanted(Items.IRON_CHESTPLATE, Enchantments.ALL_DAMAGE_PROTECTION, 20);
        // A crafted chestplate with Protection 20 is lowered to 8 in place.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, new SimpleContainer(9)));
        assertEquals(8, sharpness(anvil));
        assertEquals(8, EnchantmentHelper.m_44843_(Enchantments.ALL_DAMAGE_PROTECTION, crafted));

        // The chest holds gem, book, an empty slot and tome. Opening it empties the gem and tome
        // slots and keeps the book, while the gem in the player's inventory slot 4 stays even
        // though the menu includes that inventory.
        SimpleContainer chest = new SimpleContainer(new ItemStack(gem), plain, ItemStack.f_41583_, new ItemStack(tome));
        player.m_150109_().m_6836_(4, new ItemStack(gem));
        ChestMenu menu = new ChestMenu(null, 1, player.m_150109_(), chest, 1);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
        assertEquals(List.of(ItemStack.f_41583_, plain, ItemStack.f_41583_, ItemStack.f_41583_),
                List.of(chest.m_8020_(0), chest.m_8020_(1), chest.m_8020_(2), chest.m_8020_(3)));
        assertTrue(player.m_150109_().m_8020_(4).m_150930_(gem));

        // Adding a frame to the level empties it when it holds a gem; a frame holding a book keeps
        // it.
        ItemFrame gemFrame = new ItemFrame(EntityType.ITEM_FRAME, overworld);
        gemFrame.m_31805_(new ItemStack(gem));
        ItemFrame bookFrame = new ItemFrame(EntityType.ITEM_FRAME, overworld);
        bookFrame.m_31805_(plain);
        overworld.m_7967_(gemFrame);
        overworld.m_7967_(bookFrame);
        assertTrue(gemFrame.m_31822_().m_41619_());
        assertTrue(bookFrame.m_31822_().m_150930_(Items.BOOK));
    }

    @Test
    void affixedDropsStayOnlyForApotheosisBosses() {
        ItemStack plain = new ItemStack(Items.BOOK);
        // A normal zombie loses the sword keyed affix_data; a boss keeps the one keyed
        // apotheosis:affix_data, in order before the book.
        assertEquals(List.of(plain), kill(false, affixed("affix_data"), plain));
        ItemStack affixed = affixed("apotheosis:affix_data");
        assertEquals(List.of(affixed, plain), kill(true, affixed, plain));
    }

    @Test
    void lootRulesSeeOnlyNonEmptyAffixCompoundsAndLowerOnlyLevelsAboveEight() {
        // A stack without any tag has no affixes.
        assertFalse(ProgressionLootRules.hasApotheosisAffixes(new ItemStack(Items.BOOK)));
        // Neither an empty affixes compound under affix_data nor a non-compound affixes value (an
        // int) under apotheosis:affix_data counts as affixes.
        ItemStack emptyAffixes = new ItemStack(Items.BOOK);
        emptyAffixes.m_41698_("affix_data").m_128365_("affixes", new CompoundTag());
        emptyAffixes.m_41698_("apotheosis:affix_data").m_128405_("affixes", 3);
        assertFalse(ProgressionLootRules.hasApotheosisAffixes(emptyAffixes));
        assertTrue(ProgressionLootRules.hasApotheosisAffixes(affixed("apotheosis:affix_data")));

        ItemStack stack = new ItemStack(Items.DIAMOND_SWORD);
        EnchantmentHelper.m_44865_(Map.of(Enchantments.SHARPNESS, 8, Enchantments.UNBREAKING, 9,
                Enchantments.MENDING, 1), stack);
        // Only Unbreaking 9 is lowered, to 8; Sharpness at exactly 8 and Mending 1 are kept.
        ProgressionLootRules.clampEnchantments(stack);
        assertEquals(Map.of(Enchantments.SHARPNESS, 8, Enchantments.UNBREAKING, 8, Enchantments.MENDING, 1),
                EnchantmentHelper.m_44831_(stack));
        // Clamping an empty stack must just return; the test fails only if it throws.
        ProgressionLootRules.clampEnchantments(ItemStack.f_41583_);
    }
}
