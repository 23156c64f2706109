/*
 * Builds two NeoForge config specifications, one common and one client, each from a holder class
 * whose constructor walks a ModConfigSpec.Builder through named sections. The static initializer
 * gives each constructor to Builder.configure, which runs it and returns both the populated holder
 * and the finished spec. The public fields are therefore set once, when the class is initialized.
 * The holders expose typed value handles, while the specs carry the layout, defaults and ranges
 * those handles read against.
 */
package it.callefen.modular_backpacks.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class ModConfig {
    /**
     * Set only in the static initializer below. The holder and its spec must come from the same
     * configure call, or the handles would not match the spec's entries.
     */
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // configure calls Common::new with a fresh builder, then builds the spec from everything
        // that constructor defined. The left side of the pair is the holder and the right side is
        // the spec, so both describe exactly the same set of entries.
        Pair<Common, ModConfigSpec> commonPair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = commonPair.getLeft();
        COMMON_SPEC = commonPair.getRight();

        // A separate builder gives the client spec its own tree. Section names such as backpack,
        // bagowind and enchantments appear in both holders without colliding.
        Pair<Client, ModConfigSpec> clientPair = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = clientPair.getLeft();
        CLIENT_SPEC = clientPair.getRight();
    }

    private ModConfig() {}

    /**
     * Holds one handle per common setting. The fields are fixed references to config entries, not
     * copies of their values, so reading a handle yields whatever the loaded config currently
     * holds.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue packedItemsSeparateStacks;
        public final ModConfigSpec.BooleanValue packedItemsNewestFirst;
        public final ModConfigSpec.IntValue baseBackpackSlots;
        public final ModConfigSpec.BooleanValue enableBackpacksInChestSlot;
        public final ModConfigSpec.IntValue climbingMaxCharges;
        public final ModConfigSpec.IntValue pouchSlots;
        public final ModConfigSpec.IntValue latchedPouchSlots;
        public final ModConfigSpec.IntValue studdedPouchSlots;
        public final ModConfigSpec.IntValue sackSlots;
        public final ModConfigSpec.IntValue phantomSackSlots;
        public final ModConfigSpec.IntValue echoPouchSlots;
        public final ModConfigSpec.BooleanValue enableFarmingSeasons;
        public final ModConfigSpec.BooleanValue enablePouch;
        public final ModConfigSpec.BooleanValue enableLatchedPouch;
        public final ModConfigSpec.BooleanValue enableStuddedPouch;
        public final ModConfigSpec.BooleanValue enableEchoPouch;
        public final ModConfigSpec.BooleanValue enableSack;
        public final ModConfigSpec.BooleanValue enablePhantomStitchSack;
        public final ModConfigSpec.BooleanValue enableFarmingPot;
        public final ModConfigSpec.BooleanValue enableGildedFarmingPot;
        public final ModConfigSpec.BooleanValue enableQuiver;
        public final ModConfigSpec.BooleanValue enableGildedQuiver;
        public final ModConfigSpec.BooleanValue enableCookingPot;
        public final ModConfigSpec.BooleanValue enableBuckler;
        public final ModConfigSpec.BooleanValue enableReinforcedBuckler;
        public final ModConfigSpec.BooleanValue enableNetheriteBuckler;
        public final ModConfigSpec.BooleanValue enableClimbingGear;
        public static ModConfigSpec.IntValue packedBackpackCapacity;
        public static ModConfigSpec.BooleanValue enableCuriosBackSlot;
        public static ModConfigSpec.BooleanValue enableBackpacksInCurios;
        public final ModConfigSpec.IntValue farmingGrowthTime;
        public final ModConfigSpec.IntValue cookingCookTime;
        public final ModConfigSpec.BooleanValue climbingHopUsesHunger;
        public final ModConfigSpec.DoubleValue climbingHopExhaustion;
        public final ModConfigSpec.BooleanValue enableLinkingEnchant;
        public final ModConfigSpec.BooleanValue enableBackProtectionEnchant;
        public final ModConfigSpec.BooleanValue enablePackingEnchant;
        public final ModConfigSpec.BooleanValue enableRationingEnchant;
        public final ModConfigSpec.IntValue maxBacktanksInBackpack;
        public final ModConfigSpec.BooleanValue allowRemovingBackpackWithItems;
        public final ModConfigSpec.BooleanValue prioritizeExistingBackpackStacks;
        public final ModConfigSpec.BooleanValue prioritizeExistingBackpackStacksOnShiftClick;
        public final ModConfigSpec.IntValue potionPouchSlots;
        public final ModConfigSpec.IntValue potionBagSlots;
        public final ModConfigSpec.BooleanValue enablePotionPouch;
        public final ModConfigSpec.BooleanValue enablePotionBag;
        public final ModConfigSpec.BooleanValue enableToolbox;
        public final ModConfigSpec.BooleanValue enableCraftingStation;
        public final ModConfigSpec.BooleanValue enableBagOWind;
        public final ModConfigSpec.BooleanValue enableAncientSieve;
        public final ModConfigSpec.BooleanValue enableCopperTank;
        public final ModConfigSpec.BooleanValue enableObsidianTank;
        public final ModConfigSpec.IntValue copperTankCapacity;
        public final ModConfigSpec.IntValue obsidianTankCapacity;
        public final ModConfigSpec.BooleanValue enableGlider;
        public final ModConfigSpec.BooleanValue enableElytraModules;
        public final ModConfigSpec.BooleanValue bagOWindChargeRequiresGround;

        /**
         * Each push opens a table and each pop closes it, and every push here is matched by a pop
         * before the next section. A missing pop would nest all later keys under the previous
         * section and change their paths, so values saved under the old paths would no longer
         * apply. Entries appear in the file in the order of these calls, not the order of the
         * field declarations. A leading empty comment string on all but the first entry of a
         * section puts a blank line above that entry's comment.
         */
        Common(ModConfigSpec.Builder builder) {
            builder.push("backpack");
            // The range is 3 to 27 with a default of 12, the same 3 to 27 bounds used by the pouch
            // and sack slot counts below. A stored value outside the range fails the spec's
            // validation and is corrected to the default.
            baseBackpackSlots = builder
                    .comment("Base backpack storage slots")
                    .defineInRange("baseBackpackSlots", 12, 3, 27);
            enableBackpacksInChestSlot = builder
                    .comment("", "Allows backpacks to be equipped in the chestplate slot")
                    .define("enableBackpacksInChestSlot", true);
            // This is the only setting in the backpack section that starts as false. Every other
            // toggle there defaults to true.
            allowRemovingBackpackWithItems = builder
                    .comment("", "Allow removing backpacks even when they contain items")
                    .define("allowRemovingBackpackWithItems", false);
            prioritizeExistingBackpackStacks = builder
                    .comment("", "Items matching existing backpack/module stacks are inserted before player inventory")
                    .define("prioritizeExistingBackpackStacks", true);
            prioritizeExistingBackpackStacksOnShiftClick = builder
                    .comment("", "Shift-clicking items while the backpack is open will add them to existing stacks within your backpack")
                    .define("prioritizeExistingBackpackStacksOnShiftClick", true);
            builder.pop();

            // All four enchantment toggles default to true. Each is defined unconditionally, so
            // all four keys always exist in the file.
            builder.push("enchantments");
            enableLinkingEnchant = builder
                    .comment("Enable the Linking enchantment")
                    .define("enableLinkingEnchant", true);
            enableBackProtectionEnchant = builder
                    .comment("", "Enable the Back Protection enchantment")
                    .define("enableBackProtectionEnchant", true);
            enablePackingEnchant = builder
                    .comment("", "Enable the Packing enchantment")
                    .define("enablePackingEnchant", true);
            enableRationingEnchant = builder
                    .comment("", "Enable the Rationing enchantment")
                    .define("enableRationingEnchant", true);
            builder.pop();

            builder.push("packing");
            // The default of 768 equals 12 stacks of 64. The upper bound 27 * 64 evaluates to
            // 1728, which is 27 full stacks. The lower bound of 64 is a single stack.
            packedBackpackCapacity = builder
                    .comment("Maximum total count a packed stack can display/use")
                    .defineInRange("packedBackpackCapacity", 768, 64, 27 * 64);
            packedItemsSeparateStacks = builder
                    .comment("", "Display packed items as normal stack-sized entries")
                    .define("packedItemsSeparateStacks", true);
            packedItemsNewestFirst = builder
                    .comment("", "Sort packed items by newest first")
                    .define("packedItemsNewestFirst", true);
            builder.pop();

            builder.push("pouches");
            // Disabling a pouch type still leaves its slot count defined, because every define
            // here is unconditional. The count stays in the file and keeps its range check either
            // way. The three tiers default to 6, 12 and 18 slots.
            enablePouch = builder
                    .comment("Set false to disable entirely")
                    .define("enablePouch", true);
            pouchSlots = builder
                    .comment("", "Base pouch slots")
                    .defineInRange("pouchSlots", 6, 3, 27);
            enableLatchedPouch = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableLatchedPouch", true);
            latchedPouchSlots = builder
                    .comment("", "Latched pouch slots")
                    .defineInRange("latchedPouchSlots", 12, 3, 27);
            enableStuddedPouch = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableStuddedPouch", true);
            studdedPouchSlots = builder
                    .comment("", "Studded pouch slots")
                    .defineInRange("studdedPouchSlots", 18, 3, 27);
            builder.pop();

            // The echo pouch has its own section rather than sitting under pouches. Its keys
            // therefore live at echo_pouch.enableEchoPouch and echo_pouch.echoPouchSlots.
            builder.push("echo_pouch");
            enableEchoPouch = builder
                    .comment("Set false to disable entirely")
                    .define("enableEchoPouch", true);
            echoPouchSlots = builder
                    .comment("", "Echo pouch slots.")
                    .defineInRange("echoPouchSlots", 15, 3, 27);
            builder.pop();

            builder.push("sacks");
            enableSack = builder
                    .comment("Set false to disable entirely")
                    .define("enableSack", true);
            sackSlots = builder
                    .comment("", "Sack slots.")
                    .defineInRange("sackSlots", 15, 3, 27);
            enablePhantomStitchSack = builder
                    .comment("", "Set false to disable entirely")
                    .define("enablePhantomStitchSack", true);
            // The default of 24 sits near the top of the shared 3 to 27 range, above every pouch
            // default.
            phantomSackSlots = builder
                    .comment("", "Phantom sack slots")
                    .defineInRange("phantomSackSlots", 24, 3, 27);
            builder.pop();

            builder.push("climbing");
            enableClimbingGear = builder
                    .comment("Set false to disable entirely")
                    .define("enableClimbingGear", true);
            // Unlike the slot counts, this range starts at 0, so the spec accepts a value of zero
            // charges.
            climbingMaxCharges = builder
                    .comment("", "Max wall jumps before refresh")
                    .defineInRange("climbingMaxCharges", 2, 0, 10);
            climbingHopUsesHunger = builder
                    .comment("", "If true, wall hops with Climbing Gear add hunger exhaustion")
                    .define("climbingHopUsesHunger", true);
            // This is the only DoubleValue in either holder. The default of 1.0 is a quarter of
            // the 4.0 exhaustion that the entry's comment equates to one hunger point. By the same
            // ratio, the cap of 40.0 is about 10 hunger points per hop.
            climbingHopExhaustion = builder
                    .comment("", "Exhaustion added per Climbing Gear wall hop. 4.0 exhaustion = about 1 hunger point")
                    .defineInRange("climbingHopExhaustion", 1.0D, 0.0D, 40.0D);
            builder.pop();

            builder.push("farming");
            enableFarmingPot = builder
                    .comment("Set false to disable entirely")
                    .define("enableFarmingPot", true);
            enableGildedFarmingPot = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableGildedFarmingPot", true);
            enableFarmingSeasons = builder
                    .comment("", "Disables Serene Seasons integration entirely when false")
                    .define("enableFarmingSeasons", true);
            // Measured in game ticks at 20 per second. The default 6000 is 5 minutes and the
            // minimum of 20 is one second. The cap 24000 * 5 evaluates to 120000, which is five
            // 24000-tick days.
            farmingGrowthTime = builder
                    .comment("", "Ticks required for crops to grow in Farming Pots")
                    .defineInRange("farmingGrowthTime", 6000, 20, 24000 * 5);
            builder.pop();

            builder.push("quiver");
            enableQuiver = builder
                    .comment("Set false to disable entirely")
                    .define("enableQuiver", true);
            enableGildedQuiver = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableGildedQuiver", true);
            builder.pop();

            builder.push("cooking");
            enableCookingPot = builder
                    .comment("Set false to disable entirely")
                    .define("enableCookingPot", true);
            // The default of 600 ticks is 30 seconds. The cap of 72000 ticks is one hour, and the
            // minimum of 20 ticks is one second.
            cookingCookTime = builder
                    .comment("", "Ticks required for a Cooking Pot to cook items")
                    .defineInRange("cookingCookTime", 600, 20, 72000);
            builder.pop();

            builder.push("buckler");
            enableBuckler = builder
                    .comment("Set false to disable entirely")
                    .define("enableBuckler", true);
            enableReinforcedBuckler = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableReinforcedBuckler", true);
            enableNetheriteBuckler = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableNetheriteBuckler", true);
            builder.pop();

            builder.push("potion_pouch");
            enablePotionPouch = builder
                    .comment("Set false to disable entirely")
                    .define("enablePotionPouch", true);
            enablePotionBag = builder
                    .comment("", "Set false to disable entirely")
                    .define("enablePotionBag", true);
            // Potion slot counts allow a minimum of 1 rather than the 3 used by pouches and sacks.
            // Defaults are 3 slots for the pouch and 9 for the bag.
            potionPouchSlots = builder
                    .comment("", "Potion pouch slots")
                    .defineInRange("potionPouchSlots", 3, 1, 27);
            potionBagSlots = builder
                    .comment("", "Potion bag slots")
                    .defineInRange("potionBagSlots", 9, 1, 27);
            builder.pop();

            builder.push("toolbox");
            enableToolbox = builder
                    .comment("Set false to disable entirely")
                    .define("enableToolbox", true);
            builder.pop();

            builder.push("crafting");
            enableCraftingStation = builder
                    .comment("Set false to disable entirely")
                    .define("enableCraftingStation", true);
            builder.pop();

            builder.push("bagowind");
            enableBagOWind = builder
                    .comment("Set false to disable entirely")
                    .define("enableBagOWind", true);
            // Defaults to true, so charging is limited to sneaking on the ground unless the
            // setting is changed.
            bagOWindChargeRequiresGround = builder
                    .comment("", "If true, Bag O' Wind only charges while sneaking on the ground. If false, it can charge in midair too.")
                    .define("bagOWindChargeRequiresGround", true);
            builder.pop();

            builder.push("sieve");
            enableAncientSieve = builder
                    .comment("Set false to disable entirely")
                    .define("enableAncientSieve", true);
            builder.pop();

            builder.push("fluid_tanks");
            enableCopperTank = builder
                    .comment("Set false to disable entirely")
                    .define("enableCopperTank", true);
            enableObsidianTank = builder
                    .comment("", "Set false to disable entirely")
                    .define("enableObsidianTank", true);
            // The default of 10000 mB is 10 buckets. Both tanks share the 1000 to 50000 range,
            // from 1 to 50 buckets, so the obsidian default of 20000 is twice the copper default
            // but either can be set anywhere in that span.
            copperTankCapacity = builder
                    .comment("", "Copper Tank capacity in millibuckets. 1000 mB = 1 bucket.")
                    .defineInRange("copperTankCapacity", 10000, 1000, 50000);
            obsidianTankCapacity = builder
                    .comment("", "Obsidian Tank capacity in millibuckets. 1000 mB = 1 bucket.")
                    .defineInRange("obsidianTankCapacity", 20000, 1000, 50000);
            builder.pop();

            builder.push("glider");
            enableGlider = builder
                    .comment("Set false to disable entirely")
                    .define("enableGlider", true);
            builder.pop();

            builder.push("elytra");
            enableElytraModules = builder
                    .comment("Set false to prevent elytras from being used as backpack modules")
                    .define("enableElytraModules", true);
            builder.pop();

            builder.push("create");
            // The default of 4 equals the upper bound. Changing the setting can therefore only
            // lower the allowed count, down to 0.
            maxBacktanksInBackpack = builder
                    .comment("Maximum amount of Create backtanks allowed in backpack module slots")
                    .defineInRange("maxBacktanksInBackpack", 4, 0, 4);
            builder.pop();

            // Both curios toggles default to true. They sit in their own section, so their paths
            // are curios.enableCuriosBackSlot and curios.enableBackpacksInCurios.
            builder.push("curios");
            enableCuriosBackSlot = builder
                    .comment("If true, registers a Curios back slot for backpacks")
                    .define("enableCuriosBackSlot", true);
            enableBackpacksInCurios = builder
                    .comment("If true, backpacks can be placed into Curios slots")
                    .define("enableBackpacksInCurios", true);
            builder.pop();
        }
    }

    /**
     * Holds the six boolean toggles built into the client spec. Three of them default to false:
     * the Bag O' Wind charge bar, enchantment descriptions and the rationing overlay.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue showEnchantmentDescriptions;
        public final ModConfigSpec.BooleanValue rationingOverlayOnHunger;
        public final ModConfigSpec.BooleanValue reopenBackpackWithInventory;
        public final ModConfigSpec.BooleanValue showBackpackUiColor;
        public final ModConfigSpec.BooleanValue enableCosmeticSounds;
        public final ModConfigSpec.BooleanValue showBagOWindChargeBar;

        /**
         * Follows the same push/pop pairing as the common constructor. The only blank-line
         * separator is in the backpack section, because it is the only section here with more than
         * one entry.
         */
        Client(ModConfigSpec.Builder builder) {
            builder.push("backpack");
            reopenBackpackWithInventory = builder
                    .comment("Reopen the backpack menu automatically when reopening inventory")
                    .define("reopenBackpackWithInventory", true);
            showBackpackUiColor = builder
                    .comment("", "Tint the backpack UI using the backpack dye color")
                    .define("showBackpackUiColor", true);
            builder.pop();

            builder.push("bagowind");
            showBagOWindChargeBar = builder
                    .comment("Show the Bag O' Wind charge bar above the hotbar.")
                    .define("showBagOWindChargeBar", false);
            builder.pop();

            builder.push("enchantments");
            showEnchantmentDescriptions = builder
                    .comment("If true, shows Backpack enchantment descriptions")
                    .define("showEnchantmentDescriptions", false);
            builder.pop();

            builder.push("rationing");
            rationingOverlayOnHunger = builder
                    .comment("Render rationing reserve directly on top of hunger instead of above it")
                    .define("rationingOverlayOnHunger", false);
            builder.pop();

            builder.push("cosmetics");
            enableCosmeticSounds = builder
                    .comment("Enable backpack cosmetic sounds")
                    .define("enableCosmeticSounds", true);
            builder.pop();
        }
    }
}
