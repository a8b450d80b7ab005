// Stand-in for Forge's ItemAttributeModifierEvent; a Map of collections stands in for Guava's Multimap.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    private final Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType,
                                      Map<Attribute, ? extends Collection<AttributeModifier>> modifiers) {
        this.stack = stack;
        this.slotType = slotType;
        modifiers.forEach((attribute, list) -> this.modifiers.put(attribute, new ArrayList<>(list)));
    }

    /** Read-only view of the current modifiers; get(attribute) is never null (Multimap-like). */
    public Map<Attribute, Collection<AttributeModifier>> getModifiers() {
        Map<Attribute, Collection<AttributeModifier>> view = new LinkedHashMap<>() {
            @Override
            public Collection<AttributeModifier> get(Object key) {
                Collection<AttributeModifier> values = super.get(key);
                return values == null ? List.of() : values;
            }
        };
        modifiers.forEach((attribute, list) -> {
            if (!list.isEmpty()) view.put(attribute, Collections.unmodifiableList(list));
        });
        // The keys are fixed when this is called, so an attribute whose list empties later stays
        // listed; the game's getModifiers returns a live unmodifiable Multimap view.
        return Collections.unmodifiableMap(view);
    }

    public boolean removeModifier(Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> list = modifiers.get(attribute);
        return list != null && list.remove(modifier);
    }

    public EquipmentSlot getSlotType() { return slotType; }

    public ItemStack getItemStack() { return stack; }
}
