// Stand-in for Minecraft's BlockBehaviour: the base of Block, holding the properties a block is built with.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.RenderShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    /** What a block is like: air, replaceable by placement, solid for collisions, how it renders. */
    public static class Properties {
        boolean air;
        boolean replaceable;
        boolean hasCollision = true;
        RenderShape renderShape = RenderShape.MODEL;

        public static Properties of() { return new Properties(); }

        public Properties air() {
            air = true;
            replaceable = true;
            hasCollision = false;
            renderShape = RenderShape.INVISIBLE;
            return this;
        }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties noCollission() { hasCollision = false; return this; }

        public boolean isAir() { return air; }
        public boolean isReplaceable() { return replaceable; }
        public boolean hasCollision() { return hasCollision; }
        public RenderShape getRenderShape() { return renderShape; }
    }
}
