// Stand-in for Minecraft's Bootstrap: loads the vanilla content classes once, so their entries are registered.
package net.minecraft.server;

public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Components first: items read them when built.
        for (String name : new String[]{"net.minecraft.core.component.DataComponents", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.item.alchemy.Potions", "net.minecraft.advancements.CriteriaTriggers",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer",
                "net.neoforged.neoforge.registries.NeoForgeRegistries"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // Not every stand-in holds every vanilla content class.
            }
        }
    }
}
