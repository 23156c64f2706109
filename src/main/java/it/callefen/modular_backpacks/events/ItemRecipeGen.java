/*
 * Generates the mod's crafting and smithing recipes as data when the data generator runs.
 * buildRecipes sends each builder to the shared RecipeOutput, either directly or through
 * conditional, which returns an output that attaches a ModuleEnabledCondition named after one
 * module key. The backpack, the netherite buckler upgrade and the horizon trim duplication are
 * written without any condition; every other recipe carries exactly one module condition. Several
 * recipes use another mod item as an ingredient, forming upgrade chains such as pouch to latched
 * pouch to studded or echo pouch.
 */
package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.recipe.conditions.ModuleEnabledCondition;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.SmithingTransformRecipeBuilder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.conditions.WithConditions;

public class ItemRecipeGen extends RecipeProvider {
    /**
     * The registry lookup future is passed straight to RecipeProvider, which resolves it before
     * calling buildRecipes, so recipes can refer to tags and registered items.
     */
    public ItemRecipeGen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Builds one condition from the module key and gives it to output.withConditions, so any
     * recipe saved through the returned carrier is written with that condition attached. The same
     * condition object is also stored in the WithConditions wrapper, but callers only read
     * carrier(), so the attached condition is what reaches the generated file.
     */
    private WithConditions<RecipeOutput> conditional(RecipeOutput output, String module) {
        ModuleEnabledCondition condition = new ModuleEnabledCondition(module);
        return new WithConditions<>(output.withConditions(condition), condition);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // The backpack is saved straight to output with no module condition. Each '-defined letter
        // maps to one ingredient, spaces are empty grid cells, and the unlock criterion adds the
        // recipe to the recipe book once the player holds leather.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.BACKPACK.get())
                .pattern("SLS")
                .pattern("LCL")
                .pattern(" L ")
                .define('L', Items.LEATHER)
                .define('S', Tags.Items.STRINGS)
                .define('C', Items.COPPER_INGOT)
                .unlockedBy("has_leather", has(Items.LEATHER))
                .save(output);

        // A 2x2 pattern, so it also fits the player's inventory crafting grid. Tags.Items.STRINGS
        // accepts any item in that tag, not only vanilla string.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.POUCH.get())
                .pattern("SL")
                .pattern("LS")
                .define('L', Items.LEATHER)
                .define('S', Tags.Items.STRINGS)
                .unlockedBy("has_leather", has(Items.LEATHER))
                .save(conditional(output, "pouch").carrier());

        // The pouch sits in the centre cell and is consumed. The condition names only
        // "latched_pouch", so this recipe does not check the "pouch" key even though it needs a
        // pouch as input.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.LATCHED_POUCH.get())
                .pattern("NHN")
                .pattern("IPI")
                .pattern("NIN")
                .define('N', Items.IRON_NUGGET)
                .define('H', Items.TRIPWIRE_HOOK)
                .define('I', Items.IRON_INGOT)
                .define('P', ItemRegistry.POUCH.get())
                .unlockedBy("has_pouch", has(ItemRegistry.POUCH.get()))
                .save(conditional(output, "latched_pouch").carrier());

        // Both this recipe and the echo pouch below consume a latched pouch, giving two separate
        // branches from the same item, each behind its own module key.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.STUDDED_POUCH.get())
                .pattern("MDM")
                .pattern("DLD")
                .pattern("MDM")
                .define('M', Items.PHANTOM_MEMBRANE)
                .define('D', Items.DIAMOND)
                .define('L', ItemRegistry.LATCHED_POUCH.get())
                .unlockedBy("has_latched_pouch", has(ItemRegistry.LATCHED_POUCH.get()))
                .save(conditional(output, "studded_pouch").carrier());

        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.ECHO_POUCH.get())
                .pattern(" A ")
                .pattern("SLS")
                .pattern(" S ")
                .define('A', Items.AMETHYST_SHARD)
                .define('S', Items.ECHO_SHARD)
                .define('L', ItemRegistry.LATCHED_POUCH.get())
                .unlockedBy("has_latched_pouch", has(ItemRegistry.LATCHED_POUCH.get()))
                .save(conditional(output, "echo_pouch").carrier());
        // Rows "C C" and "B B" leave the middle column empty, and ItemTags.TERRACOTTA takes any
        // item in that tag for the bottom centre.
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, ItemRegistry.FARMING_POT.get())
                .pattern("C C")
                .pattern("B B")
                .pattern(" T ")
                .define('C', Items.COPPER_INGOT)
                .define('B', Items.BRICK)
                .define('T', ItemTags.TERRACOTTA)
                .unlockedBy("has_copper", has(Items.COPPER_INGOT))
                .save(conditional(output, "farming_pot").carrier())
        ;

        // Upgrades the plain farming pot in the centre cell, so a farming pot must be crafted
        // before this one can be made.
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, ItemRegistry.GILDED_FARMING_POT.get())
                .pattern("G G")
                .pattern("BFB")
                .pattern("NGN")
                .define('G', Items.GOLD_INGOT)
                .define('B', Items.BONE)
                .define('F', ItemRegistry.FARMING_POT.get())
                .define('N', Items.GOLD_NUGGET)
                .unlockedBy("has_farming_pot", has(ItemRegistry.FARMING_POT.get()))
                .save(conditional(output, "gilded_farming_pot").carrier())
        ;

        // Uses the same leather, copper and string group as the backpack, in a different shape,
        // and unlocks with leather as well.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ItemRegistry.QUIVER.get())
                .pattern("L L")
                .pattern("C C")
                .pattern("SLS")
                .define('L', Items.LEATHER)
                .define('C', Items.COPPER_INGOT)
                .define('S', Tags.Items.STRINGS)
                .unlockedBy("has_leather", has(Items.LEATHER))
                .save(conditional(output, "quiver").carrier());
        // Wraps the plain quiver with gold ingots and iron, using it up in the centre cell.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ItemRegistry.GILDED_QUIVER.get())
                .pattern("N N")
                .pattern("GQG")
                .pattern("NIN")
                .define('N', Items.IRON_NUGGET)
                .define('G', Items.GOLD_INGOT)
                .define('I', Items.IRON_INGOT)
                .define('Q', ItemRegistry.QUIVER.get())
                .unlockedBy("has_quiver", has(ItemRegistry.QUIVER.get()))
                .save(conditional(output, "gilded_quiver").carrier())
        ;
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, ItemRegistry.COOKING_POT.get())
                .pattern("I I")
                .pattern("NIN")
                .pattern("SRS")
                .define('I', Items.IRON_INGOT)
                .define('N', Items.IRON_NUGGET)
                .define('S', Items.STICK)
                .define('R', Items.REDSTONE)
                .unlockedBy("has_iron", has(Items.IRON_INGOT))
                .save(conditional(output, "cooking_pot").carrier());

        // ItemTags.PLANKS accepts any plank type for the single centre cell, with iron nuggets
        // filling both outer rows.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ItemRegistry.BUCKLER.get())
                .pattern("NNN")
                .pattern("IPI")
                .pattern("NNN")
                .define('N', Items.IRON_NUGGET)
                .define('I', Items.IRON_INGOT)
                .define('P', ItemTags.PLANKS)
                .unlockedBy("has_iron", has(Items.IRON_INGOT))
                .save(conditional(output, "buckler").carrier());

        // Second buckler tier: the basic buckler in the centre plus two diamonds and two obsidian,
        // and it is itself the base item for the smithing step below.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ItemRegistry.REINFORCED_BUCKLER.get())
                .pattern(" D ")
                .pattern("OBO")
                .pattern(" D ")
                .define('D', Items.DIAMOND)
                .define('O', Items.OBSIDIAN)
                .define('B', ItemRegistry.BUCKLER.get())
                .unlockedBy("has_buckler", has(ItemRegistry.BUCKLER.get()))
                .save(conditional(output, "reinforced_buckler").carrier());

        // Smithing transform taking a netherite upgrade template, the reinforced buckler and a
        // netherite ingot and producing the netherite buckler. It is saved to output with no
        // module condition, and the explicit id is given because this builder does not create one
        // from the result item.
        SmithingTransformRecipeBuilder.smithing(
                        Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                        Ingredient.of(ItemRegistry.REINFORCED_BUCKLER.get()),
                        Ingredient.of(Items.NETHERITE_INGOT),
                        RecipeCategory.COMBAT,
                        ItemRegistry.NETHERITE_BUCKLER.get()
                )
                .unlocks("has_reinforced_buckler", has(ItemRegistry.REINFORCED_BUCKLER.get()))
                .save(output, "modular_backpacks:netherite_buckler_upgrade");


        // Another 2x2 recipe; ItemTags.WOOL accepts any wool colour, and the recipe unlocks on
        // holding any wool item.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.SACK.get())
                .pattern("SW")
                .pattern("WS")
                .define('S', Tags.Items.STRINGS)
                .define('W', ItemTags.WOOL)
                .unlockedBy("has_wool", has(ItemTags.WOOL))
                .save(conditional(output, "sack").carrier());

        // Upgrades the sack in the centre cell, with phantom membranes above and below it and iron
        // ingots on either side.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.PHANTOM_STITCH_SACK.get())
                .pattern("NMN")
                .pattern("ISI")
                .pattern("NMN")
                .define('N', Items.IRON_NUGGET)
                .define('M', Items.PHANTOM_MEMBRANE)
                .define('I', Items.IRON_INGOT)
                .define('S', ItemRegistry.SACK.get())
                .unlockedBy("has_sack", has(ItemRegistry.SACK.get()))
                .save(conditional(output, "phantom_stitch_sack").carrier());

        // The pattern runs diagonally from top left to bottom right and leaves four cells empty,
        // so the items must be placed in those exact positions.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.CLIMBING_GEAR.get())
                .pattern("NI ")
                .pattern("H L")
                .pattern("  S")
                .define('N', Items.IRON_NUGGET)
                .define('I', Items.IRON_INGOT)
                .define('H', Items.GOAT_HORN)
                .define('L', Items.LEATHER)
                .define('S', Tags.Items.STRINGS)
                .unlockedBy("has_iron", has(Items.IRON_INGOT))
                .save(conditional(output, "climbing_gear").carrier());

        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.POTION_POUCH.get())
                .pattern("BBB")
                .pattern("LSL")
                .pattern(" L ")
                .define('S', Tags.Items.STRINGS)
                .define('B', Items.GLASS_BOTTLE)
                .define('L', Items.LEATHER)
                .unlockedBy("has_glass_bottle", has(Items.GLASS_BOTTLE))
                .save(conditional(output, "potion_pouch").carrier());

        // Upgrades the potion pouch, swapping its leather and string for nether wart and keeping
        // the same row of three glass bottles on top.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.POTION_BAG.get())
                .pattern("BBB")
                .pattern("WPW")
                .pattern(" W ")
                .define('W', Items.NETHER_WART)
                .define('B', Items.GLASS_BOTTLE)
                .define('P', ItemRegistry.POTION_POUCH.get())
                .unlockedBy("has_potion_pouch", has(ItemRegistry.POTION_POUCH.get()))
                .save(conditional(output, "potion_bag").carrier());

        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.TOOLBOX.get())
                .pattern(" I ")
                .pattern("GGG")
                .pattern("GNG")
                .define('G', Items.GOLD_INGOT)
                .define('I', Items.IRON_INGOT)
                .define('N', Items.IRON_NUGGET)
                .unlockedBy("has_gold", has(Items.GOLD_INGOT))
                .save(conditional(output, "toolbox").carrier());

        // Surrounds a vanilla crafting table with gold and copper, and unlocks as soon as the
        // player holds a crafting table.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.CRAFTING_STATION.get())
                .pattern("NCN")
                .pattern("GTG")
                .pattern("NCN")
                .define('G', Items.GOLD_INGOT)
                .define('T', Items.CRAFTING_TABLE)
                .define('N', Items.GOLD_NUGGET)
                .define('C', Items.COPPER_INGOT)
                .unlockedBy("has_crafting_table", has(Items.CRAFTING_TABLE))
                .save(conditional(output, "crafting_station").carrier());

        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.COPPER_TANK.get())
                .pattern(" C ")
                .pattern("CGC")
                .pattern(" C ")
                .define('C', Items.COPPER_INGOT)
                .define('G', Items.GLASS)
                .unlockedBy("has_copper_ingot", has(Items.COPPER_INGOT))
                .save(conditional(output, "copper_tank").carrier());

        // Second tank tier: the copper tank in the centre with four obsidian blocks in a plus
        // shape.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.OBSIDIAN_TANK.get())
                .pattern(" O ")
                .pattern("OTO")
                .pattern(" O ")
                .define('O', Items.OBSIDIAN)
                .define('T', ItemRegistry.COPPER_TANK.get())
                .unlockedBy("has_copper_tank", has(ItemRegistry.COPPER_TANK.get()))
                .save(conditional(output, "obsidian_tank").carrier());

        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ItemRegistry.GLIDER.get())
                .pattern("MMM")
                .pattern("FBF")
                .pattern(" M ")
                .define('B', Items.BLUE_DYE)
                .define('F', Items.FEATHER)
                .define('M', Items.PHANTOM_MEMBRANE)
                .unlockedBy("has_phantom_membrane", has(Items.PHANTOM_MEMBRANE))
                .save(conditional(output, "glider").carrier());

        // Duplication recipe: one template plus seven diamonds and a seagrass yields 2 templates,
        // a net gain of one per craft. It is saved to output with no module condition, and the
        // explicit id is needed because the result item is also an ingredient, so it gets its own
        // name rather than one taken from the item.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get(), 2)
                .pattern("DTD")
                .pattern("DSD")
                .pattern("DDD")
                .define('S', Items.SEAGRASS)
                .define('D', Items.DIAMOND)
                .define('T', ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get())
                .unlockedBy("has_horizon_trim", has(ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get()))
                .save(output, "modular_backpacks:horizon_trim_duplication");


    }
}
