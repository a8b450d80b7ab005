/*
 * Tests the primordial items: their registration and properties, the remapping of old kubejs item
 * ids, the power given by eating the primordial food, and the book drops from bosses. Eating
 * grants eight effects and flight for 6000 ticks, and these survive a login and a respawn that is
 * not a death. When the power ends the player dies, the effects and the flight it gave are
 * removed, and a banner is shown. A player cloned after death is refused the power. Boss drops are
 * read by clearing old item entities, spawning and killing the boss, and listing the item ids left
 * in the overworld.
 */
package br.com.daltavia.api.primordial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.client.CinematicRespawnCompat;
import br.com.daltavia.api.feature.primordial.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.tablesouls.souls_message_banners.api.MessageBannerAPI;

import org.junit.jupiter.api.Test;

class PrimordialDaltaviaTest {

    @Test
    void itemsAreRegisteredWithTheirPropertiesAndBookNumbersAreChecked() {
        new TestServer();
        // The food item stacks to 1, is epic, can be eaten at any hunger and glints. Its tooltip
        // gains a description line and a warning line.
        Item daltavia = ForgeRegistries.ITEMS.getValue(new ResourceLocation("daltavia_api", "primordial_daltavia"));
        ItemStack stack = new ItemStack(daltavia);
        assertEquals(1, daltavia.getMaxStackSize());
        assertEquals(Rarity.EPIC, stack.getRarity());
        assertTrue(daltavia.getFoodProperties().canAlwaysEat());
        assertTrue(stack.isFoil());
        List<Component> tooltip = new ArrayList<>();
        daltavia.m_7373_(stack, null, tooltip, null);
        assertEquals("[tooltip.daltavia_api.primordial_daltavia, tooltip.daltavia_api.primordial_daltavia.warning]",
                tooltip.toString());
        assertTrue(new ItemStack(item("ascension_book")).isFoil());
        // Book numbers run from 1 to 22; 0 and 23 throw.
        assertEquals(item("primordial_book_22"), ModItems.primordialBook(22));
        assertEquals(item("primordial_book_1"), ModItems.primordialBook(1));
        assertThrows(IllegalArgumentException.class, () -> ModItems.primordialBook(23));
        assertThrows(IllegalArgumentException.class, () -> ModItems.primordialBook(0));
    }

    @Test
    void legacyKubejsItemsAreRemappedAndUnknownIdsStayUnmapped() {
        new TestServer();
        // A TreeMap keeps the ids sorted, so the printed result has a fixed order.
        Map<String, MissingMappingsEvent.Mapping<?>> mappings = new TreeMap<>();
        for (String id : List.of("kubejs:daltavia_ancestral", "kubejs:livro_ascensao", "kubejs:livro_primordial_3",
                "kubejs:recipe_fragment_22", "kubejs:recipe_fragment_23", "kubejs:livro_primordial_x",
                "kubejs:queijo", "other:daltavia_ancestral")) {
            mappings.put(id, new MissingMappingsEvent.Mapping<>(ForgeRegistries.ITEMS, new ResourceLocation(id)));
        }
        // Posting the event lets the handler set an action on each mapping. A REMAP is shown as
        // its target's id, and anything else as its action name.
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(ForgeRegistries.Keys.ITEMS, ForgeRegistries.ITEMS,
                List.copyOf(mappings.values())));
        Map<String, Object> targets = new TreeMap<>();
        mappings.forEach((id, mapping) -> targets.put(id, mapping.getAction() == MissingMappingsEvent.Action.REMAP
                ? ForgeRegistries.ITEMS.getKey((Item) mapping.getTarget()).toString() : mapping.getAction()));
        // Old names map to the food, the ascension book and the numbered books, and
        // recipe_fragment_22 also becomes book 22. Number 23, a non-number, an unknown name and
        // another namespace all stay DEFAULT.
        assertEquals("{kubejs:daltavia_ancestral=daltavia_api:primordial_daltavia, "
                + "kubejs:livro_ascensao=daltavia_api:ascension_book, kubejs:livro_primordial_3=daltavia_api:primordial_book_3, "
                + "kubejs:livro_primordial_x=DEFAULT, kubejs:queijo=DEFAULT, kubejs:recipe_fragment_22=daltavia_api:primordial_book_22, "
                + "kubejs:recipe_fragment_23=DEFAULT, other:daltavia_ancestral=DEFAULT}", targets.toString());
    }

    @Test
    void eatingGivesThePowerUntilItRunsOutThenTheBannerAndDeath() {
        TestServer test = new TestServer();
        ServerPlayer ana = test.login("PrimAna");
        ana.setPermissionLevel(2);
        test.run("PrimAna /lobbyflight allow"); // players wait in the lobby, where flight is otherwise taken
        ItemStack food = new ItemStack(ModItems.PRIMORDIAL_DALTAVIA.get());
        // Finishing the use returns an empty stack, so the single item is consumed.
        assertTrue(food.m_41720_().m_5922_(food, ana.m_9236_(), ana).m_41619_());
        // Each of the eight effects lasts 220 ticks here, yet all eight are still present 5999
        // ticks later.
        assertEquals("[effect.minecraft.strength x 5, Duration: 220, effect.minecraft.resistance x 5, Duration: 220, "
                + "effect.minecraft.speed x 3, Duration: 220, effect.minecraft.regeneration x 3, Duration: 220, "
                + "effect.minecraft.fire_resistance x 1, Duration: 220, effect.minecraft.water_breathing x 1, Duration: 220, "
                + "effect.minecraft.night_vision x 1, Duration: 220, effect.minecraft.jump_boost x 3, Duration: 220]",
                ana.m_21220_().toString());
        assertTrue(ana.m_150110_().f_35936_);
        assertTrue(TestServer.messages(ana).contains("message.daltavia_api.primordial.awakened"));
        ana.m_8999_(test.server.m_129783_(), 0, 80, 0, 0, 0); // out of the lobby, which protects on its own
        // Damage is refused both through hurt and through the damage event, whose amount is set to
        // 0.
        assertFalse(ana.hurt(new DamageSource("mob"), 10.0F));
        LivingDamageEvent damage = new LivingDamageEvent(ana, new DamageSource("mob"), 10.0F);
        MinecraftForge.EVENT_BUS.post(damage);
        assertEquals(0.0F, damage.getAmount());

        // At tick 5999 the player is alive, with flight, all effects and no banner. The next tick
        // kills them, clears the effects and flight, shows the unworthy banner and turns on
        // suppression of the respawn cinematic.
        test.run("tick 5999");
        assertTrue(ana.m_6084_() && ana.m_150110_().f_35936_);
        assertEquals(8, ana.m_21220_().size());
        assertTrue(MessageBannerAPI.shown(ana).isEmpty());
        test.run("tick");
        assertFalse(ana.m_6084_());
        assertTrue(ana.m_21220_().isEmpty());
        assertFalse(ana.m_150110_().f_35936_);
        assertEquals("[message.daltavia_api.primordial.unworthy]", banners(ana));
        assertTrue(CinematicRespawnCompat.shouldSuppressCinematic());
    }

    @Test
    void secondMealCloneLoginCreativeFlightAndTheLegacyCouscous() {
        TestServer test = new TestServer();
        ServerPlayer bia = test.login("PrimBia");
        bia.setPermissionLevel(2);
        test.run("PrimBia /lobbyflight allow");
        ServerPlayer cid = test.login("PrimCid");
        ServerPlayer dan = test.login("PrimDan");
        dan.m_150110_().f_35936_ = true; // flight from elsewhere, kept after the power
        eat(bia);
        eat(cid);
        cid.setGameMode(GameType.CREATIVE); // switched while the power lasts: keeps creative flight
        eat(dan);
        ServerPlayer fay = test.login("PrimFay");
        eat(fay);
        ServerPlayer backFromTheEnd = test.server.m_6846_().respawn(fay, true); // the exit portal: not a death
        // Dan is away for 50 ticks and logs back in with all eight effects.
        test.run("logout PrimDan", "tick 50", "login PrimDan");
        assertEquals(8, test.player("PrimDan").m_21220_().size());

        // A clone made after death has no effects after 100 ticks. Eating again kills it, with the
        // rejected_again banner.
        ServerPlayer clone = test.server.m_6846_().respawn(bia, false);
        test.run("tick 100");
        assertTrue(clone.m_21220_().isEmpty());
        eat(clone);
        assertFalse(clone.m_6084_());
        assertEquals("[message.daltavia_api.primordial.rejected_again]", banners(clone));

        // Another 5900 ticks brings the time since eating to 6050, past 6000. Cid and Dan die but
        // keep flight, from creative mode and from before the meal, and the copy made at the End
        // exit dies too.
        test.run("tick 5900");
        for (ServerPlayer flyer : List.of(cid, test.player("PrimDan"))) {
            assertFalse(flyer.m_6084_());
            assertTrue(flyer.m_150110_().f_35936_);
        }
        assertFalse(backFromTheEnd.m_6084_());

        // A food item in another namespace, registered here to test the renamed-food path.
        Item couscous = TestServer.register(BuiltInRegistries.f_257033_, "braziliandelight:couscous",
                () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(6).m_38767_())));
        ServerPlayer eve = test.login("PrimEve");
        ItemStack named = new ItemStack(couscous).m_41714_(Component.m_237113_("Daltavia Primordial"));
        // Neither the plain item nor the name alone gives the power. The same name with an
        // enchantment of level 1 gives all eight effects.
        finishUsing(eve, new ItemStack(couscous));
        finishUsing(eve, named.m_41777_());
        assertTrue(eve.m_21220_().isEmpty());
        named.enchant(Enchantments.f_44963_, 1);
        finishUsing(eve, named);
        assertEquals(8, eve.m_21220_().size());
    }

    @Test
    void bossesDropTheirBookAndTheDragonTheAscensionBookOncePerWorld() {
        TestServer test = new TestServer();
        EntityType<?> dragon = TestServer.register(BuiltInRegistries.f_256780_, "bbv:the_ender_dragon",
                () -> new EntityType<>(Zombie::new, MobCategory.MONSTER));
        // The registered dragon type drops book 1 and, on the world's first kill, the ascension
        // book. The wither drops book 2, and a zombie drops nothing.
        assertEquals("[daltavia_api:primordial_book_1, daltavia_api:ascension_book]", killForDrops(test.server, dragon));
        assertEquals("[daltavia_api:primordial_book_2]", killForDrops(test.server, EntityType.WITHER));
        assertEquals("[]", killForDrops(test.server, EntityType.ZOMBIE));
        // A second dragon kill drops only book 1.
        assertEquals("[daltavia_api:primordial_book_1]", killForDrops(test.server, dragon));
        // The dropped book carries lore text in its display tag.
        ItemStack book = drops(test.server.m_129783_()).get(0).m_32055_();
        assertTrue(book.m_41737_("display").m_128437_("Lore", Tag.TAG_STRING).getString(0)
                .contains("\u235c \u14ed\u235c\u00a1\u2237\u235c")); // "o sopro", the glyph alphabet

        Main.execute(test.server, "stop");
        // After a restart from the same directory the ascension book is still withheld, so the
        // record of its drop is saved with the world.
        MinecraftServer restarted = Main.startServer(test.gameDir());
        assertEquals("[daltavia_api:primordial_book_1]", killForDrops(restarted, dragon));
    }

    private static String killForDrops(MinecraftServer server, EntityType<?> type) {
        ServerLevel level = server.m_129783_();
        // Discards item entities left from earlier kills, so only this boss's drops are listed.
        drops(level).forEach(Entity::m_146870_);
        // The cast requires the type to build a living entity.
        LivingEntity boss = (LivingEntity) type.m_20615_(level);
        level.m_7967_(boss);
        boss.m_6074_();
        return drops(level).stream().map(drop -> ForgeRegistries.ITEMS.getKey(drop.m_32055_().m_41720_()).toString())
                .toList().toString();
    }

    private static List<ItemEntity> drops(ServerLevel level) {
        // Collects every item entity in the level.
        return level.allEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
    }

    /**
     * Finishes eating in one call, without the Forge finish event that finishUsing posts.
     */
    private static void eat(ServerPlayer player) {
        ItemStack food = new ItemStack(ModItems.PRIMORDIAL_DALTAVIA.get());
        food.m_41720_().m_5922_(food, player.m_9236_(), player);
    }

    // As LivingEntity.completeUsingItem: the item finishes its use, then Forge posts the Finish event.
    private static void finishUsing(ServerPlayer player, ItemStack stack) {
        // The stack passed to the item may be shrunk by its use, so the copy lets the event carry
        // the item as it was.
        ItemStack used = stack.m_41777_();
        ItemStack result = stack.m_41720_().m_5922_(stack, player.m_9236_(), player);
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, used, 0, result));
    }

    private static String banners(ServerPlayer player) {
        // Lists, as text, the message of each banner shown to the player.
        return MessageBannerAPI.shown(player).stream().map(banner -> banner.message().toString()).toList().toString();
    }

    private static Item item(String path) {
        // Looks up an item of this mod by its path.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("daltavia_api", path));
    }
}
