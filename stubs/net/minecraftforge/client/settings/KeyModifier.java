// Stand-in for Forge's KeyModifier (modifier key of a key mapping).
package net.minecraftforge.client.settings;

public enum KeyModifier { CONTROL, SHIFT, ALT, NONE }
