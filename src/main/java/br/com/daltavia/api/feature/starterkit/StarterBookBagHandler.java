/*
 * Moves a player's loose starter books into marked sack items once per inventory version, and
 * makes sure each player holds the key-guide book once per guide version; a `/teclas` command
 * hands out extra copies of the guide. Login queues a player in PENDING_PLAYERS with a countdown
 * when either stored version is below its constant. Each server tick decrements the countdowns,
 * and at zero bundleStarterBooks runs for players still online. Logout drops the queue entry. Both
 * version numbers sit in the compound under Player.PERSISTED_NBT_TAG, so raising INVENTORY_VERSION
 * or KEY_GUIDE_VERSION makes the matching step run again for every player on their next login.
 */
package br.com.daltavia.api.feature.starterkit;

import br.com.daltavia.api.DaltaviaApi;
import br.com.daltavia.api.feature.questendgame.EndgameStoryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BookItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.WritableBookItem;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class StarterBookBagHandler {
    /**
     * Written after every bagging pass, but the login and tick gates read only the two version
     * keys below.
     */
    private static final String PROCESSED_KEY = "daltavia_api_starter_books_bagged";
    private static final String INVENTORY_VERSION_KEY = "daltavia_api_starter_inventory_version";
    private static final String KEY_GUIDE_VERSION_KEY = "daltavia_api_key_guide_version";
    private static final int INVENTORY_VERSION = 2;
    private static final int KEY_GUIDE_VERSION = 2;
    private static final ResourceLocation SACK_ID = new ResourceLocation("supplementaries", "sack");
    /**
     * At the standard 20 server ticks per second, 100 ticks is about five seconds after login.
     */
    private static final int COLLECTION_DELAY_TICKS = 100;
    /**
     * Books are grouped into sacks of at most this many, so 20 books become sacks holding 9, 9 and
     * 2.
     */
    private static final int SACK_SLOTS = 9;

    /**
     * Player id mapped to remaining ticks. put overwrites an existing entry, so a player appears
     * at most once and logging in again restarts the countdown at 100.
     */
    private static final Map<UUID, Integer> PENDING_PLAYERS = new HashMap<>();

    private StarterBookBagHandler() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are queued, and only when at least one of the two steps is
        // behind its version.
        if (event.getEntity() instanceof ServerPlayer player
                && (getInventoryVersion(player) < INVENTORY_VERSION
                || getKeyGuideVersion(player) < KEY_GUIDE_VERSION)) {
            PENDING_PLAYERS.put(player.m_20148_(), COLLECTION_DELAY_TICKS);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The command needs permission level 0 via m_6761_(0) and gives the guide to the player
        // from m_81375_. The executes lambda returns 1 once giveKeyGuide is done. giveKeyGuide
        // also records KEY_GUIDE_VERSION, so a player who used the command is not given another
        // guide at login.
        event.getDispatcher().register(Commands.m_82127_("teclas")
                .requires(source -> source.m_6761_(0))
                .executes(context -> {
                    giveKeyGuide(context.getSource().m_81375_());
                    return 1;
                }));
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry here means a player who leaves before the countdown ends is handled
        // after the next login instead.
        PENDING_PLAYERS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The END-phase filter makes the countdown advance once per tick rather than once per
        // phase.
        if (event.phase != TickEvent.Phase.END || PENDING_PLAYERS.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        List<UUID> ready = new ArrayList<>();
        // Ids that reach zero are collected into a separate list and removed after replaceAll.
        // Removing them from the HashMap inside the replaceAll callback could break its iteration.
        PENDING_PLAYERS.replaceAll((playerId, remainingTicks) -> {
            int remaining = remainingTicks - 1;
            if (remaining <= 0) {
                ready.add(playerId);
            }
            return remaining;
        });

        for (UUID playerId : ready) {
            PENDING_PLAYERS.remove(playerId);
            // The entry is already removed, so a player that m_11259_ can no longer find (null) is
            // skipped and not retried.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                bundleStarterBooks(player);
            }
        }
    }

    private static void bundleStarterBooks(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        if (getInventoryVersion(player) < INVENTORY_VERSION) {
            Item sackItem = ForgeRegistries.ITEMS.getValue(SACK_ID);
            // A lookup that returns null, or the item registered as minecraft:air, counts as a
            // missing sack. The inventory version is still recorded below, so this step is not
            // retried on later logins.
            if (sackItem == null || sackItem == BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "air"))) {
                DaltaviaApi.LOGGER.error("Não foi possível encontrar o item {}", SACK_ID);
            } else {
                // Collecting first empties the book slots before the essentials and the new sacks
                // are inserted, so those items can use the freed space.
                List<ItemStack> books = collectStarterBooks(player, inventory);
                ensureStarterEssentials(inventory);
                for (int start = 0; start < books.size(); start += SACK_SLOTS) {
                    int end = Math.min(start + SACK_SLOTS, books.size());
                    ItemStack sack = createBookSack(sackItem, books.subList(start, end));
                    // When m_36054_ returns false, the sack goes to m_36176_ so it is not lost.
                    if (!inventory.m_36054_(sack)) {
                        player.m_36176_(sack, false);
                    }
                }
                if (!books.isEmpty()) {
                    DaltaviaApi.LOGGER.info("Guardou {} guias iniciais únicos em saco(s) para {}", books.size(), player.m_36316_().getName());
                }
            }

            getPersistedData(player).m_128405_(INVENTORY_VERSION_KEY, INVENTORY_VERSION);
            markProcessed(player);
        }

        // The key-guide step runs on its own, so it also happens when the inventory step was
        // already up to date.
        if (getKeyGuideVersion(player) < KEY_GUIDE_VERSION) {
            // An existing guide only records the version, which avoids handing out a duplicate.
            if (hasKeyGuide(inventory)) {
                getPersistedData(player).m_128405_(KEY_GUIDE_VERSION_KEY, KEY_GUIDE_VERSION);
            } else {
                giveKeyGuide(player);
            }
        }

        inventory.m_6596_();
    }

    /**
     * Scans every slot. Old starter sacks are emptied and their slots cleared, and each distinct
     * book is removed from its slot and returned for rebagging. Key guides stay where they are.
     * Items that come out of old sacks and must not be bagged are put back into the inventory
     * after the scan.
     */
    private static List<ItemStack> collectStarterBooks(ServerPlayer player, Inventory inventory) {
        List<ItemStack> books = new ArrayList<>();
        List<ItemStack> extractedSpecialBooks = new ArrayList<>();

        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            // Old sacks are unpacked and their books regrouped, so a version bump repacks books
            // that were bagged earlier.
            if (isStarterBookSack(stack)) {
                unpackStarterSack(player, stack, books, extractedSpecialBooks);
                inventory.m_6836_(slot, ItemStack.f_41583_);
            } else if (isBook(stack) && !isKeyGuide(stack)) {
                // Story books stay only if EndgameStoryHandler.hasEarned is true. Otherwise the
                // slot is cleared and the book is not kept anywhere.
                if (isStoryBook(stack)) {
                    if (!EndgameStoryHandler.hasEarned(player)) {
                        inventory.m_6836_(slot, ItemStack.f_41583_);
                    }
                } else if (addUnique(books, stack)) {
                    inventory.m_6836_(slot, ItemStack.f_41583_);
                }
            }
        }

        extractedSpecialBooks.forEach(book -> {
            if (!inventory.m_36054_(book)) {
                player.m_36176_(book, false);
            }
        });

        return books;
    }

    /**
     * Reads the BlockEntityTag "Items" list. A sack without that tag adds nothing, yet its slot is
     * still cleared by the caller.
     */
    private static void unpackStarterSack(ServerPlayer player, ItemStack sack, List<ItemStack> books, List<ItemStack> extractedSpecialBooks) {
        CompoundTag blockEntityTag = sack.m_41737_("BlockEntityTag");
        if (blockEntityTag == null) {
            return;
        }

        ListTag storedItems = blockEntityTag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int index = 0; index < storedItems.size(); index++) {
            ItemStack stored = ItemStack.m_41712_(storedItems.m_128728_(index));
            if (stored.m_41619_()) {
                continue;
            }

            // Key guides and earned story books found in a sack go back to the inventory, one copy
            // of each.
            if (isKeyGuide(stored)) {
                addUnique(extractedSpecialBooks, stored);
            } else if (isStoryBook(stored)) {
                if (EndgameStoryHandler.hasEarned(player)) {
                    addUnique(extractedSpecialBooks, stored);
                }
            } else if (!isBook(stored) || !addUnique(books, stored)) {
                extractedSpecialBooks.add(stored);
            }
        }
    }

    /**
     * Tops up five item types to minimum counts. Extra copies the player already holds are never
     * removed.
     */
    private static void ensureStarterEssentials(Inventory inventory) {
        ensureItemCount(inventory, Items.f_42420_, 1);
        ensureItemCount(inventory, Items.f_42423_, 1);
        ensureItemCount(inventory, Items.f_42422_, 1);
        ensureItemCount(inventory, Items.f_42580_, 8);
        ensureItemCount(inventory, Items.f_42677_, 8);
    }

    private static void ensureItemCount(Inventory inventory, Item item, int requiredCount) {
        // With 3 present and 8 required, missing is 5 and a stack of 5 is inserted. With 10
        // present, missing is negative and nothing is added. The m_36054_ result is not checked
        // here.
        int missing = requiredCount - inventory.m_18947_(item);
        if (missing > 0) {
            inventory.m_36054_(new ItemStack(item, missing));
        }
    }

    /**
     * Matches are found with m_150942_. The list receives the m_41777_ result, not the candidate
     * itself, and the return value tells the caller whether it should clear the source slot.
     */
    private static boolean addUnique(List<ItemStack> stacks, ItemStack candidate) {
        boolean duplicate = stacks.stream().anyMatch(existing -> ItemStack.m_150942_(existing, candidate));
        if (!duplicate) {
            stacks.add(candidate.m_41777_());
        }
        return !duplicate;
    }

    /**
     * The version is recorded and the translated message sent whether the guide went into the
     * inventory or through m_36176_.
     */
    private static void giveKeyGuide(ServerPlayer player) {
        ItemStack guide = createKeyGuide();

        if (!player.m_150109_().m_36054_(guide)) {
            player.m_36176_(guide, false);
        }

        getPersistedData(player).m_128405_(KEY_GUIDE_VERSION_KEY, KEY_GUIDE_VERSION);
        player.m_213846_(Component.m_237115_("message.daltavia_api.key_guide.received"));
    }

    /**
     * The title must stay equal to the string checked in isKeyGuide. Otherwise new guides would
     * not be recognised, would be bagged like other books, and would be handed out again on every
     * version check.
     */
    private static ItemStack createKeyGuide() {
        ItemStack guide = new ItemStack(Items.f_42615_);
        CompoundTag tag = guide.m_41784_();
        tag.m_128359_("title", "Guia de Teclas do Daltavia");
        tag.m_128359_("author", "Equipe Daltavia");
        tag.m_128379_("resolved", true);

        ListTag pages = new ListTag();
        addPage(pages, "§6§lGuia de Teclas\n§0\nEste livro resume os controles definidos pelo modpack.\n\nUse §l/teclas§r para receber outra cópia.");
        addPage(pages, "§6Básico§0\nCorrer: Ctrl esquerdo\nSoltar item: Q\nInventário: E\nMão secundária: F\nAgachar: Shift\nPular: Espaço");
        addPage(pages, "§6Menus§0\nMissões: J\nÁrvore de habilidades: K\nPMMO: P\nCurios: I\nMochila: B\nTerminal: Ctrl+B\nHistórico de morte: U");
        addPage(pages, "§6Mapas e raça§0\nMapa mundial: M\nNovo waypoint: N\nPoder primário: G\nPoder secundário: H\nVer origem: O\n\nSincronizar: §l/arvore sync§r ou §l/arvores sync§r");
        addPage(pages, "§6Voz e câmera§0\nFalar: Caps Lock\nMenu de voz: Barra invertida\nSilenciar microfone: Ctrl+M\nEmotes: F7\nTrocar ombro: Alt+U\nOlhar livre: F6");
        addPage(pages, "§6Combate e magia§0\nEsquiva: Z\nRoda de magias: R\nConjurar: V\nModificador mágico: Alt esquerdo\nCataclysm: Ctrl+X/C/Y/V");
        addPage(pages, "§6Saint's Dragons§0\nInterface: F4\nSubir: Espaço\nDescer: Alt esquerdo\nAcelerar: Ctrl esquerdo\nPoderes: Ctrl+R/H/G\nCorpo a corpo: Alt+X");
        addPage(pages, "§6Outros dragões§0\nHiccup: Shift+R/X/G/K\nDragons of Berk: Alt+R/X/G/C/M\nBook of Dragons: Shift+C\n\nSubir usa Espaço; descer usa Ctrl esquerdo.");
        addPage(pages, "§6Vampiro e lobisomem§0\nVampiro: Alt+R/V/P/N/C\nSalto de lobisomem: Alt+L\nMordida: Alt+B\nAether acessórios: Alt+I\nInvisibilidade: Shift+V");
        addPage(pages, "§6Mais habilidades§0\nArma mestra: Alt+W\nFaunify: Alt+F\nSaci: Shift+B\nDeeper Darker: Alt+D/S\nAljava: Alt+Q\nFumar: Alt+T");
        addPage(pages, "§6Equipamentos§0\nTinkers elmo: Ctrl+Z\nTinkers calças: Alt+J\nLista de waypoints: Ctrl+N\nAs teclas de equipamentos só agem quando o item compatível está em uso.");
        addPage(pages, "§6Gráficos e parkour§0\nShaders: F8\nMenu de shaders: F9\nParkour: Ctrl para correr, C para rastejar e Z para esquivar/amortecer queda.");
        addPage(pages, "§6Observações§0\nTeclas de receitas só agem dentro das telas. Controles de montaria só agem montado. Atribuições raras e conflitantes foram desativadas.");
        tag.m_128365_("pages", pages);

        return guide;
    }

    /**
     * Each page is stored as the JSON text of a literal Component, so the § formatting codes
     * inside the strings are kept as written.
     */
    private static void addPage(ListTag pages, String text) {
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(text))));
    }

    /**
     * Stored entries get Slot bytes 0 to n-1, with n at most SACK_SLOTS. The
     * DaltaviaStarterBookSack flag is what isStarterBookSack checks first when sacks are found
     * later.
     */
    private static ItemStack createBookSack(Item sackItem, List<ItemStack> books) {
        ItemStack sack = new ItemStack(sackItem);
        sack.m_41714_(Component.m_237115_("item.daltavia_api.starter_book_sack"));
        sack.m_41784_().m_128379_("DaltaviaStarterBookSack", true);

        ListTag storedItems = new ListTag();
        for (int slot = 0; slot < books.size(); slot++) {
            CompoundTag storedStack = new CompoundTag();
            storedStack.m_128344_("Slot", (byte) slot);
            books.get(slot).m_41739_(storedStack);
            storedItems.add(storedStack);
        }

        CompoundTag blockEntityTag = new CompoundTag();
        blockEntityTag.m_128365_("Items", storedItems);
        sack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
        return sack;
    }

    private static boolean isStarterBookSack(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (!SACK_ID.equals(id) || !stack.m_41782_()) {
            return false;
        }

        if (stack.m_41783_().m_128471_("DaltaviaStarterBookSack")) {
            return true;
        }

        // Fallback for sacks without the flag: the display Name text only has to contain the
        // translation key used as the custom name.
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128461_("Name").contains("item.daltavia_api.starter_book_sack");
    }

    /**
     * A guide is identified by its item and exact title alone, so any player-written book with the
     * same title also counts as a guide.
     */
    private static boolean isKeyGuide(ItemStack stack) {
        return stack.m_41720_() == Items.f_42615_
                && "Guia de Teclas do Daltavia".equals(stack.m_41784_().m_128461_("title"));
    }

    /**
     * Story books are recognised by title alone. Whether one is kept is decided by
     * EndgameStoryHandler.hasEarned in the callers.
     */
    private static boolean isStoryBook(ItemStack stack) {
        return stack.m_41720_() == Items.f_42615_
                && "Cronicas do Daltavia".equals(stack.m_41784_().m_128461_("title"));
    }

    /**
     * Stops at the first match, so it only answers whether at least one guide exists anywhere in
     * the inventory.
     */
    private static boolean hasKeyGuide(Inventory inventory) {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (isKeyGuide(inventory.m_8020_(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Known book classes and the item tag match first. Then the registry path and the class simple
     * name are tested as lowercase substrings: a path like spell_tome matches "tome", and a class
     * name containing "Guide" matches "guide". Items with no registry key are never treated as
     * books.
     */
    private static boolean isBook(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof BookItem || item instanceof WritableBookItem || item instanceof WrittenBookItem
                || item instanceof EnchantedBookItem || stack.m_204117_(ItemTags.f_244646_)) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }

        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String className = item.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return id.equals(new ResourceLocation("ftbquests", "book"))
                || path.equals("book") || path.endsWith("_book") || path.startsWith("book_")
                || path.contains("guidebook") || path.contains("guide_book")
                || path.contains("manual") || path.contains("lexicon") || path.contains("tome")
                || path.contains("codex") || path.contains("journal") || path.contains("compendium")
                || className.contains("book") || className.contains("manual")
                || className.contains("guide") || className.contains("lexicon");
    }

    private static boolean isProcessed(ServerPlayer player) {
        return getPersistedData(player).m_128471_(PROCESSED_KEY);
    }

    private static void markProcessed(ServerPlayer player) {
        getPersistedData(player).m_128379_(PROCESSED_KEY, true);
    }

    /**
     * Reads the stored guide version as an int from the persisted sub-compound.
     */
    private static int getKeyGuideVersion(ServerPlayer player) {
        return getPersistedData(player).m_128451_(KEY_GUIDE_VERSION_KEY);
    }

    private static int getInventoryVersion(ServerPlayer player) {
        return getPersistedData(player).m_128451_(INVENTORY_VERSION_KEY);
    }

    /**
     * Creates the sub-compound when it is absent or has another tag type, then returns the stored
     * instance, so values written through the result stay in the player's persistent data.
     */
    private static CompoundTag getPersistedData(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        if (!persistentData.m_128425_(Player.PERSISTED_NBT_TAG, Tag.TAG_COMPOUND)) {
            persistentData.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        return persistentData.m_128469_(Player.PERSISTED_NBT_TAG);
    }
}
