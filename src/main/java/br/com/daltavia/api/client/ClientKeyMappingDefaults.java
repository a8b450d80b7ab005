/*
 * Applies a fixed table of key mappings once, the first time an end-of-tick event sees a non-null
 * f_91074_, then writes a marker file so later launches skip it. createDefaults() builds the table
 * at class load through bind() and unbind(). The tick handler walks every KeyMapping in
 * f_91066_.f_92059_ and looks each one up by its m_90860_() name. It applies the matches, then
 * calls m_90854_() and m_92169_(). Mappings the table does not name are left as they are.
 */
package br.com.daltavia.api.client;

import br.com.daltavia.api.DaltaviaApi;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = DaltaviaApi.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientKeyMappingDefaults {
    /**
     * Resolves to <FML config dir>/<MOD_ID>/keymap-v1.txt. Only whether the file exists is
     * checked, never its contents, so deleting it makes the next launch apply the table again.
     */
    private static final Path MARKER = FMLPaths.CONFIGDIR.get()
            .resolve(DaltaviaApi.MOD_ID)
            .resolve("keymap-v1.txt");
    /**
     * Built once when the class loads and keyed by mapping name. After that it is only read,
     * through get().
     */
    private static final Map<String, Binding> DEFAULTS = createDefaults();
    /**
     * Static, so it starts false on each game launch; it limits the handler's work to at most one
     * attempt per launch.
     */
    private static boolean attempted;

    private ClientKeyMappingDefaults() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the work runs once per tick rather than once per phase.
        if (event.phase != TickEvent.Phase.END || attempted)
            return;
        // Until f_91074_ is set, the tick returns without setting attempted, so the check is
        // retried on the next tick.
        if (Minecraft.m_91087_().f_91074_ == null)
            return;
        // Set before the marker check and before any file IO, so neither a present marker nor a
        // failed write leads to a retry later in the same launch.
        attempted = true;
        // A marker left by an earlier launch means nothing is touched, so any rebinding done since
        // then stays as it is.
        if (Files.exists(MARKER))
            return;

        Minecraft minecraft = Minecraft.m_91087_();
        int changed = 0;
        // Iterates the registered mappings rather than the table, so table names with no
        // registered mapping are skipped silently. changed counts every match, even when a mapping
        // already had that binding.
        for (KeyMapping mapping : minecraft.f_91066_.f_92059_) {
            Binding binding = DEFAULTS.get(mapping.m_90860_());
            if (binding == null)
                continue;
            // Modifier and key are set in one call; the key is the value m_84851_ produces from
            // the stored key string.
            mapping.setKeyModifierAndCode(binding.modifier(), InputConstants.m_84851_(binding.key()));
            changed++;
        }
        // Both calls come after the loop, so each runs once over the finished set of changes
        // rather than once per mapping.
        KeyMapping.m_90854_();
        minecraft.f_91066_.m_92169_();

        // The marker is written only after the mappings are applied. If writing fails, the error
        // is logged and no marker exists, so the next launch applies the table again.
        try {
            Files.createDirectories(MARKER.getParent());
            Files.writeString(MARKER, "Daltavia key mapping version 1\n", StandardCharsets.UTF_8);
            DaltaviaApi.LOGGER.info("Aplicou o mapeamento inicial do Daltavia a {} controles", changed);
        } catch (IOException exception) {
            DaltaviaApi.LOGGER.error("Não foi possível registrar o mapeamento inicial de teclas", exception);
        }
    }

    /**
     * Each entry maps a mapping name to a key string and a modifier. Entries are grouped by the
     * name prefixes they cover, and bind() and unbind() calls are mixed freely.
     */
    private static Map<String, Binding> createDefaults() {
        Map<String, Binding> bindings = new LinkedHashMap<>();

        bind(bindings, "key.sprint", "key.keyboard.left.control");
        bind(bindings, "key.drop", "key.keyboard.q");

        bind(bindings, "key.ftbquests.quests", "key.keyboard.j");
        bind(bindings, "key.puffish_skills.open", "key.keyboard.k");
        bind(bindings, "key.pmmo.openMenu", "key.keyboard.p");
        bind(bindings, "gui.xaero_open_map", "key.keyboard.m");
        bind(bindings, "gui.xaero_new_waypoint", "key.keyboard.n");
        bind(bindings, "key.sophisticatedbackpacks.open_backpack", "key.keyboard.b");
        // The same key can serve several names that differ only by modifier: b alone goes to
        // key.sophisticatedbackpacks.open_backpack and b with CONTROL to this one.
        bind(bindings, "key.toms_storage.open_terminal", "key.keyboard.b", KeyModifier.CONTROL);
        bind(bindings, "key.corpse.death_history", "key.keyboard.u");
        bind(bindings, "key.curios.open.desc", "key.keyboard.i");
        bind(bindings, "key.origins.primary_active", "key.keyboard.g");
        bind(bindings, "key.origins.secondary_active", "key.keyboard.h");
        bind(bindings, "key.origins.view_origin", "key.keyboard.o");

        bind(bindings, "key.push_to_talk", "key.keyboard.caps.lock");
        bind(bindings, "key.voice_chat", "key.keyboard.backslash");
        bind(bindings, "key.mute_microphone", "key.keyboard.m", KeyModifier.CONTROL);
        // unbind() entries are stored like any other binding rather than left out, so they go
        // through the same apply path in the tick handler.
        unbind(bindings, "key.disable_voice_chat");
        unbind(bindings, "key.hide_icons");

        bind(bindings, "iris.keybind.toggleShaders", "key.keyboard.f8");
        bind(bindings, "iris.keybind.shaderPackSelection", "key.keyboard.f9");
        unbind(bindings, "iris.keybind.reload");
        bind(bindings, "key.emotecraft.fastchoose", "key.keyboard.f7");
        bind(bindings, "key.shouldersurfing.swap_shoulder", "key.keyboard.u", KeyModifier.ALT);
        bind(bindings, "key.shouldersurfing.free_look", "key.keyboard.f6");

        bind(bindings, "key.block_factorys_bosses.dodge_roll", "key.keyboard.z");

        bind(bindings, "key.irons_spellbooks.spell_wheel", "key.keyboard.r");
        bind(bindings, "key.irons_spellbooks.spellbook_cast", "key.keyboard.v");
        bind(bindings, "key.irons_spellbooks.spell_bar_modifier", "key.keyboard.left.alt");

        bind(bindings, "key.cataclysm.ability", "key.keyboard.x", KeyModifier.CONTROL);
        bind(bindings, "key.cataclysm.helmet_ability", "key.keyboard.c", KeyModifier.CONTROL);
        bind(bindings, "key.cataclysm.chestplate_ability", "key.keyboard.y", KeyModifier.CONTROL);
        bind(bindings, "key.cataclysm.boots_ability", "key.keyboard.v", KeyModifier.CONTROL);

        bind(bindings, "key.saintsdragons.toggle_dragon_ui", "key.keyboard.f4");
        bind(bindings, "key.saintsdragons.ascend", "key.keyboard.space");
        bind(bindings, "key.saintsdragons.descend", "key.keyboard.left.alt");
        bind(bindings, "key.saintsdragons.accelerate", "key.keyboard.left.control");
        bind(bindings, "key.saintsdragons.ability_primary", "key.keyboard.r", KeyModifier.CONTROL);
        bind(bindings, "key.saintsdragons.ability_secondary", "key.keyboard.h", KeyModifier.CONTROL);
        bind(bindings, "key.saintsdragons.ability_tertiary", "key.keyboard.g", KeyModifier.CONTROL);
        bind(bindings, "key.saintsdragons.toggle_melee", "key.keyboard.x", KeyModifier.ALT);
        unbind(bindings, "key.saintsdragons.flex");
        unbind(bindings, "key.saintsdragons.toggle_ability_debug");

        bind(bindings, "key.hiccups_legacy.attack", "key.keyboard.r", KeyModifier.SHIFT);
        bind(bindings, "key.hiccups_legacy.secondary_attack", "key.keyboard.x", KeyModifier.SHIFT);
        bind(bindings, "key.hiccups_legacy.get_prey", "key.keyboard.g", KeyModifier.SHIFT);
        bind(bindings, "key.hiccups_legacy.turn_grab_key", "key.keyboard.k", KeyModifier.SHIFT);
        bind(bindings, "key.hiccups_legacy.ascend", "key.keyboard.space");
        bind(bindings, "key.hiccups_legacy.descend", "key.keyboard.left.control");

        bind(bindings, "key.dragonsofberk.keyDown", "key.keyboard.left.control");
        bind(bindings, "key.dragonsofberk.keyAbility", "key.keyboard.r", KeyModifier.ALT);
        bind(bindings, "key.dragonsofberk.keySpecialAbility", "key.keyboard.x", KeyModifier.ALT);
        bind(bindings, "key.dragonsofberk.keyGrab", "key.keyboard.g", KeyModifier.ALT);
        bind(bindings, "key.dragonsofberk.keyCruise", "key.keyboard.c", KeyModifier.ALT);
        bind(bindings, "key.dragonsofberk.keyDismountTerror", "key.keyboard.m", KeyModifier.ALT);

        bind(bindings, "key.bookofdragons.secondary_ability", "key.keyboard.c", KeyModifier.SHIFT);
        bind(bindings, "key.aether.open_accessories.desc", "key.keyboard.i", KeyModifier.ALT);
        bind(bindings, "key.aether.invisibility_toggle.desc", "key.keyboard.v", KeyModifier.SHIFT);
        bind(bindings, "keys.vampirism.action", "key.keyboard.r", KeyModifier.ALT);
        bind(bindings, "keys.vampirism.suck", "key.keyboard.v", KeyModifier.ALT);
        bind(bindings, "keys.vampirism.select_skills", "key.keyboard.p", KeyModifier.ALT);
        bind(bindings, "keys.vampirism.vision", "key.keyboard.n", KeyModifier.ALT);
        bind(bindings, "keys.vampirism.select_ammo", "key.keyboard.c", KeyModifier.ALT);
        bind(bindings, "keys.werewolves.leap", "key.keyboard.l", KeyModifier.ALT);
        bind(bindings, "keys.werewolves.bite", "key.keyboard.b", KeyModifier.ALT);

        bind(bindings, "key.parcool.Breakfall", "key.keyboard.z");
        // Two names can also get the identical key and modifier: Breakfall and Dodge both receive
        // z with no modifier.
        bind(bindings, "key.parcool.Dodge", "key.keyboard.z");
        bind(bindings, "key.parcool.Crawl", "key.keyboard.c");
        bind(bindings, "key.parcool.FastRun", "key.keyboard.left.control");
        unbind(bindings, "key.parcool.HideInBlock");

        bind(bindings, "gui.xaero_waypoints_key", "key.keyboard.n", KeyModifier.CONTROL);
        unbind(bindings, "gui.xaero_enlarge_map");

        bind(bindings, "key.tconstruct.helmet_interact", "key.keyboard.z", KeyModifier.CONTROL);
        bind(bindings, "key.tconstruct.leggings_interact", "key.keyboard.j", KeyModifier.ALT);
        bind(bindings, "key.weaponmaster_ydm.opengui", "key.keyboard.w", KeyModifier.ALT);
        bind(bindings, "key.faunify.shoulder_mount", "key.keyboard.f", KeyModifier.ALT);

        bind(bindings, "key.brazil_legends.sacis_gale", "key.keyboard.b", KeyModifier.SHIFT);
        bind(bindings, "key.deeperdarker.boost", "key.keyboard.d", KeyModifier.ALT);
        bind(bindings, "key.deeperdarker.transmit", "key.keyboard.s", KeyModifier.ALT);
        bind(bindings, "supplementaries.keybind.quiver", "key.keyboard.q", KeyModifier.ALT);
        bind(bindings, "key.tobacconistmod.smoke_mouth_item", "key.keyboard.t", KeyModifier.ALT);

        unbind(bindings, "key.pmmo.showVein");
        unbind(bindings, "key.pmmo.addVein");
        unbind(bindings, "key.pmmo.subVein");
        unbind(bindings, "key.pmmo.cyclevein");
        unbind(bindings, "key.pmmo.showList");
        unbind(bindings, "mod.chiselsandbits.keys.key.zoom");
        unbind(bindings, "mod.chiselsandbits.keys.reset-caches");
        unbind(bindings, "mod.chiselsandbits.keys.key.measuring-tape.reset");
        unbind(bindings, "quark.keybind.change_hotbar");
        unbind(bindings, "quark.keybind.lock_rotation");
        unbind(bindings, "quark.keybind.variant_selector");
        unbind(bindings, "key.cycleLeft");
        unbind(bindings, "key.cycleRight");
        unbind(bindings, "key.bbv.spawntower");
        unbind(bindings, "key.sophisticatedbackpacks.toggle_upgrade_1");
        unbind(bindings, "key.sophisticatedbackpacks.toggle_upgrade_2");
        unbind(bindings, "key.quickinvmove.clear_selection");
        unbind(bindings, "talkingheads.keybinding.modToggle");
        // Names are matched exactly against m_90860_(), so this entry only applies if that string
        // matches as written, spaces included.
        unbind(bindings, "Take Panorama Screenshot");

        return bindings;
    }

    /**
     * The two-argument form uses KeyModifier.NONE.
     */
    private static void bind(Map<String, Binding> bindings, String name, String key) {
        bind(bindings, name, key, KeyModifier.NONE);
    }

    /**
     * put() replaces any earlier entry, so a name passed twice keeps only its last binding.
     */
    private static void bind(Map<String, Binding> bindings, String name, String key, KeyModifier modifier) {
        bindings.put(name, new Binding(key, modifier));
    }

    /**
     * Uses the string from InputConstants.f_84822_.m_84874_() as the key, with no modifier, and
     * the tick handler applies it like any other.
     */
    private static void unbind(Map<String, Binding> bindings, String name) {
        bind(bindings, name, InputConstants.f_84822_.m_84874_());
    }

    /**
     * Pairs a key name string, later passed to m_84851_, with the modifier set alongside it.
     */
    private record Binding(String key, KeyModifier modifier) {
    }
}
