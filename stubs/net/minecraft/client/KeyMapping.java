// Stand-in for Minecraft 1.20.1's KeyMapping with Forge's key modifier (SRG member names).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private KeyModifier keyModifier = KeyModifier.NONE;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = InputConstants.keyboard(keyCode);
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    // Rebuilds the key -> mappings lookup from all mappings.
    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    // Stand-in: the mappings the lookup holds for a key.
    public static List<KeyMapping> mappingsFor(InputConstants.Key key) {
        return List.copyOf(MAP.getOrDefault(key, List.of()));
    }

    public String m_90860_() { return name; }

    public void setKeyModifierAndCode(KeyModifier keyModifier, InputConstants.Key keyCode) {
        // Changes only these fields, so mappingsFor reports the old key until m_90854_ runs;
        // Forge's version also moves the mapping in the lookup.
        this.key = keyCode;
        this.keyModifier = keyModifier;
    }

    public KeyModifier getKeyModifier() { return keyModifier; }

    public InputConstants.Key getKey() { return key; }
}
