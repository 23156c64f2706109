// Stand-in for Minecraft's SmithingTemplateItem: a smithing template (an armour trim pattern or the netherite upgrade).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class SmithingTemplateItem extends Item {
    public SmithingTemplateItem() {
        super(new Properties());
    }

    /** A trim template for the pattern of that id. */
    public static SmithingTemplateItem createArmorTrimTemplate(ResourceLocation patternId) {
        return new SmithingTemplateItem();
    }

    public static SmithingTemplateItem createNetheriteUpgradeTemplate() {
        return new SmithingTemplateItem();
    }
}
