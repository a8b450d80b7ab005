// Stand-in for Forge's ModList: the mods the stand-ins provide (+ those ModLoader finds).
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.addAll(Set.of("minecraft", "forge", "daltavia_api", "ftbquests", "ftbteams", "origins", "vampirism",
                "werewolves", "corpse", "openpartiesandclaims", "curios", "jei", "souls_message_banners", "rootoffear"));
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Stand-in: marks a mod as present or absent. */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) loaded.add(modId);
        else loaded.remove(modId);
    }
}
