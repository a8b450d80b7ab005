// Stand-in for Forge's FMLEnvironment; dist is settable (dedicated server by default).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * This is mutable here; in Forge, dist and production are final.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = false;

    private FMLEnvironment() {}
}
