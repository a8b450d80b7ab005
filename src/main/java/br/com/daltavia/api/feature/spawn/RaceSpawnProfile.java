/*
 * Maps race ids to the structure group and environment used to place that race's spawn. The table
 * is fixed. find looks a race up, and sharedSpawnKey derives the key under which races of one
 * group share a spawn.
 */
package br.com.daltavia.api.feature.spawn;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record RaceSpawnProfile(String structureGroup, Environment environment) {
	/**
	 * Decides how RaceSpawnLocator judges a spot: aquatic needs water at feet and head, surface
	 * and aquatic may also land on top of a piece, and underground stays inside it.
	 */
	public enum Environment {
		SURFACE,
		UNDERGROUND,
		AQUATIC
	}

	/**
	 * Several races share a group; avian, elytrian and birdofparadise all use sky_village and so
	 * share one key through sharedSpawnKey. Map.ofEntries rejects duplicate keys when the class
	 * loads, so each race id appears once.
	 */
	private static final Map<ResourceLocation, RaceSpawnProfile> PROFILES = Map.ofEntries(
			entry("origins:arachnid", "arachnid", Environment.UNDERGROUND),
			entry("origins:avian", "sky_village", Environment.SURFACE),
			entry("origins:blazeborn", "blazeborn", Environment.SURFACE),
			entry("origins:elytrian", "sky_village", Environment.SURFACE),
			entry("origins:enderian", "enderian", Environment.UNDERGROUND),
			entry("origins:feline", "feline_home", Environment.SURFACE),
			entry("origins:human", "human", Environment.SURFACE),
			entry("origins:merling", "aquatic_village", Environment.AQUATIC),
			entry("origins:phantom", "phantom", Environment.SURFACE),
			entry("origins:shulk", "shulk", Environment.SURFACE),
			entry("strictly:adapted_raccoon", "outdoor_camps", Environment.SURFACE),
			entry("strictly:birdofparadise", "sky_village", Environment.SURFACE),
			entry("strictly:buzz", "buzz", Environment.SURFACE),
			entry("strictly:dwarf", "dwarf_underground_village", Environment.UNDERGROUND),
			entry("strictly:high_elf", "high_elf", Environment.SURFACE),
			entry("strictly:knight", "holy_order", Environment.SURFACE),
			entry("strictly:orcs_shaman", "orcs_shaman", Environment.SURFACE),
			entry("strictly:otter", "aquatic_village", Environment.AQUATIC),
			entry("strictly:paladin", "holy_order", Environment.SURFACE),
			entry("strictly:plantaemancer", "plantaemancer", Environment.SURFACE),
			entry("strictly:priest", "priest", Environment.SURFACE),
			entry("strictly:thief", "outdoor_camps", Environment.SURFACE),
			entry("strictly:troll", "troll", Environment.SURFACE),
			entry("strictly:umvuthi", "umvuthi", Environment.SURFACE),
			entry("strictly:wildcat", "feline_home", Environment.SURFACE),
			entry("origins_vamp_compat:hunter", "hunter_outposts", Environment.SURFACE),
			entry("origins_vamp_compat:vampire", "vampire", Environment.SURFACE),
			entry("origins_vamp_compat:werewolf", "werewolf_village", Environment.SURFACE));

	public static Optional<RaceSpawnProfile> find(ResourceLocation raceId) {
		// Races not in the table get an empty result, not a default profile.
		return Optional.ofNullable(PROFILES.get(raceId));
	}

	/**
	 * Storage key shared by all races that use the same structure group.
	 */
	public ResourceLocation sharedSpawnKey() {
		return new ResourceLocation("daltavia_api", structureGroup);
	}

	private static Map.Entry<ResourceLocation, RaceSpawnProfile> entry(String raceId, String structureGroup,
			Environment environment) {
		// Parses the string ids; every race id listed here names its namespace explicitly.
		return Map.entry(new ResourceLocation(raceId), new RaceSpawnProfile(structureGroup, environment));
	}
}
