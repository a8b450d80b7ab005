// Stand-in for Minecraft 1.20.1's client Options: the key mappings and save() (SRG member names).
package net.minecraft.client;

import java.util.Arrays;

public class Options {
    public KeyMapping[] f_92059_ = {
            new KeyMapping("key.forward", 87, "key.categories.movement"),
            new KeyMapping("key.jump", 32, "key.categories.movement"),
            new KeyMapping("key.sprint", 341, "key.categories.movement"),
            new KeyMapping("key.inventory", 69, "key.categories.inventory"),
            new KeyMapping("key.drop", 81, "key.categories.inventory"),
            new KeyMapping("key.chat", 84, "key.categories.multiplayer")};
    private int saves;

    // Stand-in: adds a (mod) key mapping, as Forge's key mapping registration does.
    public void addKeyMapping(KeyMapping mapping) {
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = mapping;
    }

    // Saves the options (recorded: no options.txt here).
    public void m_92169_() { saves++; }

    // Stand-in: how many times the options were saved.
    public int saves() { return saves; }
}
