// Stand-in for Souls Message Banners' MessageBannerAPI: records the banners shown to each player.
package net.tablesouls.souls_message_banners.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class MessageBannerAPI {
    private static final Map<UUID, List<Banner>> SHOWN = new HashMap<>();

    private MessageBannerAPI() {
    }

    public record Banner(Component message, ResourceLocation style) {
    }

    public static void send(ServerPlayer player, Component message, ResourceLocation style) {
        SHOWN.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(new Banner(message, style));
    }

    // Stand-in: the banners shown to the player so far, in order.
    public static List<Banner> shown(ServerPlayer player) {
        return List.copyOf(SHOWN.getOrDefault(player.m_20148_(), List.of()));
    }
}
