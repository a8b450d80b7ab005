// Stand-in for Forge's ModLoader: finds @Mod / @Mod.EventBusSubscriber classes on the class path and loads the mods.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static String activeModId = "minecraft";
    private static boolean loaded;

    private ModLoader() {}

    /**
     * Once per JVM: constructs each @Mod class (ctor taking FMLJavaModLoadingContext, else no-arg), registers the
     * @Mod.EventBusSubscriber classes for FMLEnvironment.dist, then posts RegisterEvent per registry and
     * InterModEnqueueEvent on each mod bus.
     */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : scan()) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) mods.add(type);
                if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(type);
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable: not a mod class
            }
        }
        mods.forEach(ModLoader::construct);
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            String modId = sub.modid().isEmpty() && !MOD_BUSES.isEmpty() ? MOD_BUSES.keySet().iterator().next() : sub.modid();
            if (!MOD_BUSES.containsKey(modId) || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUSES.get(modId) : MinecraftForge.EVENT_BUS).register(type);
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all())
            postModBusEvent(() -> new RegisterEvent(registry.getRegistryKey(), registry));
        // Only RegisterEvent and InterModEnqueueEvent reach the mod buses in this stub; Forge's
        // loading also posts FMLCommonSetupEvent, the side-specific setup events and
        // InterModProcessEvent, none of which fire here.
        postModBusEvent(InterModEnqueueEvent::new);
        activeModId = "minecraft";
    }

    private static void construct(Class<?> modClass) {
        String modId = modClass.getAnnotation(Mod.class).value();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, new EventBus());
        MOD_BUSES.put(modId, context.getModEventBus());
        ModList.get().setLoaded(modId, true);
        FMLJavaModLoadingContext.setCurrent(context);
        activeModId = modId;
        try {
            try {
                modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                modClass.getDeclaredConstructor().newInstance();
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
    }

    private static void postModBusEvent(Supplier<? extends Event> event) {
        for (Map.Entry<String, IEventBus> entry : MOD_BUSES.entrySet()) {
            activeModId = entry.getKey();
            entry.getValue().post(event.get());
        }
    }

    /** Stand-in: the mod event bus of a loaded mod (null if none). */
    public static IEventBus getModEventBus(String modId) { return MOD_BUSES.get(modId); }

    /** The mod whose code runs during loading (sender of IMC messages). */
    static String activeModId() { return activeModId; }

    // Classes under the class-path directory roots whose bytes mention the @Mod annotation.
    private static Set<String> scan() {
        Set<String> names = new TreeSet<>();
        for (Map.Entry<String, Path> file : classPathFiles().entrySet()) {
            String relative = file.getKey();
            if (relative.endsWith(".class") && read(file.getValue()).contains("net/minecraftforge/fml/common/Mod"))
                names.add(relative.substring(0, relative.length() - 6).replace('/', '.'));
        }
        return names;
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in: every file under the class-path directory roots, by its path from the root ("a/b/C.class"). */
    public static Map<String, Path> classPathFiles() {
        Map<String, Path> files = new TreeMap<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(""))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Path.of(url.toURI());
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(Files::isRegularFile).forEach(file ->
                            files.putIfAbsent(root.relativize(file).toString().replace('\\', '/'), file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }
}
