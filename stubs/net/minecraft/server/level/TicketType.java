// Stand-in for Minecraft 1.20.1's TicketType (SRG member names).
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    // create: never-expiring ticket type
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    // Stand-in
    public Comparator<T> comparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return name;
    }
}
