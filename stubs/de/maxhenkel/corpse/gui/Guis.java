// Stand-in for Corpse's Guis: opens corpse menus on players and records what it opened.
package de.maxhenkel.corpse.gui;

import de.maxhenkel.corpse.entities.CorpseEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class Guis {
    private static final List<Opened> OPENED = new ArrayList<>();
    private static int nextId = 1;

    private Guis() {
    }

    public record Opened(ServerPlayer player, CorpseEntity corpse, boolean editable, boolean history, boolean additional) {
    }

    public static void openCorpseGUI(ServerPlayer player, CorpseEntity corpse) {
        openCorpseGUI(player, corpse, true, false);
    }

    public static void openCorpseGUI(ServerPlayer player, CorpseEntity corpse, boolean editable, boolean history) {
        open(new Opened(player, corpse, editable, history, false));
    }

    public static void openAdditionalItems(ServerPlayer player, CorpseEntity corpse, boolean editable, boolean history) {
        open(new Opened(player, corpse, editable, history, true));
    }

    private static void open(Opened opened) {
        // Sets the open menu directly with ids from a static counter; Minecraft's menu opening
        // also sends the menu to the client.
        opened.player().f_36096_ = new CorpseContainerBase(nextId++, opened.corpse(), opened.editable(), opened.history());
        OPENED.add(opened);
    }

    // Stand-in: every menu opened so far, in order.
    public static List<Opened> opened() { return List.copyOf(OPENED); }
}
