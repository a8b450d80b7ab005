/*
 * Tests what a TestServer does with a player's books after login: handing out the key guide,
 * packing loose books into a sack and topping up starting items. Tests run in declared order
 * because registered items outlive a test: the first runs before any test registers
 * supplementaries:sack, showing the guide is still given without it. Helpers read every inventory
 * slot, pick written books by their title tag and list the items each sack stores in its
 * BlockEntityTag.
 */
package br.com.daltavia.api.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.daltavia.api.TestServer;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StarterBookBagTest {
    /**
     * The guide's title, used to find the handed-out guide; STORY marks a book the rules remove
     * unless the endgame reward was given.
     */
    private static final String GUIDE = "Guia de Teclas do Daltavia";
    private static final String STORY = "Cronicas do Daltavia";

    static class FieldGuideItem extends Item { // a book by its class name
        FieldGuideItem() { super(new Item.Properties()); }
    }

    /**
     * Registers id as an item; ids ending in thing get FieldGuideItem, every other id a plain
     * Item.
     */
    private static Item item(String id) {
        return TestServer.register(BuiltInRegistries.f_257033_, id, () -> id.endsWith("thing")
                ? new FieldGuideItem() : new Item(new Item.Properties()));
    }

    /**
     * A written book whose tag holds only a title.
     */
    private static ItemStack written(String title) {
        ItemStack book = new ItemStack(Items.f_42615_);
        book.m_41784_().m_128359_("title", title);
        return book;
    }

    private static List<ItemStack> stacks(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        // Non-empty stacks from every slot the inventory has, in slot order.
        return IntStream.range(0, inventory.m_6643_()).mapToObj(inventory::m_8020_).filter(s -> !s.m_41619_()).toList();
    }

    private static List<ItemStack> titled(ServerPlayer player, String title) {
        return stacks(player).stream().filter(s -> title.equals(s.m_41784_().m_128461_("title"))).toList();
    }

    private static List<List<Item>> sacks(ServerPlayer player) {
        // For each sack stack, the item of each entry in its BlockEntityTag Items list, in stored
        // order.
        return stacks(player).stream().filter(s -> s.m_41720_() == item("supplementaries:sack")).map(sack -> {
            ListTag stored = sack.m_41737_("BlockEntityTag").m_128437_("Items", Tag.TAG_COMPOUND);
            return IntStream.range(0, stored.size()).mapToObj(i -> ItemStack.m_41712_(stored.m_128728_(i)).m_41720_()).toList();
        }).toList();
    }

    private static long received(ServerPlayer player) {
        // Counts key_guide.received messages, the sign the guide was handed out.
        return TestServer.messages(player).stream().filter("message.daltavia_api.key_guide.received"::equals).count();
    }

    @Test
    @Order(1)
    void withoutTheSackTheGuideIsStillGivenAndALoggedOutPlayerIsDropped() {
        TestServer test = new TestServer();
        ServerPlayer tom = test.login("SbTom");
        tom.m_150109_().m_36054_(new ItemStack(Items.BOOK));
        // Logging out at tick 50 drops the pending handout, so nothing arrives at tick 60 nor in
        // the first 99 ticks after logging in again; it arrives on the 100th.
        test.run("tick 50", "logout SbTom", "tick 60");
        assertEquals(0, received(tom));
        tom = test.login("SbTom");
        test.run("tick 99");
        assertEquals(0, received(tom));
        test.run("tick 1");
        assertEquals(1, received(tom));
        // Without a sack the plain book stays loose.
        assertEquals(1, tom.m_150109_().m_18947_(Items.BOOK));
        assertEquals(1, titled(tom, GUIDE).size());
    }

    @Test
    @Order(2)
    void loginBagsTheBooksTopsUpEssentialsAndGivesTheGuideOnce() {
        // Registering these two ids here makes the sack available to this test and the next.
        Item sackItem = item("supplementaries:sack"), questBook = item("ftbquests:book");
        TestServer test = new TestServer();
        ServerPlayer sia = test.login("SbSia");
        Inventory inventory = sia.m_150109_();
        inventory.m_6836_(0, new ItemStack(questBook));
        inventory.m_6836_(1, new ItemStack(Items.BOOK, 2));
        inventory.m_6836_(2, new ItemStack(Items.BOOK, 2));
        inventory.m_6836_(3, written(STORY));
        inventory.m_6836_(4, new ItemStack(Items.f_42677_, 3));
        test.run("tick 100");

        // One sack holds the quest book and one book stack.
        assertEquals(List.of(List.of(questBook, Items.BOOK)), sacks(sia));
        assertEquals(2, inventory.m_18947_(Items.BOOK)); // the identical second stack stays loose
        // The story book is taken away from a player who has not been rewarded.
        assertEquals(List.of(), titled(sia, STORY));
        assertEquals("item.daltavia_api.starter_book_sack",
                stacks(sia).stream().filter(s -> s.m_41720_() == sackItem).findFirst().get().m_41786_().toString());
        // Four starting items are topped up to 1, 1, 1 and 8, and the stack of 3 in slot 4 rises
        // to 8.
        assertEquals(List.of(1, 1, 1, 8, 8), List.of(Items.f_42420_, Items.f_42423_, Items.f_42422_, Items.f_42580_,
                Items.f_42677_).stream().map(inventory::m_18947_).toList());
        assertEquals(13, titled(sia, GUIDE).get(0).m_41783_().m_128437_("pages", Tag.TAG_STRING).size());
        assertEquals(1, received(sia));

        // A second login brings neither another guide nor another sack; /teclas gives one more
        // guide, which stacks with the first to a count of 2.
        test.run("logout SbSia");
        sia = test.login("SbSia");
        test.run("tick 100");
        assertEquals(0, received(sia));
        assertEquals(1, sacks(sia).size());
        test.run("SbSia /teclas");
        assertEquals(1, received(sia));
        assertEquals(2, titled(sia, GUIDE).get(0).m_41613_());
    }

    @Test
    @Order(3)
    void anEarlierSackIsUnpackedIntoSacksOfNineAndTheRewardKeepsTheStoryBook() {
        TestServer test = new TestServer();
        ServerPlayer ada = test.login("SbAda");
        CompoundTag persisted = new CompoundTag();
        // Marks the endgame story as rewarded in the PlayerPersisted compound, which lets story
        // books be kept.
        persisted.m_128379_("daltavia_api_endgame_story_rewarded", true);
        ada.getPersistentData().m_128365_("PlayerPersisted", persisted);

        // A sack named with the starter sack's translation key, already holding the guide, a story
        // book, Tomo 1 and a bookshelf item.
        ItemStack earlier = new ItemStack(item("supplementaries:sack"));
        earlier.m_41714_(Component.m_237115_("item.daltavia_api.starter_book_sack"));
        ListTag stored = new ListTag();
        for (ItemStack book : List.of(written(GUIDE), written(STORY), written("Tomo 1"),
                new ItemStack(item("examplemod:bookshelf")))) {
            stored.add(book.m_41739_(new CompoundTag()));
        }
        earlier.m_41698_("BlockEntityTag").m_128365_("Items", stored);
        Inventory inventory = ada.m_150109_();
        inventory.m_36054_(earlier);
        inventory.m_36054_(written(STORY));
        for (int tome = 1; tome <= 8; tome++) {
            inventory.m_36054_(written("Tomo " + tome));
        }
        for (String id : List.of("examplemod:fire_tome", "examplemod:thing", "examplemod:bookshelf")) {
            inventory.m_36054_(new ItemStack(item(id)));
        }
        inventory.m_36054_(new ItemStack(Items.ENCHANTED_BOOK));
        inventory.m_36054_(new ItemStack(Items.f_42677_, 20));
        test.run("tick 100");

        List<List<Item>> sacks = sacks(ada);
        // The earlier sack is unpacked and the books are repacked at most nine per sack, here 9
        // and 2.
        assertEquals(List.of(9, 2), sacks.stream().map(List::size).toList());
        assertEquals(2, inventory.m_18947_(item("examplemod:bookshelf"))); // one was kept in the earlier sack
        // Topping up never lowers a larger stack: 20 stays 20.
        assertEquals(20, inventory.m_18947_(Items.f_42677_));
        // Both story books are kept because of the rewarded flag; the guide appears once and no
        // guide message is sent.
        assertEquals(2, titled(ada, STORY).stream().mapToInt(ItemStack::m_41613_).sum());
        assertEquals(1, titled(ada, GUIDE).size());
        assertEquals(0, received(ada));
    }
}
