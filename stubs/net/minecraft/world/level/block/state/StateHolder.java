// Stand-in for Minecraft 1.20.1's StateHolder (SRG member names). States of one owner are interned:
// setValue returns the same instance for the same values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, S> siblings;

    @SuppressWarnings("unchecked")
    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> siblings) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.siblings = siblings;
        siblings.put(this.values, (S) this);
    }

    // Creates the sibling state with these values (called once per distinct value set).
    protected abstract S create(Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> siblings);

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) return (S) this;
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        S existing = siblings.get(changed);
        // Sibling states are made here on first request and interned in the shared siblings map;
        // Minecraft builds every combination up front in its StateDefinition and only looks
        // neighbours up.
        return existing != null ? existing : create(changed, siblings);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        return owner + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
