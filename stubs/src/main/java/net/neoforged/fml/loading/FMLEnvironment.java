// Stand-in for FML's FMLEnvironment: the physical side (client and server run in one process here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
