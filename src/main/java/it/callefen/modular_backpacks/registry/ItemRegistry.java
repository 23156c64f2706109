/*
 * Creates every item of the mod through one deferred register. Each entry is a supplier, so no
 * item object is built until item registration runs. Module items are mostly single-stack
 * instances of classes from the items package, and several tiers share one class while differing
 * only in the number, flags and short string tag passed to its constructor. Registration does not
 * depend on config; config flags are read elsewhere and only control visibility in the creative
 * tab. The file also declares the bat banner pattern tag and four collectibles built on vanilla
 * item types.
 */
package it.callefen.modular_backpacks.registry;

import it.callefen.modular_backpacks.items.AncientSieveItem;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.BagOWindItem;
import it.callefen.modular_backpacks.items.BucklerItem;
import it.callefen.modular_backpacks.items.ClimbingItem;
import it.callefen.modular_backpacks.items.CookingPotItem;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.items.EchoPouchItem;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.items.GliderItem;
import it.callefen.modular_backpacks.items.PotionPouchItem;
import it.callefen.modular_backpacks.items.PouchItem;
import it.callefen.modular_backpacks.items.QuiverItem;
import it.callefen.modular_backpacks.items.SackItem;
import it.callefen.modular_backpacks.items.ToolboxItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry entry point for all backpack module items and collectible items.
 */
public class ItemRegistry {
    /**
     * Every holder below resolves only after this register is attached to the mod event bus and
     * item registration has run. Calling get() earlier fails.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "modular_backpacks");

    // --- Backpack ---
    public static final DeferredHolder<Item, Item> BACKPACK = ITEMS.register("backpack", () -> new BackpackItem(new Item.Properties().stacksTo(1)));

    // --- Pouches ---
    public static final DeferredHolder<Item, Item> POUCH = ITEMS.register("pouch", () -> new PouchItem(new Item.Properties().stacksTo(1), 6, "pouch1"));
    /**
     * Latched and studded pouches reuse PouchItem and differ from the base pouch only by the
     * number (12 and 18 against 6) and the string tag. A change to PouchItem behaviour therefore
     * affects all three pouches.
     */
    public static final DeferredHolder<Item, Item> LATCHED_POUCH = ITEMS.register("latched_pouch", () -> new PouchItem(new Item.Properties().stacksTo(1), 12, "pouch2"));
    /**
     * The string tags run from pouch1 to pouch3 in tier order. Every tag passed in this file is
     * distinct.
     */
    public static final DeferredHolder<Item, Item> STUDDED_POUCH = ITEMS.register("studded_pouch", () -> new PouchItem(new Item.Properties().stacksTo(1), 18, "pouch3"));

    // --- Echo Pouch ---
    public static final DeferredHolder<Item, Item> ECHO_POUCH = ITEMS.register("echo_pouch", () -> new EchoPouchItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), 9, "echo1"));

    // --- Quivers ---
    public static final DeferredHolder<Item, Item> QUIVER = ITEMS.register("quiver", () -> new QuiverItem(new Item.Properties().stacksTo(1), false, "quiver1"));
    /**
     * The gilded quiver shares QuiverItem with the plain one and differs only by passing true and
     * by its string tag.
     */
    public static final DeferredHolder<Item, Item> GILDED_QUIVER = ITEMS.register("gilded_quiver", () -> new QuiverItem(new Item.Properties().stacksTo(1), true, "quiver2"));

    // --- Farming Pots ---
    public static final DeferredHolder<Item, Item> FARMING_POT = ITEMS.register("farming_pot", () -> new FarmingPotItem(new Item.Properties().stacksTo(1), false, "farming1"));
    /**
     * As with the quivers, the gilded farming pot is FarmingPotItem with the boolean set to true.
     */
    public static final DeferredHolder<Item, Item> GILDED_FARMING_POT = ITEMS.register("gilded_farming_pot", () -> new FarmingPotItem(new Item.Properties().stacksTo(1), true, "farming2"));

    // --- Cooking Pot ---
    public static final DeferredHolder<Item, Item> COOKING_POT = ITEMS.register("cooking_pot", () -> new CookingPotItem(new Item.Properties().stacksTo(1), "cooking1"));

    // --- Bucklers ---
    public static final DeferredHolder<Item, Item> BUCKLER = ITEMS.register("buckler", () -> new BucklerItem(new Item.Properties().stacksTo(1).durability(165), false, false, "buckler1"));
    /**
     * Bucklers are the only module items with durability: 165, 363 and 407 uses. The reinforced
     * tier sets the first flag, and the netherite tier sets both flags.
     */
    public static final DeferredHolder<Item, Item> REINFORCED_BUCKLER = ITEMS.register("reinforced_buckler", () -> new BucklerItem(new Item.Properties().stacksTo(1).durability(363), true, false, "buckler2"));
    /**
     * fireResistant stops the netherite buckler from burning up as a dropped item in fire or lava.
     */
    public static final DeferredHolder<Item, Item> NETHERITE_BUCKLER = ITEMS.register("netherite_buckler", () -> new BucklerItem(new Item.Properties().stacksTo(1).durability(407).fireResistant(), true, true, "buckler3"));

    // --- Sacks ---
    public static final DeferredHolder<Item, Item> SACK = ITEMS.register("sack", () -> new SackItem(new Item.Properties().stacksTo(1), false, "sack1"));
    /**
     * The phantom stitch sack is SackItem with the boolean set to true.
     */
    public static final DeferredHolder<Item, Item> PHANTOM_STITCH_SACK = ITEMS.register("phantom_stitch_sack", () -> new SackItem(new Item.Properties().stacksTo(1), true, "sack2"));

    // --- Climbing Gear ---
    public static final DeferredHolder<Item, Item> CLIMBING_GEAR = ITEMS.register("climbing_gear", () -> new ClimbingItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), "climbing1"));

    // --- Potion containers ---
    public static final DeferredHolder<Item, Item> POTION_POUCH = ITEMS.register("potion_pouch", () -> new PotionPouchItem(new Item.Properties().stacksTo(1), 3, "potion1"));
    /**
     * The potion bag is PotionPouchItem with 9 in place of the pouch's 3.
     */
    public static final DeferredHolder<Item, Item> POTION_BAG = ITEMS.register("potion_bag", () -> new PotionPouchItem(new Item.Properties().stacksTo(1), 9, "potion2"));

    // --- Toolbox ---
    public static final DeferredHolder<Item, Item> TOOLBOX = ITEMS.register("toolbox", () -> new ToolboxItem(new Item.Properties().stacksTo(1), 9, "toolbox1"));

    // --- Crafting Station ---
    public static final DeferredHolder<Item, Item> CRAFTING_STATION = ITEMS.register("crafting_station", () -> new CraftingStationItem(new Item.Properties().stacksTo(1), "crafting"));

    // --- Bag O' Wind ---
    public static final DeferredHolder<Item, Item> BAG_O_WIND = ITEMS.register("bag_o_wind", () -> new BagOWindItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), "bagowind"));

    // --- Ancient Sieve ---
    public static final DeferredHolder<Item, Item> ANCIENT_SIEVE = ITEMS.register("ancient_sieve", () -> new AncientSieveItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), "ancientsieve"));

    // --- Tanks ---
    public static final DeferredHolder<Item, Item> COPPER_TANK = ITEMS.register("copper_tank", () -> new CopperTankItem(new Item.Properties(), false, "tank1"));
    /**
     * Neither tank calls stacksTo, so both keep the default maximum stack size of 64, unlike the
     * other module items. The obsidian tank passes true.
     */
    public static final DeferredHolder<Item, Item> OBSIDIAN_TANK = ITEMS.register("obsidian_tank", () -> new CopperTankItem(new Item.Properties(), true, "tank2"));

    // --- Glider ---
    public static final DeferredHolder<Item, Item> GLIDER = ITEMS.register("glider", () -> new GliderItem(new Item.Properties().stacksTo(1), "glider"));

    // --- Collectibles ---
    public static final DeferredHolder<Item, Item> FOSSILIZED_FRUIT = ITEMS.register("fossilized_fruit", () -> new Item(new Item.Properties().stacksTo(1)) {
        // This anonymous Item subclass only overrides the tooltip. It adds two fixed lines, grey
        // and then dark grey, ahead of whatever the default implementation appends.
        @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_cosmetic").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.commission_sample_user").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, context, tooltip, flag);
        }
    });

    /**
     * The shrimp repeats the fossilized fruit's tooltip code, so the two must be kept in step by
     * hand.
     */
    public static final DeferredHolder<Item, Item> SHRIMP = ITEMS.register("shrimp", () -> new Item(new Item.Properties().stacksTo(1)) {
        @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_cosmetic").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.commission_sample_user").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, context, tooltip, flag);
        }
    });

    /**
     * This is a tag key, not a pattern. The patterns the item unlocks are whatever the
     * modular_backpacks:bat tag lists in data.
     */
    public static final TagKey<BannerPattern> BAT_PATTERN = TagKey.create(Registries.BANNER_PATTERN, ResourceLocation.fromNamespaceAndPath("modular_backpacks", "bat"));

    /**
     * Uses the vanilla BannerPatternItem with a stack size of 1.
     */
    public static final DeferredHolder<Item, Item> BAT_BANNER_PATTERN = ITEMS.register("bat_banner_pattern",
            () -> new BannerPatternItem(BAT_PATTERN, new Item.Properties().stacksTo(1)));

    /**
     * Built by the vanilla armor trim template factory and identified by modular_backpacks:horizon
     * rather than by a custom item class. Unlike most entries here, its properties are not set in
     * this file.
     */
    public static final DeferredHolder<Item, Item> HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE = ITEMS.register("horizon_armor_trim_smithing_template", () ->
            SmithingTemplateItem.createArmorTrimTemplate(
                    ResourceLocation.fromNamespaceAndPath("modular_backpacks", "horizon")
            )
    );
}
