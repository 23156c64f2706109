/*
 * Smithing recipe that puts a trim on a backpack: slot 0 holds the template, slot 1 the
 * BackpackItem base and slot 2 the addition. m_5818_ and m_5874_ both resolve a TrimPattern from
 * the template and a TrimMaterial from the addition through registry access. The first only tests
 * that both exist. The second builds a single-count result from the base and writes both registry
 * IDs as strings into its "Trim" compound. m_8043_ gives an empty stack and m_142505_ returns
 * false.
 */
package it.callefen.modular_backpacks.recipes;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ModRecipeSerializers;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.armortrim.TrimPatterns;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

public class BackpackTrimSmithingRecipe implements SmithingRecipe {

    private final ResourceLocation id;

    public BackpackTrimSmithingRecipe(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        ItemStack template = container.m_8020_(0);
        ItemStack base = container.m_8020_(1);
        ItemStack addition = container.m_8020_(2);

        // Checked first, so the registry lookups below are skipped for any base that is not a
        // backpack.
        if (!(base.m_41720_() instanceof BackpackItem)) {
            return false;
        }

        // Uses the level's m_9598_ access here, while m_5874_ uses the access passed to it; both
        // lookups must find a value for a match.
        Optional<Holder.Reference<TrimPattern>> pattern = TrimPatterns.m_266468_(level.m_9598_(), template);
        Optional<Holder.Reference<TrimMaterial>> material = TrimMaterials.m_266539_(level.m_9598_(), addition);

        return pattern.isPresent() && material.isPresent();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        ItemStack template = container.m_8020_(0);
        ItemStack base = container.m_8020_(1);
        ItemStack addition = container.m_8020_(2);

        // Repeats every check from m_5818_ and returns an empty stack on any failure, instead of
        // assuming a match was already confirmed.
        if (!(base.m_41720_() instanceof BackpackItem)) {
            return ItemStack.f_41583_;
        }

        Optional<Holder.Reference<TrimPattern>> pattern = TrimPatterns.m_266468_(access, template);
        Optional<Holder.Reference<TrimMaterial>> material = TrimMaterials.m_266539_(access, addition);

        if (pattern.isEmpty() || material.isEmpty()) {
            return ItemStack.f_41583_;
        }

        ItemStack result = base.m_41777_();
        result.m_41764_(1);

        // The holders' keys are turned into ResourceLocations through the Registries.f_266063_ and
        // Registries.f_266076_ lookups of the same access. A null from either aborts with an empty
        // stack.
        ResourceLocation patternId = access.m_175515_(Registries.f_266063_)
                .m_7981_(pattern.get().m_203334_());
        ResourceLocation materialId = access.m_175515_(Registries.f_266076_)
                .m_7981_(material.get().m_203334_());

        if (patternId == null || materialId == null) {
            return ItemStack.f_41583_;
        }

        // Both IDs are stored as full namespace:path strings, so a pattern ID minecraft:coast is
        // written as "minecraft:coast".
        CompoundTag trimTag = result.m_41698_("Trim");
        trimTag.m_128359_("pattern", patternId.toString());
        trimTag.m_128359_("material", materialId.toString());

        return result;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_266166_(ItemStack stack) {
        // Any SmithingTemplateItem is accepted in the template slot; whether it yields a trim
        // pattern is decided only by the lookup in m_5818_.
        return stack.m_41720_() instanceof SmithingTemplateItem;
    }

    @Override
    public boolean m_266343_(ItemStack stack) {
        return stack.m_41720_() instanceof BackpackItem;
    }

    @Override
    public boolean m_266253_(ItemStack stack) {
        // Every stack is accepted as the addition here; the material lookup in m_5818_ decides
        // whether it actually works.
        return true;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.BACKPACK_TRIM_SMITHING.get();
    }

    @Override
    public boolean m_142505_() {
        return false;
    }
}
