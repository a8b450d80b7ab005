// Stand-in for Vampirism's faction registry (the vampire, hunter and werewolf factions are registered).
package de.teamlapen.vampirism.entity.factions;

import de.teamlapen.vampirism.api.entity.factions.IFaction;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class FactionRegistry {
    private final Map<ResourceLocation, IFaction<?>> factions = new LinkedHashMap<>();

    public FactionRegistry() {
        register(new ResourceLocation("vampirism", "vampire"));
        register(new ResourceLocation("vampirism", "hunter"));
        register(new ResourceLocation("werewolves", "werewolf"));
    }

    public IFaction<?> getFactionByID(ResourceLocation id) { return factions.get(id); }

    // Stand-in: registers a faction under the id (or returns the one already registered).
    public IFaction<?> register(ResourceLocation id) { return factions.computeIfAbsent(id, Faction::new); }

    private record Faction(ResourceLocation id) implements IFaction<Object> {
        @Override
        public ResourceLocation getID() { return id; }
    }
}
