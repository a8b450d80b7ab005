/*
 * Drives a one-time primordial power. Eating the item, or a specially named and enchanted legacy
 * food, stores flags in the player's persisted data, grants a timed set of effects plus flight,
 * and cancels incoming attacks and damage while the power is active. A player tick counts the
 * timer down and reapplies effects every 100 ticks; at zero it strips the power and kills the
 * player, and eating again after a first use also kills. All state lives in the PlayerPersisted
 * compound, which onClone carries to the new player entity. Separately, listed boss kills drop
 * numbered lore books, and the first dragon kill per world adds the ascension book.
 */
package br.com.daltavia.api.feature.primordial;

import br.com.daltavia.api.network.ModNetworking;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.tablesouls.souls_message_banners.api.MessageBannerAPI;

public final class PrimordialDaltaviaHandler {

    /**
     * Five minutes at 20 ticks per second gives 6000 ticks.
     */
    private static final int POWER_DURATION_TICKS = 20 * 60 * 5;
    private static final ResourceLocation BANNER_STYLE = new ResourceLocation("souls_message_banners", "daltavia");
    private static final ResourceLocation LEGACY_DALTAVIA = new ResourceLocation("braziliandelight", "couscous");
    private static final ResourceLocation END_DRAGON = new ResourceLocation("bbv", "the_ender_dragon");

    /**
     * Keys inside the compound returned by data(). CONSUMED is never cleared here, so every later
     * consume takes the punishment branch.
     */
    private static final String CONSUMED = "DaltaviaPrimordialConsumed";
    private static final String ACTIVE = "DaltaviaPrimordialPowerActive";
    private static final String TICKS = "DaltaviaPrimordialPowerTicks";
    /**
     * FORCED_DEATH is true only around forceKill's kill call. HAD_FLIGHT records the flight
     * ability field at consume time, so removePower does not revoke flight the player already had.
     */
    private static final String FORCED_DEATH = "DaltaviaPrimordialForcedDeath";
    private static final String HAD_FLIGHT = "DaltaviaPrimordialHadFlight";

    /**
     * Maps an entity type id to a book number. Each number from 1 to 22 appears once, matching the
     * indices of BOOK_TEXTS and the registered books.
     */
    private static final Map<ResourceLocation, Integer> BOSS_BOOKS = Map.ofEntries(
            Map.entry(END_DRAGON, 1),
            Map.entry(new ResourceLocation("minecraft", "wither"), 2),

            Map.entry(new ResourceLocation("cataclysm", "ancient_remnant"), 3),
            Map.entry(new ResourceLocation("cataclysm", "ignis"), 4),
            Map.entry(new ResourceLocation("cataclysm", "netherite_monstrosity"), 5),
            Map.entry(new ResourceLocation("cataclysm", "the_harbinger"), 6),
            Map.entry(new ResourceLocation("cataclysm", "the_leviathan"), 7),
            Map.entry(new ResourceLocation("cataclysm", "ender_guardian"), 8),

            Map.entry(new ResourceLocation("aether", "sun_spirit"), 9),
            Map.entry(new ResourceLocation("aether", "valkyrie_queen"), 10),

            Map.entry(new ResourceLocation("fossil", "anu_boss"), 11),

            Map.entry(new ResourceLocation("mowziesmobs", "frostmaw"), 12),
            Map.entry(new ResourceLocation("mowziesmobs", "naga"), 13),
            Map.entry(new ResourceLocation("mowziesmobs", "ferrous_wroughtnaut"), 14),

            Map.entry(new ResourceLocation("aquamirae", "maze_mother"), 15),
            Map.entry(new ResourceLocation("born_in_chaos_v1", "lord_pumpkinhead"), 16),

            Map.entry(new ResourceLocation("block_factorys_bosses", "kraken"), 17),
            Map.entry(new ResourceLocation("block_factorys_bosses", "infernal_dragon"), 18),
            Map.entry(new ResourceLocation("block_factorys_bosses", "sandworm"), 19),
            Map.entry(new ResourceLocation("block_factorys_bosses", "yeti"), 20),

            Map.entry(new ResourceLocation("alexscaves", "tremorzilla"), 21),
            Map.entry(new ResourceLocation("alexscaves", "notor"), 22)
    );

    private static final List<String> BOOK_TEXTS = List.of(
            "o sopro primordial despedacou o ceu",
            "tres cabecas um desejo",
            "a areia guarda o esquecido",
            "a forja chora em brasa",
            "a carne esqueceu sua forma",
            "o arauto nao sente medo",
            "as ondas escondem a fome",
            "o guardiao do fim desperta",
            "o sol queimou os antigos",
            "a rainha dos ceus chora",
            "o tempo nao perdoa reis",
            "a montanha viva congela",
            "a serpente guarda a escala",
            "o ferreiro de ferro canta",
            "o labirinto devora passos",
            "a colheita amaldicoada chama",
            "o kraken e o abismo sao um",
            "o dragao infernal ruge",
            "a areia se move sozinha",
            "o gigante de gelo sonha",
            "a radiacao criou um deus",
            "a escuridao comeu a luz"
    );

    /**
     * Holds the same eight effects applyPower grants. removePower iterates this list, so the two
     * must stay in step.
     */
    private static final List<MobEffect> POWER_EFFECTS = List.of(
            MobEffects.f_19600_,
            MobEffects.f_19606_,
            MobEffects.f_19596_,
            MobEffects.f_19605_,
            MobEffects.f_19607_,
            MobEffects.f_19608_,
            MobEffects.f_19611_,
            MobEffects.f_19603_
    );

    private PrimordialDaltaviaHandler() {
    }

    /**
     * A repeat use removes any active power, shows the rejection banner and kills the player. A
     * first use marks the player consumed and active, starts the 6000-tick timer, applies the
     * power and sends a chat message.
     */
    public static void consume(ServerPlayer player) {
        CompoundTag data = data(player);
        if (data.m_128471_(CONSUMED)) {
            removePower(player);
            MessageBannerAPI.send(
                    player,
                    Component.m_237115_("message.daltavia_api.primordial.rejected_again")
                            .m_130938_(style -> style.m_178524_(true).m_131140_(ChatFormatting.DARK_RED)),
                    BANNER_STYLE
            );
            forceKill(player);
            return;
        }

        data.m_128379_(CONSUMED, true);
        data.m_128379_(ACTIVE, true);
        data.m_128405_(TICKS, POWER_DURATION_TICKS);
        // Must be read before applyPower sets the flight field to true; otherwise HAD_FLIGHT would
        // always store true.
        data.m_128379_(HAD_FLIGHT, player.m_150110_().f_35936_);
        applyPower(player);
        player.m_5661_(Component.m_237115_("message.daltavia_api.primordial.awakened").m_130940_(ChatFormatting.GOLD), false);
    }

    public static boolean isForcedDeath(ServerPlayer player) {
        return data(player).m_128471_(FORCED_DEATH);
    }

    public static boolean hasConsumed(Player player) {
        return data(player).m_128471_(CONSUMED);
    }

    @SubscribeEvent
    public static void onLegacyItemConsumed(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItem();
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (!LEGACY_DALTAVIA.equals(itemId)
                || !stack.m_41788_()
                || !"Daltavia Primordial".equals(stack.m_41786_().getString())
                || EnchantmentHelper.m_44843_(Enchantments.f_44963_, stack) <= 0) {
            return;
        }

        consume(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, server side only, and returns early for players without an active
        // power.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = data(player);
        if (!data.m_128471_(ACTIVE)) {
            return;
        }

        // The value is decremented and then stored, so starting from 6000 the power lasts 6000
        // ticks. A missing TICKS reads as 0, which ends the power on the next tick. Refreshing at
        // 5900, 5800 and so on keeps the 220-tick effects from lapsing.
        int remaining = data.m_128451_(TICKS) - 1;
        data.m_128405_(TICKS, remaining);
        if (remaining > 0) {
            if (remaining % 100 == 0) {
                applyPower(player);
            }
            return;
        }

        removePower(player);
        MessageBannerAPI.send(player, Component.m_237115_("message.daltavia_api.primordial.unworthy").m_130940_(ChatFormatting.DARK_RED), BANNER_STYLE);
        forceKill(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && data(player).m_128471_(ACTIVE) && !isForcedDeath(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && data(player).m_128471_(ACTIVE) && !isForcedDeath(player)) {
            event.setAmount(0.0F);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        if (original.m_128425_("PlayerPersisted", Tag.TAG_COMPOUND)) {
            event.getEntity().getPersistentData().m_128365_(
                    "PlayerPersisted",
                    original.m_128469_("PlayerPersisted").m_6426_()
            );
        }
        if (event.isWasDeath()) {
            data(event.getEntity()).m_128379_(ACTIVE, false);
        }
        data(event.getEntity()).m_128379_(FORCED_DEATH, false);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && data(player).m_128471_(ACTIVE)) {
            applyPower(player);
        }
    }

    @SubscribeEvent
    public static void onBossDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        Integer bookNumber = BOSS_BOOKS.get(entityId);
        if (bookNumber == null) {
            return;
        }

        event.getDrops().add(drop(level, entity, bookStack(bookNumber)));

        // Fetches or creates the world's saved data under NAME. markDropped returns true only the
        // first time, so each world drops a single ascension book however many dragons die.
        if (END_DRAGON.equals(entityId)) {
            AscensionSavedData savedData = level.m_8895_().m_164861_(
                    AscensionSavedData::load,
                    AscensionSavedData::new,
                    AscensionSavedData.NAME
            );
            if (savedData.markDropped()) {
                event.getDrops().add(drop(level, entity, loreStack(
                        new ItemStack(ModItems.ASCENSION_BOOK.get()),
                        "o poder de um deus exige todas as eras"
                )));
            }
        }
    }

    /**
     * Amplifier 4 is level V. After changing the flight ability field it calls m_6885_.
     */
    private static void applyPower(ServerPlayer player) {
        player.m_7292_(effect(MobEffects.f_19600_, 4));
        player.m_7292_(effect(MobEffects.f_19606_, 4));
        player.m_7292_(effect(MobEffects.f_19596_, 2));
        player.m_7292_(effect(MobEffects.f_19605_, 2));
        player.m_7292_(effect(MobEffects.f_19607_, 0));
        player.m_7292_(effect(MobEffects.f_19608_, 0));
        player.m_7292_(effect(MobEffects.f_19611_, 0));
        player.m_7292_(effect(MobEffects.f_19603_, 2));
        player.m_150110_().f_35936_ = true;
        player.m_6885_();
    }

    /**
     * Each effect lasts 220 ticks, 120 more than the 100-tick refresh interval, and is created
     * with the flags false, false, true.
     */
    private static MobEffectInstance effect(MobEffect effect, int amplifier) {
        return new MobEffectInstance(effect, 220, amplifier, false, false, true);
    }

    /**
     * Clears ACTIVE and TICKS and removes each listed effect. Flight is revoked only when both
     * m_7500_ and m_5833_ are false and HAD_FLIGHT was false.
     */
    private static void removePower(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_(ACTIVE, false);
        data.m_128405_(TICKS, 0);
        POWER_EFFECTS.forEach(player::m_21195_);
        if (!player.m_7500_() && !player.m_5833_() && !data.m_128471_(HAD_FLIGHT)) {
            player.m_150110_().f_35935_ = false;
            player.m_150110_().f_35936_ = false;
            player.m_6885_();
        }
    }

    /**
     * Raising the flag lets the attack and damage guards pass this death even while ACTIVE is set.
     * skipCinematicRespawn is called before the kill, and the flag is lowered right after.
     */
    private static void forceKill(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_(FORCED_DEATH, true);
        ModNetworking.skipCinematicRespawn(player);
        player.m_6074_();
        data.m_128379_(FORCED_DEATH, false);
    }

    private static ItemEntity drop(ServerLevel level, LivingEntity entity, ItemStack stack) {
        // Places the drop at the dying entity's coordinates; the caller adds it to the event's
        // drop list instead of spawning it here.
        ItemEntity drop = new ItemEntity(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), stack);
        drop.m_32060_();
        return drop;
    }

    /**
     * Book n gets text n-1; for example, 2 gives primordial_book_2 with the second line of
     * BOOK_TEXTS. Numbers outside 1..22 throw in primordialBook.
     */
    private static ItemStack bookStack(int number) {
        return loreStack(new ItemStack(ModItems.primordialBook(number)), BOOK_TEXTS.get(number - 1));
    }

    /**
     * Writes display.Lore as a single JSON-serialized line of the converted text, replacing any
     * lore already there.
     */
    private static ItemStack loreStack(ItemStack stack, String text) {
        CompoundTag display = stack.m_41698_("display");
        ListTag lore = new ListTag();
        Component component = Component.m_237113_(toSga(text)).m_130940_(ChatFormatting.DARK_PURPLE);
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(component)));
        display.m_128365_("Lore", lore);
        return stack;
    }

    // Maps each latin letter to a glyph; anything else becomes a space.
    private static String toSga(String text) {
        String normal = "abcdefghijklmnopqrstuvwxyz";
        String[] glyphs = {"\u1511", "\u0296", "\u14f5", "\u21b8", "\u14b7", "\u2393", "\u22a3", "\u2351", "\u254e",
                "\u22ee", "\ua58c", "\ua58e", "\u14b2", "\u30ea", "\u235c", "\u00a1", "\u1451", "\u2237", "\u14ed",
                "\u2138", "\u268d", "\u234a", "\u2234", "\u2571", "\u01c0", "\u2a05"};
        StringBuilder result = new StringBuilder();
        // Lowercases the text first, then finds each character by its position in the alphabet
        // string. Digits, spaces and accented letters each become one space.
        for (char character : text.toLowerCase().toCharArray()) {
            int index = normal.indexOf(character);
            result.append(index >= 0 ? glyphs[index] : " ");
        }
        return result.toString();
    }

    /**
     * Inserts an empty compound when the key is absent or not a compound, so callers write
     * straight into the stored tag.
     */
    private static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        String key = "PlayerPersisted";
        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }
}
