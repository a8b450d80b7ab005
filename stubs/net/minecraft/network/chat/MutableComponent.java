// Stand-in for Minecraft 1.20.1's MutableComponent (SRG member names): a literal or translatable text with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, key, args); }

    /** Literal text, or null for a translatable. */
    public String literalText() { return text; }

    /** Translation key, or null for a literal. */
    public String translationKey() { return key; }

    public Object[] args() { return args; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(literal(literal)); }

    public MutableComponent m_130938_(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    public MutableComponent m_130940_(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public String getString() {
        // Nothing is translated, so the getString of Component.m_237110_("command.failed") is
        // "command.failed", where a Minecraft server gives the English message.
        StringBuilder sb = new StringBuilder(key != null ? key : text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }

    /** "key arg1 arg2 ..." for a translatable, the text for a literal; siblings follow. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(key != null ? key : text);
        if (key != null) for (Object arg : args) sb.append(' ').append(arg);
        for (Component c : siblings) sb.append(c);
        return sb.toString();
    }
}
