// Stand-in for Minecraft 1.20.1's StateDefinition: the properties of a block's states, by name.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(O owner, Collection<Property<?>> properties) {
        properties.forEach(p -> this.properties.put(p.getName(), p));
    }

    public Collection<Property<?>> getProperties() { return properties.values(); }

    @Nullable
    public Property<?> getProperty(String name) { return properties.get(name); }
}
