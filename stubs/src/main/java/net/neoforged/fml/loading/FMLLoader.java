// Stand-in for FML's FMLLoader: answers the side and production queries from FMLEnvironment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLLoader {
    public static boolean isProduction() { return FMLEnvironment.production; }

    public static Dist getDist() { return FMLEnvironment.dist; }
}
