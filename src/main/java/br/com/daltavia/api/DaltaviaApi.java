package br.com.daltavia.api;

import br.com.daltavia.api.feature.balance.AttackSpeedBalanceHandler;
import br.com.daltavia.api.feature.balance.CuriosAttackSpeedHandler;
import br.com.daltavia.api.feature.boss.ApotheosisBossLootHandler;
import br.com.daltavia.api.feature.boss.BossHealthHandler;
import br.com.daltavia.api.feature.boss.RoyalMonsterBalanceHandler;
import br.com.daltavia.api.feature.coliseum.ColiseumArenaHandler;
import br.com.daltavia.api.feature.coliseum.ColiseumStructureHandler;
import br.com.daltavia.api.feature.commerce.CommerceDimensionHandler;
import br.com.daltavia.api.feature.compat.LightClientCompat;
import br.com.daltavia.api.feature.dragons.DragonSpawnBalanceHandler;
import br.com.daltavia.api.feature.primordial.ModItems;
import br.com.daltavia.api.feature.primordial.PrimordialDaltaviaHandler;
import br.com.daltavia.api.feature.progression.ModLootModifiers;
import br.com.daltavia.api.feature.progression.ModRecipeSerializers;
import br.com.daltavia.api.feature.progression.ProgressionIMC;
import br.com.daltavia.api.feature.progression.ProgressionLootHandler;
import br.com.daltavia.api.feature.questadmin.QuestAdminCommandHandler;
import br.com.daltavia.api.feature.questendgame.EndgameStoryHandler;
import br.com.daltavia.api.feature.spawn.HumanPlainsVillageLocator;
import br.com.daltavia.api.feature.spawn.LobbyFactionPowerHandler;
import br.com.daltavia.api.feature.spawn.LobbySpawnHandler;
import br.com.daltavia.api.feature.spawn.LobbyStructureHandler;
import br.com.daltavia.api.feature.spawn.WerewolfVillageLocator;
import br.com.daltavia.api.feature.starterkit.StarterBookBagHandler;
import br.com.daltavia.api.feature.teleport.PreloadedTeleportService;
import br.com.daltavia.api.feature.teleport.PublicTeleportGuard;
import br.com.daltavia.api.feature.world.WorldRulesHandler;
import br.com.daltavia.api.network.ModNetworking;
import br.com.daltavia.api.story.StoryPackInstaller;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point. Everything is wired from the constructor, which the loader calls once with the
 * mod's loading context.
 */
@Mod(DaltaviaApi.MOD_ID)
public final class DaltaviaApi {

    public static final String MOD_ID = "daltavia_api";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DaltaviaApi(FMLJavaModLoadingContext context) {
        // This runs first, before any registry or listener below is set up.
        StoryPackInstaller.install();
        ModItems.register(context.getModEventBus());
        // This listener goes on the global Forge bus, while the item registration above uses the
        // mod bus from the loading context.
        MinecraftForge.EVENT_BUS.addListener(ModItems::onMissingMappings);
        ModNetworking.register();
        LightClientCompat.register(context.getModEventBus());
        ModLootModifiers.register(context.getModEventBus());
        ModRecipeSerializers.register(context.getModEventBus());
        // This is a mod-bus listener; its event type is taken from the parameter of the referenced
        // method.
        context.getModEventBus().addListener(ProgressionIMC::enqueue);
        // Registering a Class object subscribes only that class's static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(StarterBookBagHandler.class);
        MinecraftForge.EVENT_BUS.register(ProgressionLootHandler.class);
        MinecraftForge.EVENT_BUS.register(QuestAdminCommandHandler.class);
        MinecraftForge.EVENT_BUS.register(EndgameStoryHandler.class);
        MinecraftForge.EVENT_BUS.register(LobbySpawnHandler.class);
        MinecraftForge.EVENT_BUS.register(LobbyStructureHandler.class);
        // Registered only when Vampirism is loaded; otherwise this handler never receives events.
        if (ModList.get().isLoaded("vampirism"))
            MinecraftForge.EVENT_BUS.register(LobbyFactionPowerHandler.class);
        MinecraftForge.EVENT_BUS.register(WorldRulesHandler.class);
        MinecraftForge.EVENT_BUS.register(CommerceDimensionHandler.class);
        MinecraftForge.EVENT_BUS.register(BossHealthHandler.class);
        MinecraftForge.EVENT_BUS.register(RoyalMonsterBalanceHandler.class);
        MinecraftForge.EVENT_BUS.register(ApotheosisBossLootHandler.class);
        MinecraftForge.EVENT_BUS.register(PrimordialDaltaviaHandler.class);
        MinecraftForge.EVENT_BUS.register(DragonSpawnBalanceHandler.class);
        MinecraftForge.EVENT_BUS.register(ColiseumStructureHandler.class);
        MinecraftForge.EVENT_BUS.register(ColiseumArenaHandler.class);
        MinecraftForge.EVENT_BUS.register(HumanPlainsVillageLocator.class);
        // Needs both Vampirism and Werewolves loaded; if either one is missing, this locator is
        // skipped.
        if (ModList.get().isLoaded("vampirism") && ModList.get().isLoaded("werewolves"))
            MinecraftForge.EVENT_BUS.register(WerewolfVillageLocator.class);
        MinecraftForge.EVENT_BUS.register(PreloadedTeleportService.class);
        MinecraftForge.EVENT_BUS.register(PublicTeleportGuard.class);
        MinecraftForge.EVENT_BUS.register(AttackSpeedBalanceHandler.class);
        // Registered only with Curios loaded, while AttackSpeedBalanceHandler above is registered
        // either way.
        if (ModList.get().isLoaded("curios"))
            MinecraftForge.EVENT_BUS.register(CuriosAttackSpeedHandler.class);
    }
}
