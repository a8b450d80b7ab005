// Stand-in for Forge's FMLJavaModLoadingContext (gives a mod its mod event bus).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    /**
     * This static is shared by all threads, unlike Forge's thread-local context.
     */
    private static FMLJavaModLoadingContext current;
    private final String modId;
    private final IEventBus modEventBus;

    /** Stand-in: ModLoader creates one per mod. */
    public FMLJavaModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.modEventBus = modEventBus;
    }

    /** The context of the mod being constructed (or last constructed). */
    public static FMLJavaModLoadingContext get() { return current; }

    public static void setCurrent(FMLJavaModLoadingContext context) { current = context; }

    public IEventBus getModEventBus() { return modEventBus; }

}
