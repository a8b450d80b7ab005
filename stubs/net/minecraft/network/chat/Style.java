// Stand-in for Minecraft 1.20.1's Style (SRG member names; colors are ChatFormatting colors).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, new Boolean[5]);
    /** JSON names of the flags, in Minecraft's order. */
    static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
    private final ChatFormatting color;
    private final Boolean[] flags;

    private Style(ChatFormatting color, Boolean[] flags) {
        this.color = color;
        this.flags = flags;
    }

    public ChatFormatting getColor() { return color; }

    /** Flag by index in FLAGS order (bold, italic, underlined, strikethrough, obfuscated); null = inherit. */
    public Boolean flag(int index) { return flags[index]; }

    public Style withFlag(int index, Boolean value) {
        Boolean[] copy = flags.clone();
        copy[index] = value;
        return new Style(color, copy);
    }

    public boolean isEmpty() { return equals(EMPTY); }

    public Style m_131140_(ChatFormatting format) { return new Style(format != null && format.isColor() ? format : null, flags); }

    public Style m_178524_(Boolean value) { return withFlag(4, value); }

    /** As Minecraft's applyFormat: a format flag, RESET -> EMPTY, else the color. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withFlag(0, true);
            case ITALIC -> withFlag(1, true);
            case UNDERLINE -> withFlag(2, true);
            case STRIKETHROUGH -> withFlag(3, true);
            case OBFUSCATED -> withFlag(4, true);
            case RESET -> EMPTY;
            default -> m_131140_(f);
        };
    }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof Style s && color == s.color && Arrays.equals(flags, s.flags); }

    @Override
    public int hashCode() { return Objects.hash(color, Arrays.hashCode(flags)); }
}
