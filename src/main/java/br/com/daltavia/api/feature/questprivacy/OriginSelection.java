/*
 * Reads which origin a player holds on the race or class layer and turns its id into a
 * tag-friendly string. Each Track pairs a tag word with the layer it reads.
 */
package br.com.daltavia.api.feature.questprivacy;

import io.github.edwinmindcraft.origins.api.capabilities.IOriginContainer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class OriginSelection {
    public enum Track {
        RACE("race", new ResourceLocation("origins", "origin")),
        CLASS("class", new ResourceLocation("origins-classes", "class"));

        private final String tagName;
        private final ResourceLocation layer;

        Track(final String tagName, final ResourceLocation layer) {
            this.tagName = tagName;
            this.layer = layer;
        }

        public String tagPrefix() {
            return "daltavia_" + this.tagName + "_";
        }
    }

    private OriginSelection() {
    }

    /**
     * Empty when the player has no origin container or no origin on the track's layer; otherwise
     * the first matching entry's value is sanitized.
     */
    public static Optional<String> currentTag(final Player player, final Track track) {
        return IOriginContainer.get(player).resolve().flatMap(container -> container.getOrigins()
                .entrySet().stream()
                .filter(entry -> track.layer.equals(entry.getKey().m_135782_()))
                .map(entry -> sanitize(entry.getValue().m_135782_()))
                .findFirst());
    }

    /**
     * Both ':' and '-' become '_', so origins:human becomes origins_human.
     */
    private static String sanitize(final ResourceLocation id) {
        return id.toString().replace(':', '_').replace('-', '_');
    }
}
