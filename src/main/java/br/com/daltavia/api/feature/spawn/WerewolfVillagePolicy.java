package br.com.daltavia.api.feature.spawn;

import net.minecraft.resources.ResourceLocation;

/** Decides whether a village totem counts as captured by the Werewolf faction. */
public final class WerewolfVillagePolicy {
	public static final ResourceLocation FACTION = new ResourceLocation("werewolves", "werewolf");

	private WerewolfVillagePolicy() {
	}

	public static boolean isCaptured(ResourceLocation controllingFaction, ResourceLocation capturingFaction) {
		// The totem counts as captured only when the Werewolf faction controls it and no other
		// faction is currently capturing it.
		return FACTION.equals(controllingFaction) && capturingFaction == null;
	}
}
