// Stand-in for Minecraft's SmithingTemplateItem: a smithing template (an armour trim pattern or the netherite upgrade).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SmithingTemplateItem extends Item {
    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component upgradeDescription, Component baseSlotDescription,
                                Component additionsSlotDescription, List<ResourceLocation> baseSlotEmptyIcons, List<ResourceLocation> additionalSlotEmptyIcons) {
        super(new Properties());
    }

    /** A trim template for the pattern of that id; its upgrade description names the pattern. */
    public static SmithingTemplateItem createArmorTrimTemplate(ResourceLocation patternId) {
        return new SmithingTemplateItem(
                Component.translatable("item.minecraft.smithing_template.armor_trim.applies_to"),
                Component.translatable("item.minecraft.smithing_template.armor_trim.ingredients"),
                Component.translatable("trim_pattern." + patternId.getNamespace() + "." + patternId.getPath()),
                Component.translatable("item.minecraft.smithing_template.armor_trim.base_slot_description"),
                Component.translatable("item.minecraft.smithing_template.armor_trim.additions_slot_description"),
                List.of(), List.of());
    }

    public static SmithingTemplateItem createNetheriteUpgradeTemplate() {
        return new SmithingTemplateItem(
                Component.translatable("item.minecraft.smithing_template.netherite_upgrade.applies_to"),
                Component.translatable("item.minecraft.smithing_template.netherite_upgrade.ingredients"),
                Component.translatable("upgrade.minecraft.netherite_upgrade"),
                Component.translatable("item.minecraft.smithing_template.netherite_upgrade.base_slot_description"),
                Component.translatable("item.minecraft.smithing_template.netherite_upgrade.additions_slot_description"),
                List.of(), List.of());
    }
}
