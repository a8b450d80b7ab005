// Stand-in for Minecraft 1.20.1's ItemStack (SRG member names, Forge behaviour).
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.canBeDepleted()) m_41721_(m_41773_());
    }

    /**
     * Unlike Forge's ItemStack, this neither reads capability data nor calls the item's
     * verifyTagAfterLoad.
     */
    private ItemStack(CompoundTag nbt) {
        this.item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(nbt.m_128461_("id")));
        this.count = nbt.m_128451_("Count");
        if (nbt.m_128425_("tag", Tag.TAG_COMPOUND)) tag = nbt.m_128469_("tag");
        if (item != null && item.canBeDepleted()) m_41721_(m_41773_());
    }

    public static ItemStack m_41712_(CompoundTag nbt) {
        try {
            return new ItemStack(nbt);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /**
     * Forge also writes capability data under ForgeCaps; this writes only id, Count and tag.
     */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.AIR || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public boolean m_150930_(Item item) { return m_41720_() == item; }
    public boolean m_204117_(TagKey<Item> tagKey) { return BuiltInRegistries.f_257033_.isInTag(tagKey, m_41720_()); }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /**
     * Unlike Minecraft, the item's verifyTagAfterLoad is not called on the new tag.
     */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
        if (m_41720_().canBeDepleted()) m_41721_(m_41773_());
    }

    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        m_41784_().m_128365_(key, element);
        return element;
    }

    public void removeTagKey(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }

    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public int m_41776_() { return m_41720_().getMaxDamage(); }

    public boolean m_41763_() {
        return !m_41619_() && item.canBeDepleted() && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", Tag.TAG_STRING)) {
            try {
                Component name = Component.Serializer.fromJson(display.m_128461_("Name"));
                if (name != null) return name;
            } catch (Exception ignored) {
                // invalid JSON falls through to removing the name
            }
            display.m_128473_("Name");
        }
        return m_41720_().getName(this);
    }

    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = m_41698_("display");
        if (name != null) {
            display.m_128359_("Name", Component.Serializer.m_130703_(name));
        } else {
            display.m_128473_("Name");
        }
        return this;
    }

    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128425_("Name", Tag.TAG_STRING);
    }

    public ListTag getEnchantmentTags() { return tag != null ? tag.m_128437_("Enchantments", Tag.TAG_COMPOUND) : new ListTag(); }

    public boolean isEnchanted() {
        return tag != null && tag.m_128425_("Enchantments", Tag.TAG_LIST) && !tag.m_128437_("Enchantments", Tag.TAG_COMPOUND).isEmpty();
    }

    public void enchant(Enchantment enchantment, int level) {
        ListTag list = getEnchantmentTags();
        list.add(EnchantmentHelper.storeEnchantment(EnchantmentHelper.getEnchantmentId(enchantment), level));
        m_41784_().m_128365_("Enchantments", list);
    }

    public boolean isFoil() { return m_41720_().m_5812_(this); }
    public Rarity getRarity() { return m_41720_().getRarity(this); }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
