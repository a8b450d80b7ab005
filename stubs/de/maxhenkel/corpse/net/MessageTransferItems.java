// Stand-in for Corpse's MessageTransferItems: the client's request to move a corpse's items to the player.
package de.maxhenkel.corpse.net;

import de.maxhenkel.corpse.gui.CorpseContainerBase;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MessageTransferItems {
    public void executeServerSide(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null && player.f_36096_ instanceof CorpseContainerBase menu) {
            menu.transferItems();
        }
    }
}
