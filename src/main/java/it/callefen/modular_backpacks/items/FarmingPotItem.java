/*
 * Backpack module item that grows crops inside its own item inventory. Water bottles, seeds and
 * soils sit in fixed slot ranges, and on each tick tickModule pairs seed slot i with soil slot i.
 * It looks up a farming-pot recipe in a static cache built from the level's recipe manager and
 * keeps each pair's timer in the stack's custom data. When a pair's timer ends, the generated
 * drops go into the output slots if all of them fit, and the timer restarts. The inventory is
 * rebuilt from the stack's saved data on every capability query and written back after changes.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.compat.SereneSeasonsCompat;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.recipe.FarmingPotRecipe;
import it.callefen.modular_backpacks.recipe.ModRecipeTypes;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * isGilded selects one of two layouts, ordered from index 0 as water, seed, soil, output. The
 * plain pot has 3, 1, 1 and 3 slots (8 in total). The gilded pot has 6, 3, 3 and 6 (18 in total).
 */
public class FarmingPotItem extends Item implements IModuleItem {
    private final boolean isGilded;
    private final String modelId;

    /**
     * Recipe cache keyed by seed item. Several recipes may share a seed and are told apart by
     * their soil. It is shared by every pot, and only rebuildRecipeCache fills it.
     */
    private static final Map<Item, List<FarmingPotRecipe>> RECIPES = new HashMap<>();
    /**
     * Items accepted in the soil and seed slots. Both sets are empty until the cache is built, so
     * placement checks reject every seed and soil before ensureRecipeCache has run.
     */
    private static final Set<Item> VALID_SOILS = new HashSet<>();
    private static final Set<Item> VALID_SEEDS = new HashSet<>();
    private static boolean CACHE_BUILT = false;

    /**
     * Provider with no registries. createInventory compares against this exact instance to decide
     * whether to skip auto-saving.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(Stream.empty());

    /**
     * Item tags named by the Serene Seasons mod, read only when a recipe does not override
     * seasons. A seed carrying several tags grows in each of those seasons.
     */
    private static final TagKey<Item> SPRING_CROPS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sereneseasons", "spring_crops")
    );
    private static final TagKey<Item> SUMMER_CROPS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sereneseasons", "summer_crops")
    );
    private static final TagKey<Item> AUTUMN_CROPS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sereneseasons", "autumn_crops")
    );
    private static final TagKey<Item> WINTER_CROPS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("sereneseasons", "winter_crops")
    );

    public FarmingPotItem(Item.Properties properties, boolean isGilded, String modelId) {
        super(properties);
        this.isGilded = isGilded;
        this.modelId = modelId;
    }

    /**
     * Growth duration in game ticks, read from config on every call. A config change affects
     * timers started afterwards, while running timers keep their stored finish time.
     */
    public static int getGrowthTime() {
        return ModConfig.COMMON.farmingGrowthTime.get();
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each capability query builds a fresh handler from the stack's saved data, using the
        // running server's registries, or a lookup with no registries when none runs.
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> FarmingPotItem.createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
                ItemRegistry.FARMING_POT.get(),
                ItemRegistry.GILDED_FARMING_POT.get()
        );
    }

    /**
     * Builds a fresh handler sized for the pot variant and loads the saved "Inventory" tag if
     * present; a missing tag leaves all slots empty. The stack must hold a FarmingPotItem, or the
     * cast fails. With a real lookup, every content change writes straight back into the stack.
     */
    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {
        FarmingPotItem item = (FarmingPotItem) stack.getItem();
        ItemStackHandler inv = new ItemStackHandler(item.getTotalSlots()) {
            @Override
            public boolean isItemValid(int slot, ItemStack insertStack) {
                return item.isValidForInternalSlot(slot, insertStack);
            }

            @Override
            public int getSlotLimit(int slot) {
                int waterEnd = item.getWaterSlots();
                int seedEnd = waterEnd + item.getSeedSlots();
                int soilEnd = seedEnd + item.getSoilSlots();
                // Seed and soil slots hold one item each, while water and output slots keep the
                // handler's default limit. In the plain pot, indices 3 and 4 are capped.
                if (slot >= waterEnd && slot < soilEnd) return 1;
                return super.getSlotLimit(slot);
            }

            @Override
            protected void onContentsChanged(int slot) {
                // Capability-created handlers without a server have no registry access; their contents are saved by the caller
                if (lookup == EMPTY_LOOKUP) return;
                FarmingPotItem.saveInventory(stack, this, lookup);
            }
        };

        CompoundTag tag = getTag(stack);
        if (tag.contains("Inventory")) {
            inv.deserializeNBT(lookup, tag.getCompound("Inventory"));
        }
        return inv;
    }

    /**
     * Index-based check behind the handler's isItemValid, which insertItem consults. The ranges
     * follow the same water, seed, soil order. Output indices return false, so only
     * insertIntoOutput, which writes through setStackInSlot, can fill them.
     */
    private boolean isValidForInternalSlot(int slot, ItemStack item) {
        if (item.isEmpty()) return false;
        if (item.getItem() instanceof BackpackItem || item.getItem() instanceof IModuleItem) return false;

        int waterEnd = getWaterSlots();
        int seedEnd = waterEnd + getSeedSlots();
        int soilEnd = seedEnd + getSoilSlots();

        if (slot < waterEnd) return isWaterPotion(item);
        if (slot < seedEnd) return VALID_SEEDS.contains(item.getItem());
        if (slot < soilEnd) return VALID_SOILS.contains(item.getItem());
        return false;
    }

    private static boolean isWaterPotion(ItemStack stack) {
        // Only a vanilla potion whose contents are plain water counts. A potion stack with no
        // contents falls back to EMPTY and fails.
        return stack.is(Items.POTION) && stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER);
    }

    private static CompoundTag getTag(ItemStack stack) {
        // Returns a copy, so edits to the tag reach the stack only through saveTag.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Replaces the whole custom data with the given tag, so callers must pass the full tag
     * obtained from getTag, not a fragment.
     */
    private static void saveTag(ItemStack stack, CompoundTag tag) {
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void saveInventory(ItemStack stack, ItemStackHandler inv) {
    }

    /**
     * Reads the current tag fresh so the growth keys already on the stack are kept, then replaces
     * only the Inventory entry.
     */
    public static void saveInventory(ItemStack stack, ItemStackHandler inv, HolderLookup.Provider lookup) {
        CompoundTag tag = getTag(stack);
        tag.put("Inventory", inv.serializeNBT(lookup));
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        saveTag(stack, tag);
    }

    /**
     * Used by tickModule, which edits its own copy of the tag. The inventory is serialized only
     * when the handler is an ItemStackHandler; otherwise the Inventory entry already in that tag
     * is kept.
     */
    private static void saveInventoryWithTag(ItemStack stack, IItemHandler inv, CompoundTag tag, HolderLookup.Provider lookup) {
        if (inv instanceof ItemStackHandler sh) tag.put("Inventory", sh.serializeNBT(lookup));
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        saveTag(stack, tag);
    }

    @Override
    public ModuleSlotRole getSlotRole(ItemStack stack, int index) {
        if (!isGilded) {
            return switch (index) {
                case 0,1,2 -> ModuleSlotRole.BOTTLE;
                case 3 -> ModuleSlotRole.SEED;
                case 4 -> ModuleSlotRole.SOIL;
                case 5,6,7 -> ModuleSlotRole.RESULT;
                default -> ModuleSlotRole.DISABLED;
            };
        }

        if (index < 6) return ModuleSlotRole.BOTTLE;
        if (index < 9) return ModuleSlotRole.SEED;
        if (index < 12) return ModuleSlotRole.SOIL;
        if (index < 18) return ModuleSlotRole.RESULT;
        return ModuleSlotRole.DISABLED;
    }

    @Override
    public boolean mayPlaceInSlot(ItemStack stack, int index, ItemStack item) {
        if (item.isEmpty()) return false;
        if (item.getItem() instanceof BackpackItem || item.getItem() instanceof IModuleItem) return false;
        return switch (getSlotRole(stack, index)) {
            case BOTTLE -> isWaterPotion(item);
            case SEED -> isValidSeedForRecipes(item);
            case SOIL -> isValidSoilForRecipes(item);
            case NORMAL, ECHO -> true;
            default -> false;
        };
    }

    private static boolean isValidSeedForRecipes(ItemStack stack) {
        return !stack.isEmpty() && VALID_SEEDS.contains(stack.getItem());
    }

    private static boolean isValidSoilForRecipes(ItemStack stack) {
        return !stack.isEmpty() && VALID_SOILS.contains(stack.getItem());
    }
    @Override public String getModelId() { return modelId; }
    public boolean isGilded() { return isGilded; }
    public int getWaterSlots() { return isGilded ? 6 : 3; }
    public int getSeedSlots() { return isGilded ? 3 : 1; }
    public int getSoilSlots() { return isGilded ? 3 : 1; }
    public int getOutputSlots() { return isGilded ? 6 : 3; }
    @Override public int getTotalSlots() { return getWaterSlots() + getSeedSlots() + getSoilSlots() + getOutputSlots(); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));
        if (!Screen.hasShiftDown()) {
            tip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, ctx, tip, flag);
            return;
        }
        tip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
        tip.add(Component.translatable("tooltip.modular_backpacks.farming.1").withStyle(ChatFormatting.DARK_GRAY));
        tip.add(Component.translatable("tooltip.modular_backpacks.farming.2").withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(stack, ctx, tip, flag);
    }

    /**
     * Builds into local collections and copies them in at the end. Recipes whose input is air are
     * skipped, as are soil entries that are empty or air. Every remaining recipe input becomes a
     * valid seed, and every listed soil item becomes a valid soil.
     */
    private static void rebuildRecipeCache(Level level) {
        Map<Item, List<FarmingPotRecipe>> recipes = new HashMap<>();
        Set<Item> soils = new HashSet<>();
        Set<Item> seeds = new HashSet<>();
        for (RecipeHolder<FarmingPotRecipe> holder : level.getRecipeManager().getAllRecipesFor(ModRecipeTypes.FARMING_POT_TYPE.get())) {
            FarmingPotRecipe r = holder.value();
            if (r.getInput() == Items.AIR) continue;
            recipes.computeIfAbsent(r.getInput(), k -> new ArrayList<>()).add(r);
            seeds.add(r.getInput());
            for (ItemStack soil : r.getSoils().getItems()) {
                if (!soil.isEmpty() && soil.getItem() != Items.AIR) {
                    soils.add(soil.getItem());
                }
            }
        }
        RECIPES.clear();
        RECIPES.putAll(recipes);
        VALID_SOILS.clear();
        VALID_SOILS.addAll(soils);
        VALID_SEEDS.clear();
        VALID_SEEDS.addAll(seeds);
        CACHE_BUILT = true;
    }

    /**
     * Returns the first recipe for the seed whose soil ingredient accepts the soil stack, in
     * recipe-manager order. It returns null when the seed has no recipes or no soil matches.
     */
    private static FarmingPotRecipe findMatchingRecipe(ItemStack seed, ItemStack soil) {
        List<FarmingPotRecipe> list = RECIPES.get(seed.getItem());
        if (list == null) return null;
        for (FarmingPotRecipe r : list) {
            if (r.getSoils().test(soil)) return r;
        }
        return null;
    }

    /**
     * Builds the cache lazily on first use. tickModule calls this on every tick, so the cache
     * fills the first time any pot ticks after an invalidation.
     */
    public static void ensureRecipeCache(Level level) {
        if (!CACHE_BUILT) {
            rebuildRecipeCache(level);
        }
    }

    /**
     * Clears everything, so the next ensureRecipeCache rebuilds from the current recipe manager.
     */
    public static void invalidateRecipeCache() {
        CACHE_BUILT = false;
        RECIPES.clear();
        VALID_SOILS.clear();
        VALID_SEEDS.clear();
    }

    /**
     * Collects lowercase season names for each Serene Seasons tag the seed carries. An empty set
     * means the seed carries none of them.
     */
    private static Set<String> getSereneSeasonsForItem(ItemStack seed) {
        Set<String> seasons = new HashSet<>();
        if (seed.is(SPRING_CROPS)) seasons.add("spring");
        if (seed.is(SUMMER_CROPS)) seasons.add("summer");
        if (seed.is(AUTUMN_CROPS)) seasons.add("autumn");
        if (seed.is(WINTER_CROPS)) seasons.add("winter");
        return seasons;
    }

    /**
     * Growth is allowed whenever seasons are off in config, the compat mod is absent, or the
     * current season is null or empty. A recipe that overrides seasons uses its own list, and an
     * empty list allows every season. Otherwise the seed's tags decide, and an untagged seed grows
     * all year.
     */
    private static boolean isSeasonAllowed(FarmingPotRecipe recipe, ItemStack seed, Level level) {
        if (!ModConfig.COMMON.enableFarmingSeasons.get()) return true;
        if (!SereneSeasonsCompat.isLoaded()) return true;

        String currentSeason = SereneSeasonsCompat.getCurrentSeason(level);

        if (currentSeason == null || currentSeason.isEmpty()) {
            return true;
        }

        if (recipe.shouldOverrideSeasons()) {
            Set<String> jsonSeasons = recipe.getSeasons();
            return jsonSeasons.isEmpty() || jsonSeasons.contains(currentSeason);
        }

        Set<String> sereneSeasons = getSereneSeasonsForItem(seed);
        return sereneSeasons.isEmpty() || sereneSeasons.contains(currentSeason);
    }

    /**
     * Runs one growth step for each seed/soil pair against the capability inventory and a copied
     * tag. Any timer or inventory change sets changed, so a single save at the end writes both
     * together.
     */
    public void tickModule(ItemStack stack, Level level) {
        ensureRecipeCache(level);

        IItemHandler inv = stack.getCapability(Capabilities.ItemHandler.ITEM);
        if (inv == null) return;

        CompoundTag tag = getTag(stack);
        boolean changed = false;
        long time = level.getGameTime();
        int growthTime = getGrowthTime();

        // Looked up once before the loop and again only after a bottle is used, so all pairs draw
        // on the leftmost water bottle.
        int waterSlot = getLeftmostWaterSlot(inv);

        for (int i = 0; i < getSeedSlots(); i++) {
            // Pair i uses seed slot water+i and soil slot water+seeds+i. In a gilded pot, pair 1
            // is seed slot 7 with soil slot 10.
            int seedSlot = getWaterSlots() + i;
            int soilSlot = getWaterSlots() + getSeedSlots() + i;

            String finishKey = "FinishTime_" + i;
            String startKey = "StartTime_" + i;
            String progKey = "Progress_" + i;
            String maxKey = "ProgressMax_" + i;

            ItemStack seed = inv.getStackInSlot(seedSlot);
            ItemStack soil = inv.getStackInSlot(soilSlot);

            // A missing input, missing recipe, wrong season or missing water removes this pair's
            // timer keys, so growth restarts from zero once conditions return.
            if (seed.isEmpty() || soil.isEmpty()) {
                if (clearGrowthTags(tag, finishKey, startKey, progKey, maxKey)) changed = true;
                continue;
            }

            FarmingPotRecipe recipe = findMatchingRecipe(seed, soil);
            if (recipe == null || !isSeasonAllowed(recipe, seed, level)) {
                if (clearGrowthTags(tag, finishKey, startKey, progKey, maxKey)) changed = true;
                continue;
            }

            if (recipe.needsWater() && waterSlot == -1) {
                if (clearGrowthTags(tag, finishKey, startKey, progKey, maxKey)) changed = true;
                continue;
            }

            // The first valid tick only starts the timer. For example, at game time 1000 with
            // growth time 1200, the finish time is 2200 and nothing is harvested on this tick.
            if (!tag.contains(finishKey)) {
                tag.putLong(startKey, time);
                tag.putLong(finishKey, time + growthTime);
                tag.putInt(progKey, 0);
                tag.putInt(maxKey, growthTime);
                changed = true;
                continue;
            }

            long finishTime = tag.getLong(finishKey);
            if (time >= finishTime) {
                // Drops are rolled and test-inserted first. If any drop does not fit, or the roll
                // produced nothing, the timer stays expired and a fresh roll is tried on the next
                // tick.
                List<ItemStack> drops = recipe.generate(level.random);
                boolean inserted = insertIntoOutput(inv, drops, true);
                if (inserted) {
                    // The commit writes the output slots through setStackInSlot. The timer then
                    // restarts from the current time, not from the old finish time.
                    insertIntoOutput(inv, drops, false);
                    tag.putLong(startKey, time);
                    tag.putLong(finishKey, time + growthTime);
                    tag.putInt(progKey, 0);
                    tag.putInt(maxKey, growthTime);

                    // Each harvest has a chance to use up one water bottle
                    if (recipe.needsWater() && level.random.nextFloat() < 0.15f) {
                        ItemStack water = inv.getStackInSlot(waterSlot);
                        water.shrink(1);
                        if (water.isEmpty() && inv instanceof IItemHandlerModifiable mod) {
                            // An emptied bottle slot becomes a glass bottle, which is not a water
                            // potion, so the next lookup moves on to another slot or returns -1.
                            mod.setStackInSlot(waterSlot, new ItemStack(Items.GLASS_BOTTLE));
                        }
                        waterSlot = getLeftmostWaterSlot(inv);
                    }
                    changed = true;
                }
            } else {
                // Progress is the number of ticks elapsed toward the finish time; for example,
                // growth 1200, finish 2200 and time 1500 give 1200 - 700 = 500. If the configured
                // time has shrunk below the remaining ticks, the result clamps at 0.
                int prog = (int) Math.max(0, growthTime - (finishTime - time));
                tag.putInt(progKey, prog);
                tag.putInt(maxKey, growthTime);
                changed = true;
            }
        }

        // registryAccess is passed here, so the inventory is serialized even when the capability
        // handler was built with the empty lookup and skipped its own saves.
        if (changed) saveInventoryWithTag(stack, inv, tag, level.registryAccess());
    }

    /**
     * Removes the four keys for one pair and reports whether any existed, so an already idle pair
     * does not force a save on every tick.
     */
    private static boolean clearGrowthTags(CompoundTag tag, String finishKey, String startKey, String progKey, String maxKey) {
        boolean changed = false;
        if (tag.contains(finishKey)) {
            tag.remove(finishKey);
            changed = true;
        }
        if (tag.contains(startKey)) {
            tag.remove(startKey);
            changed = true;
        }
        if (tag.contains(progKey)) {
            tag.remove(progKey);
            changed = true;
        }
        if (tag.contains(maxKey)) {
            tag.remove(maxKey);
            changed = true;
        }
        return changed;
    }

    /**
     * Index of the first water potion among the water slots, or -1 when there is none.
     */
    private int getLeftmostWaterSlot(IItemHandler inv) {
        for (int i = 0; i < getWaterSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (isWaterPotion(stack)) return i;
        }
        return -1;
    }

    /**
     * Works on copies of the output slots. Each drop fills the first empty slot or tops up
     * matching stacks in order, and any leftover fails the whole batch. The copies are written
     * back only when simulate is false, and that needs a modifiable handler. An empty drop list
     * returns false.
     */
    private boolean insertIntoOutput(IItemHandler inv, List<ItemStack> items, boolean simulate) {
        if (items.isEmpty()) return false;
        int outStart = getWaterSlots() + getSeedSlots() + getSoilSlots();
        int outEnd = outStart + getOutputSlots();
        List<ItemStack> virtualOutputs = new ArrayList<>();
        for (int i = outStart; i < outEnd; i++) {
            ItemStack slotStack = inv.getStackInSlot(i);
            virtualOutputs.add(slotStack.isEmpty() ? ItemStack.EMPTY : slotStack.copy());
        }
        for (ItemStack item : items) {
            ItemStack remainder = item.copy();
            if (remainder.isEmpty()) continue;
            for (int i = 0; i < virtualOutputs.size() && !remainder.isEmpty(); i++) {
                ItemStack vSlot = virtualOutputs.get(i);
                if (vSlot.isEmpty()) {
                    virtualOutputs.set(i, remainder.copy());
                    remainder = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(vSlot, remainder)) {
                    int space = vSlot.getMaxStackSize() - vSlot.getCount();
                    if (space > 0) {
                        int move = Math.min(space, remainder.getCount());
                        vSlot.grow(move);
                        remainder.shrink(move);
                    }
                }
            }
            if (!remainder.isEmpty()) return false;
        }
        if (!simulate) {
            if (!(inv instanceof IItemHandlerModifiable mod)) return false;
            for (int i = 0; i < virtualOutputs.size(); i++) {
                mod.setStackInSlot(outStart + i, virtualOutputs.get(i));
            }
        }
        return true;
    }

    @Override
    public int[] getSlotPosition(int i) {
        // Fixed GUI offsets: three columns at x -59, -41 and -23, with rows spaced 18 apart.
        int COL1 = -59, COL2 = -41, COL3 = -23;
        int ROW1 = 46, ROW2 = 64, ROW3 = 82;
        int SEED_Y = 100, SOIL_Y = 136, NORMAL_OUT_Y = 118;

        if (!isGilded) {
            if (i == 0) return new int[]{COL1, ROW1};
            if (i == 1) return new int[]{COL2, ROW1};
            if (i == 2) return new int[]{COL3, ROW1};
            if (i == 3) return new int[]{COL2, ROW2 + 3};
            if (i == 4) return new int[]{COL2, ROW3 + 3};
            if (i == 5) return new int[]{COL1, NORMAL_OUT_Y};
            if (i == 6) return new int[]{COL2, NORMAL_OUT_Y};
            if (i == 7) return new int[]{COL3, NORMAL_OUT_Y};
        } else {
            if (i < 6) {
                // Gilded water slots form two rows of three, with i%3 picking the column; for
                // example, index 4 is the middle column of the second row.
                int x = (i % 3 == 0) ? COL1 : (i % 3 == 1) ? COL2 : COL3;
                int y = (i < 3) ? ROW1 : ROW2;
                return new int[]{x, y};
            }
            if (i < 9) {
                int x = (i == 6) ? COL1 : (i == 7) ? COL2 : COL3;
                return new int[]{x, SEED_Y - 15};
            }
            if (i < 12) {
                int x = (i == 9) ? COL1 : (i == 10) ? COL2 : COL3;
                return new int[]{x, SOIL_Y - 33};
            }
            if (i < 18) {
                int index = i - 12;
                int x = (index % 3 == 0) ? COL1 : (index % 3 == 1) ? COL2 : COL3;
                // Gilded outputs sit in two rows below NORMAL_OUT_Y, at y 136 and 154.
                int y = (index < 3) ? NORMAL_OUT_Y + 18 : NORMAL_OUT_Y + 36;
                return new int[]{x, y};
            }
        }
        // Any index outside the layout is placed far away from every other slot.
        return new int[]{-2000, -2000};
    }
}
