/*
 * Tests the mod's world rules on a TestServer by posting Forge events directly or by spawning mobs
 * and ticking. It covers lobby protections and their exceptions, a cave-only rule for asset_ mobs,
 * aether wildlife up to a cap in the lobby, health and damage changes for bosses and royal mobs,
 * spacing between natural dragon spawns, removal of attack-speed bonuses, and wilted spawn day
 * persistence. Static helpers register stand-alone entity types, lay stone floors and imitate
 * natural spawning, so a test can check whether a mob actually joined the level.
 */
package br.com.daltavia.api.world;

import static net.minecraft.world.entity.MobSpawnType.NATURAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.TestServer;
import br.com.daltavia.api.feature.compat.WiltedSpawnPolicy;
import br.com.daltavia.api.feature.compat.WiltedSpawnSavedData;
import br.com.daltavia.api.feature.spawn.LobbySpawnHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;

class WorldRulesTest {

    /**
     * MONSTER types get an anonymous Monster subclass and all other categories a PathfinderMob;
     * the raw casts let the factory hand its EntityType<?> to those constructors.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static EntityType<?> mobType(String id, MobCategory category) {
        return TestServer.register(BuiltInRegistries.f_256780_, id, () -> new EntityType<Mob>((type, level) ->
                category == MobCategory.MONSTER ? new Monster((EntityType) type, level) {}
                        : new PathfinderMob((EntityType) type, level) {}, category));
    }

    /**
     * Forge's post returns true when the event was cancelled, so a true result here means a rule
     * blocked the action.
     */
    static boolean posted(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    /**
     * The 20 ticks give the server time to move the logged-in player into the lobby level before
     * the assertion.
     */
    static ServerPlayer inLobby(TestServer test, String name) {
        ServerPlayer player = test.login(name);
        test.run("tick 20");
        assertEquals(LobbySpawnHandler.LOBBY_LEVEL, player.m_9236_().m_46472_());
        return player;
    }

    static void floor(ServerLevel level, int y, int radius) {
        BlockPos.betweenClosed(-radius, y, -radius, radius, y, radius)
                .forEach(pos -> level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3));
    }

    /**
     * Entities are matched by the namespace of their type's registry id, for example "aether" or
     * "asset_".
     */
    static List<Entity> ofMod(ServerLevel level, String namespace) {
        return level.allEntities().stream().filter(entity -> namespace.equals(
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135827_())).toList();
    }

    // as NaturalSpawner does
    static LivingEntity spawn(ServerLevel level, EntityType<?> type, double x, MobSpawnType reason) {
        // The mob is placed at y 11, one above the stone floors at y 10 that the tests lay, with z
        // fixed at 0.5.
        Mob mob = (Mob) type.m_20615_(level);
        mob.m_7678_(x, 11.0D, 0.5D, 0.0F, 0.0F);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, 11.0D, 0.5D,
                level.m_6436_(mob.m_20183_()), reason, null, null);
        // The mob joins the level only if neither the event nor the spawn is cancelled; it is
        // returned either way, so callers check membership.
        if (!posted(event) && !event.isSpawnCancelled()) level.m_7967_(mob);
        return mob;
    }

    /**
     * This is true only when the spawned mob ended up among the level's entities.
     */
    static boolean added(ServerLevel level, EntityType<?> type, double x, MobSpawnType reason) {
        LivingEntity mob = spawn(level, type, x, reason);
        return level.allEntities().contains(mob);
    }

    @Test
    void lobbyIsProtected() {
        TestServer test = new TestServer();
        ServerPlayer ana = inLobby(test, "WorldAna");
        ServerLevel lobby = ana.m_284548_();
        BlockPos pos = BlockPos.f_121853_;
        // For a survival player in the lobby, breaking, placing, right-clicking a block and using
        // a water bucket are all cancelled, and the bucket also reports FAIL.
        assertTrue(posted(new BlockEvent.BreakEvent(lobby, pos, Blocks.f_50069_.m_49966_(), ana)));
        assertTrue(posted(new BlockEvent.EntityPlaceEvent(
                BlockSnapshot.create(lobby.m_46472_(), lobby, pos), Blocks.f_50069_.m_49966_(), ana)));
        assertTrue(posted(new PlayerInteractEvent.RightClickBlock(ana, new ItemStack(Blocks.f_50069_), pos, Direction.UP)));
        var bucket = new PlayerInteractEvent.RightClickItem(ana, new ItemStack(Items.WATER_BUCKET));
        assertTrue(posted(bucket));
        assertEquals(InteractionResult.FAIL, bucket.getCancellationResult());

        Entity zombie = EntityType.ZOMBIE.m_20615_(lobby);
        // Damage from a mob is refused, so health stays 20, and a hostile zombie cannot be added
        // to the lobby.
        assertFalse(ana.hurt(new DamageSource("mob", zombie), 50.0F));
        assertEquals(20.0F, ana.m_21223_());
        assertFalse(lobby.m_7967_(zombie), "hostile");

        // Start is cancelled, and Detonate must empty both the block list and the entity list that
        // were filled just before.
        Explosion explosion = new Explosion(lobby, null, 0, 1, 0, 4.0F);
        assertTrue(posted(new ExplosionEvent.Start(lobby, explosion)));
        explosion.toBlow().add(pos);
        List<Entity> hit = new ArrayList<>(List.of(ana));
        // Detonate is posted without checking its result; only the emptied lists are asserted.
        posted(new ExplosionEvent.Detonate(lobby, explosion, hit));
        assertTrue(explosion.toBlow().isEmpty() && hit.isEmpty());
    }

    @Test
    void lobbyRulesSpareCreativeOtherLevelsAndForcedDeath() {
        TestServer test = new TestServer();
        ServerPlayer bia = inLobby(test, "WorldBia");
        ServerLevel lobby = bia.m_284548_();
        // With health at 3 and 100 fire ticks, an outOfWorld death in the lobby is cancelled,
        // health is restored to 20 and fire is cleared.
        bia.m_21153_(3.0F);
        bia.setFireTicks(100);
        assertTrue(posted(new LivingDeathEvent(bia, new DamageSource("outOfWorld"))));
        assertEquals(20.0F, bia.m_21223_());
        assertEquals(0, bia.fireTicks());

        // In creative mode, breaking and bucket use are no longer cancelled.
        bia.setGameMode(GameType.CREATIVE);
        assertFalse(posted(new BlockEvent.BreakEvent(lobby, BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), bia)));
        assertFalse(posted(new PlayerInteractEvent.RightClickItem(bia, new ItemStack(Items.WATER_BUCKET))));

        ServerLevel overworld = test.server.m_129783_();
        // Outside the lobby, a natural zombie spawn is allowed and a player's 5 damage applies, so
        // health drops from 20 to 15.
        LivingEntity zombie = spawn(overworld, EntityType.ZOMBIE, 0.5D, NATURAL);
        assertTrue(overworld.allEntities().contains(zombie));
        assertTrue(zombie.hurt(new DamageSource("player", bia), 5.0F));
        assertEquals(15.0F, zombie.m_21223_());

        // Calling m_5922_ with the primordial_daltavia item twice must kill the player even inside
        // the lobby, which otherwise cancels death.
        var primordial = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("daltavia_api", "primordial_daltavia"));
        primordial.m_5922_(new ItemStack(primordial), lobby, bia);
        primordial.m_5922_(new ItemStack(primordial), lobby, bia);
        assertTrue(bia.m_21224_(), "Primordial forced death");
    }

    @Test
    void asset87OnlyInPrimordialCaves() {
        // Both mob types register under the asset_ namespace, and only the stalk type is expected
        // to appear naturally.
        EntityType<?> stalk = mobType("asset_:asset_87_stalk", MobCategory.MONSTER);
        EntityType<?> phone = mobType("asset_:asset_87_phone", MobCategory.MONSTER);
        TestServer test = new TestServer();
        ServerLevel overworld = test.server.m_129783_();
        var biomes = test.server.registryAccess().m_175515_(Registries.f_256952_);
        // The primordial_caves biome covers x and z from -40 to 40, up to y 40, over a stone floor
        // at y 10.
        overworld.m_7726_().m_8481_().m_62218_().setBiome(new BoundingBox(-40, -64, -40, 40, 40, 40),
                biomes.wrapAsHolder(TestServer.register(biomes, "alexscaves:primordial_caves", Biome::new)));
        floor(overworld, 10, 40);
        ServerPlayer davi = test.login("WorldDavi");
        davi.getPersistentData().m_128379_("daltavia_spawn_complete", true);
        davi.m_8999_(overworld, 0.5D, 11.0D, 0.5D, 0.0F, 0.0F);
        // The loop runs 100 ticks at a time, at most 200 times, until any asset_ entity exists.
        for (int cycle = 0; cycle < 200 && ofMod(overworld, "asset_").isEmpty(); cycle++) {
            test.run("tick 100");
        }
        Entity spawned = ofMod(overworld, "asset_").get(0);
        assertEquals(stalk, spawned.m_6095_());
        // The horizontal distance is the larger axis offset from the player at 0.5, 0.5, and it
        // must fall between 8 and 24 blocks, on the floor at y 11.
        double distance = Math.max(Math.abs(spawned.m_20185_() - 0.5D), Math.abs(spawned.m_20189_() - 0.5D));
        assertTrue(distance >= 8.0D && distance <= 24.0D && spawned.m_20186_() == 11.0D);
        test.run("tick 4000");
        // After 4000 more ticks there must still be exactly one, per the 512-block limit in the
        // message.
        assertEquals(1, ofMod(overworld, "asset_").size(), "one within 512 blocks");

        // Even a spawn egg is refused at x 60.5, outside the cave biome, but allowed at x 30.5
        // inside it.
        assertFalse(added(overworld, phone, 60.5D, MobSpawnType.SPAWN_EGG));
        assertTrue(added(overworld, phone, 30.5D, MobSpawnType.SPAWN_EGG));
    }

    @Test
    void lobbyWildlifeUpToTheCap() {
        for (String id : List.of("phyg", "sheepuff", "flying_cow", "aerbunny", "moa")) {
            mobType("aether:" + id, MobCategory.CREATURE); // aether:aerwhale stays unknown: only logged
        }
        TestServer test = new TestServer();
        ServerLevel lobby = test.server.m_129880_(LobbySpawnHandler.LOBBY_LEVEL);
        // The lobby border set through m_61917_(21.0D) and a floor of radius 12 at y 200 give the
        // wildlife a bounded place to appear.
        lobby.m_6857_().m_61917_(21.0D);
        floor(lobby, 200, 12);
        inLobby(test, "WorldCaio");
        // While doMobSpawning is off, nothing may appear over 500 ticks; once it is back on, at
        // least 2 appear within 300 ticks.
        test.server.gameRules().rule(GameRules.f_46134_).set(false);
        test.run("tick 500");
        assertEquals(0, ofMod(lobby, "aether").size(), "doMobSpawning off");
        test.server.gameRules().rule(GameRules.f_46134_).set(true);
        test.run("tick 300");
        assertTrue(ofMod(lobby, "aether").size() >= 2);
        test.run("tick 3000");
        // After 3000 more ticks the count must be exactly the cap of 16, each at y 201, one above
        // the floor.
        assertEquals(16, ofMod(lobby, "aether").size());
        assertTrue(ofMod(lobby, "aether").stream().allMatch(mob -> mob.m_20186_() == 201.0D));
    }

    @Test
    void bossHealthDoubledOnceEnderDragons5000() {
        // Binding ignis to daltavia_api:minibosses is what gives it 40 max health, twice the 20 of
        // an untagged zombie.
        EntityType<?> ignis = mobType("cataclysm:ignis", MobCategory.MONSTER);
        BuiltInRegistries.f_256780_.bindTag(TagKey.m_203882_(Registries.f_256939_,
                new ResourceLocation("daltavia_api", "minibosses")), List.of(ignis));
        ServerLevel level = new TestServer().server.m_129783_();
        // The wither's health is set to 150 before it joins, and both values are doubled: max
        // health from 300 to 600 and current health from 150 to 300.
        LivingEntity wither = EntityType.WITHER.m_20615_(level);
        wither.m_21153_(150.0F);
        level.m_7967_(wither);
        assertEquals(List.of(600.0F, 300.0F), List.of(wither.m_21233_(), wither.m_21223_()));
        assertEquals(40.0F, spawn(level, ignis, 0.5D, NATURAL).m_21233_());
        // The apoth.boss persistent flag alone doubles a zombie's max health to 40, while a plain
        // zombie stays at 20.
        LivingEntity apothBoss = EntityType.ZOMBIE.m_20615_(level);
        apothBoss.getPersistentData().m_128379_("apoth.boss", true);
        level.m_7967_(apothBoss);
        assertEquals(40.0F, apothBoss.m_21233_());
        assertEquals(20.0F, spawn(level, EntityType.ZOMBIE, 0.5D, NATURAL).m_21233_());
        // The dragon's single max-health modifier must satisfy 200 × (1 + amount) = 5000, so
        // amount is 24.
        LivingEntity dragon = spawn(level, EntityType.ENDER_DRAGON, 0.5D, MobSpawnType.EVENT);
        List<AttributeModifier> modifiers = dragon.m_21051_(Attributes.f_22276_).getModifiers();
        assertEquals(5000.0D, 200.0D * (1.0D + modifiers.get(0).m_22218_()), 1e-6); // vanilla caps the value at 1024
        assertEquals(1, modifiers.size());
    }

    @Test
    void royalMonsterBonusesAndArrows() {
        // The royal arrow type is registered so arrows can be created with it and tested by their
        // owner.
        EntityType<?> arrowType = TestServer.register(BuiltInRegistries.f_256780_, "royalvariations:royal_arrow",
                () -> new EntityType<Arrow>(Arrow::new, MobCategory.MISC));
        ServerLevel level = new TestServer().server.m_129783_();
        LivingEntity skeleton = spawn(level, mobType("royalvariations:royal_skeleton", MobCategory.MONSTER), 0.5D, NATURAL);
        assertEquals(List.of(35.0F, 35.0F), List.of(skeleton.m_21233_(), skeleton.m_21223_()));
        assertEquals(4.0D, skeleton.m_21051_(Attributes.f_22281_).getValue());
        LivingEntity creeper = spawn(level, mobType("royalvariations:royal_creeper", MobCategory.MONSTER), 0.5D, NATURAL);
        assertEquals(45.0F, creeper.m_21233_());
        assertEquals(2.0D, creeper.m_21051_(Attributes.f_22281_).getValue());

        // The arrow is added to the level, and a join event is then also posted by hand.
        Arrow royal = (Arrow) arrowType.m_20615_(level);
        royal.setOwner(skeleton);
        assertTrue(level.m_7967_(royal));
        posted(new EntityJoinLevelEvent(royal, level, true));
        // An arrow owned by a royal skeleton must end up with 2.5 from m_36789_, while one owned
        // by a zombie keeps 2.0.
        assertEquals(2.5D, royal.m_36789_());
        Arrow fromZombie = (Arrow) arrowType.m_20615_(level);
        fromZombie.setOwner(spawn(level, EntityType.ZOMBIE, 0.5D, NATURAL));
        level.m_7967_(fromZombie);
        assertEquals(2.0D, fromZombie.m_36789_());
    }

    @Test
    void naturalDragonSpawnsKeepApart() {
        // After a natural fire dragon at x 0.5, a natural ice dragon 120 blocks away is refused,
        // but a spawn egg at the same spot is allowed.
        EntityType<?> fire = mobType("iceandfire:fire_dragon", MobCategory.MONSTER);
        EntityType<?> ice = mobType("iceandfire:ice_dragon", MobCategory.MONSTER);
        ServerLevel level = new TestServer().server.m_129783_();
        assertTrue(added(level, fire, 0.5D, NATURAL));
        assertFalse(added(level, ice, 120.5D, NATURAL));
        assertTrue(added(level, ice, 120.5D, MobSpawnType.SPAWN_EGG));
    }

    @Test
    void attackSpeedBonusesRemoved() {
        TestServer test = new TestServer();
        ServerPlayer eva = test.login("WorldEva");
        var speed = eva.m_21051_(Attributes.f_22283_);
        // Haste amplifier 1 raises attack speed from 4.0 to 4.8, a 20% bonus; after one tick the
        // rules strip it back to 4.0.
        eva.m_7292_(new MobEffectInstance(MobEffects.DIG_SPEED, 600, 1));
        assertEquals(4.8D, speed.getValue(), 1e-6);
        test.run("tick 1");
        assertEquals(4.0D, speed.getValue(), 1e-6);
        // Mining Fatigue is kept, so attack speed drops 10% to 3.6; only increases are removed.
        eva.m_7292_(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 600, 0));
        test.run("tick 1");
        assertEquals(3.6D, speed.getValue(), 1e-6);

        // The modifier with this fixed UUID and the name "Weapon modifier" is kept, while the
        // positive Sharp bonus beside it is dropped.
        var timing = new AttributeModifier(UUID.fromString("fa233e1c-4180-4865-b01b-bcce9785aca3"), "Weapon modifier",
                -2.4D, AttributeModifier.Operation.ADDITION);
        var bonus = new AttributeModifier("Sharp", 0.5D, timing.getOperation());
        var affix = new AttributeModifier("affix:apotheosis:swift", 0.3D, timing.getOperation());
        var slow = new AttributeModifier("Heavy", -0.1D, timing.getOperation());
        assertEquals(List.of(timing), kept(new ItemStack(Items.DIAMOND_SWORD), EquipmentSlot.MAINHAND, timing, bonus));
        ItemStack affixed = new ItemStack(Items.IRON_CHESTPLATE);
        affixed.m_41784_().m_128365_("affix_data", new CompoundTag());
        // An affix modifier survives only on a stack with an affix_data tag; the same modifier on
        // an untagged chestplate is removed.
        assertEquals(List.of(affix), kept(affixed, EquipmentSlot.CHEST, affix, bonus));
        assertEquals(List.of(), kept(new ItemStack(Items.IRON_CHESTPLATE), EquipmentSlot.CHEST, affix));
        // On curios, the positive bonus is dropped and the negative Heavy modifier is kept.
        var curio = new CurioAttributeModifierEvent(Map.of(Attributes.f_22283_, List.of(bonus, slow)));
        posted(curio);
        assertEquals(List.of(slow), List.copyOf(curio.getModifiers().get(Attributes.f_22283_)));
    }

    /**
     * This posts an event carrying only attack-speed modifiers for the stack and slot, and returns
     * the ones left after the handlers ran.
     */
    static List<AttributeModifier> kept(ItemStack stack, EquipmentSlot slot, AttributeModifier... modifiers) {
        var event = new ItemAttributeModifierEvent(stack, slot, Map.of(Attributes.f_22283_, List.of(modifiers)));
        posted(event);
        return List.copyOf(event.getModifiers().get(Attributes.f_22283_));
    }

    @Test
    void wiltedDayPolicyAndSavedData() {
        // With true, effectiveDay returns its first argument, and with false its second.
        assertEquals(10L, WiltedSpawnPolicy.effectiveDay(10L, 30L, true));
        assertEquals(30L, WiltedSpawnPolicy.effectiveDay(10L, 30L, false));
        TestServer test = new TestServer();
        // The day scheduled as 42 must survive a full stop and restart from the same game
        // directory.
        WiltedSpawnSavedData.get(test.server.m_129783_()).schedule(42L);
        test.run("stop");
        var restarted = Main.startServer(test.gameDir());
        assertEquals(42L, WiltedSpawnSavedData.get(restarted.m_129783_()).rareSpawnDay());
        // The lobby level keeps its own data, still at 0, separate from the overworld's.
        assertEquals(0L, WiltedSpawnSavedData.get(restarted.m_129880_(LobbySpawnHandler.LOBBY_LEVEL)).rareSpawnDay());
    }
}
