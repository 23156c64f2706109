// Stand-in for Minecraft's Items: the vanilla items that the mod names, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item AXOLOTL_BUCKET = register("axolotl_bucket", new Item.Properties().stacksTo(1));
    public static final Item BLUE_DYE = register("blue_dye", new DyeItem(DyeColor.BLUE, new Item.Properties()));
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item BRICK = register("brick", new Item.Properties());
    /**
     * Here the buckets, including the fish, tadpole and axolotl buckets, are plain items, so they
     * pick up and place neither fluids nor mobs, unlike Minecraft's bucket classes.
     */
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item COD_BUCKET = register("cod_bucket", new Item.Properties().stacksTo(1));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    /**
     * Here this and the other block items, such as glass, jukebox, lanterns, obsidian and
     * seagrass, are plain items that place nothing, unlike Minecraft's block items.
     */
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item ECHO_SHARD = register("echo_shard", new Item.Properties());
    public static final Item ELYTRA = register("elytra", new ElytraItem(new Item.Properties().durability(432).rarity(Rarity.UNCOMMON)));
    /**
     * Minecraft gives the enchanted book a class of its own, while this stub only makes isFoil
     * return true.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)) {
        @Override public boolean isFoil(ItemStack stack) { return true; }
    });
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item GLASS = register("glass", new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item GLOW_BERRIES = register("glow_berries", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build())));
    public static final Item GOAT_HORN = register("goat_horn", new Item.Properties().stacksTo(1));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    /**
     * Minecraft's honey bottle can be drunk, but this one has no food properties.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item.Properties().craftRemainder(GLASS_BOTTLE).stacksTo(16));
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item JUKEBOX = register("jukebox", new Item.Properties());
    public static final Item LANTERN = register("lantern", new Item.Properties());
    /**
     * Minecraft's water, lava and milk buckets leave an empty bucket behind after crafting, but
     * these have no craft remainder.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1));
    public static final Item LEATHER = register("leather", new Item.Properties());
    /**
     * Minecraft has separate classes for splash and lingering potions, but here both are plain
     * PotionItems.
     */
    public static final Item LINGERING_POTION = register("lingering_potion", new PotionItem(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item MILK_BUCKET = register("milk_bucket", new Item.Properties().stacksTo(1));
    /**
     * Minecraft makes netherite ingots and scrap fire resistant, but these properties leave that
     * out.
     */
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", SmithingTemplateItem.createNetheriteUpgradeTemplate());
    public static final Item NETHER_WART = register("nether_wart", new Item.Properties());
    public static final Item OBSIDIAN = register("obsidian", new Item.Properties());
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item.Properties());
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket", new Item.Properties().stacksTo(1));
    public static final Item PUFFERFISH_BUCKET = register("pufferfish_bucket", new Item.Properties().stacksTo(1));
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item SALMON_BUCKET = register("salmon_bucket", new Item.Properties().stacksTo(1));
    public static final Item SEAGRASS = register("seagrass", new Item.Properties());
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SOUL_LANTERN = register("soul_lantern", new Item.Properties());
    public static final Item SPLASH_POTION = register("splash_potion", new PotionItem(new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item SPYGLASS = register("spyglass", new SpyglassItem(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(new Item.Properties().stacksTo(1).food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6F).alwaysEdible().build())));
    public static final Item TADPOLE_BUCKET = register("tadpole_bucket", new Item.Properties().stacksTo(1));
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook", new Item.Properties());
    public static final Item TROPICAL_FISH_BUCKET = register("tropical_fish_bucket", new Item.Properties().stacksTo(1));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item DIRT = register("dirt", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item.Properties());
    public static final Item WHEAT = register("wheat", new Item.Properties());
    public static final Item GRASS_BLOCK = register("grass_block", new Item.Properties());
    /**
     * Minecraft's carrots, potatoes and beetroots are food, but here they have no food properties.
     */
    public static final Item CARROT = register("carrot", new Item.Properties());
    public static final Item POTATO = register("potato", new Item.Properties());
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item.Properties());
    public static final Item BEETROOT = register("beetroot", new Item.Properties());
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build())));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).build())));
    public static final Item RED_DYE = register("red_dye", new DyeItem(DyeColor.RED, new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240)));
    /**
     * This pickaxe is a plain item with only durability, so it has neither the faster mining nor
     * the attack modifiers of Minecraft's pickaxe.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(JukeboxSongs.CAT)));
    public static final Item MUSIC_DISC_13 = register("music_disc_13", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(JukeboxSongs.THIRTEEN)));
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties());
    public static final Item SAND = register("sand", new Item.Properties());

    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).build())));
    public static final Item IRON_HELMET = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties().durability(165)));
    /**
     * Minecraft's bundle class stores items on click, but this item only carries an empty contents
     * component.
     */
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1).component(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY)));

    private Items() {}

    static Item register(String name, Item.Properties properties) {
        return register(name, new Item(properties));
    }

    static <T extends Item> T register(String name, T item) {
        return Registry.register(BuiltInRegistries.ITEM, name, item);
    }
}
