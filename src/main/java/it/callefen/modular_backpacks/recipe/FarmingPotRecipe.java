/*
 * Describes a farming pot recipe: an input item, the accepted soils, a water flag, a list of drop
 * entries and an optional season set. It never takes part in vanilla matching or crafting, because
 * matches returns false and the results are empty. Callers read its getters, check allowsSeason,
 * and call generate to roll drops. The Serializer loads recipes from data through CODEC and syncs
 * them with toNetwork and fromNetwork, which must handle fields in the same order. Season names
 * pass through normalizeSeason on both load paths, so later comparisons agree.
 */
package it.callefen.modular_backpacks.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.modular_backpacks.registry.ModRecipeSerializers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class FarmingPotRecipe implements Recipe<RecipeInput> {
    /**
     * One possible drop. min and max bound the stack size, and chance is the probability that this
     * entry drops on a single generate call.
     */
    public record ResultEntry(Item item, int min, int max, float chance) {}

    /**
     * Recipes decoded by CODEC all receive the fixed CODEC_ID, while fromNetwork uses whatever id
     * was written to the buffer.
     */
    private final ResourceLocation id;
    private final Item input;
    private final Ingredient soils;
    private final boolean needsWater;
    private final List<ResultEntry> results;
    /**
     * Held in normalized form when loaded through the Serializer. An empty set means the recipe is
     * not limited to any season.
     */
    private final Set<String> seasons;
    private final boolean overrideSeasons;

    public FarmingPotRecipe(
            ResourceLocation id,
            Item input,
            Ingredient soils,
            boolean needsWater,
            List<ResultEntry> results,
            Set<String> seasons,
            boolean overrideSeasons
    ) {
        this.id = id;
        this.input = input;
        this.soils = soils;
        this.needsWater = needsWater;
        this.results = results;
        this.seasons = seasons;
        this.overrideSeasons = overrideSeasons;
    }

    public Item getInput() { return input; }
    public Ingredient getSoils() { return soils; }
    public boolean needsWater() { return needsWater; }
    public List<ResultEntry> getResults() { return results; }
    public Set<String> getSeasons() { return seasons; }
    public boolean shouldOverrideSeasons() { return overrideSeasons; }

    public boolean hasSeasonRestrictions() {
        return !seasons.isEmpty();
    }

    /**
     * A null or empty season, or an empty season set, is accepted. Otherwise the argument is
     * normalized first, so "Fall" matches a stored "autumn".
     */
    public boolean allowsSeason(String season) {
        if (season == null || season.isEmpty()) return true;
        if (seasons.isEmpty()) return true;
        return seasons.contains(normalizeSeason(season));
    }

    /**
     * Each entry is rolled on its own, so one call can return no stacks, some of them or all of
     * them.
     */
    public List<ItemStack> generate(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();

        for (ResultEntry entry : results) {
            // nextFloat stays below 1, so a chance of 1.0 or more always passes.
            if (random.nextFloat() <= entry.chance()) {
                int count = entry.min();
                // For example, min 2 and max 4 gives nextInt(3), which is 0 to 2, so the count is
                // 2 to 4 inclusive. When max is not above min, the count is just min.
                if (entry.max() > entry.min()) {
                    count += random.nextInt((entry.max() - entry.min()) + 1);
                }
                // Skips air and counts of zero or less, such as min 0 with no extra, so no empty
                // stacks are returned.
                if (entry.item() != Items.AIR && count > 0) {
                    out.add(new ItemStack(entry.item(), count));
                }
            }
        }

        return out;
    }

    /**
     * Always false, so lookups that go through matches never select this recipe.
     */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput recipeInput, HolderLookup.Provider provider) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider provider) {
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.FARMING_POT.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.FARMING_POT_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<FarmingPotRecipe> {
        private static final ResourceLocation CODEC_ID =
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "farming_codec");

        private static final Codec<Item> ITEM_CODEC =
                BuiltInRegistries.ITEM.byNameCodec();

        /**
         * min and max default to 1 and chance to 1.0, so an entry with only "item" is a guaranteed
         * single drop.
         */
        private static final Codec<ResultEntry> RESULT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ResultEntry::item),
                Codec.INT.optionalFieldOf("min", 1).forGetter(ResultEntry::min),
                Codec.INT.optionalFieldOf("max", 1).forGetter(ResultEntry::max),
                Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(ResultEntry::chance)
        ).apply(instance, ResultEntry::new));

        /**
         * Normalizes each listed name into a set. Duplicates such as "fall" and "Autumn" collapse
         * to a single "autumn". Encoding writes the set back as a list in the set's iteration
         * order.
         */
        private static final Codec<Set<String>> SEASON_SET_CODEC =
                Codec.STRING.listOf().xmap(
                        list -> {
                            Set<String> set = new HashSet<>();
                            for (String s : list) {
                                set.add(normalizeSeason(s));
                            }
                            return set;
                        },
                        set -> new ArrayList<>(set)
                );

        /**
         * Defaults: needs_water is true, seasons is empty (no restriction) and override_seasons is
         * false. soils must be a non-empty ingredient. The data format has no id field, so the
         * factory supplies CODEC_ID.
         */
        private static final MapCodec<FarmingPotRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ITEM_CODEC.fieldOf("input").forGetter(FarmingPotRecipe::getInput),
                Ingredient.CODEC_NONEMPTY.fieldOf("soils").forGetter(FarmingPotRecipe::getSoils),
                Codec.BOOL.optionalFieldOf("needs_water", true).forGetter(FarmingPotRecipe::needsWater),
                RESULT_CODEC.listOf().fieldOf("results").forGetter(FarmingPotRecipe::getResults),
                SEASON_SET_CODEC.optionalFieldOf("seasons", Set.of()).forGetter(FarmingPotRecipe::getSeasons),
                Codec.BOOL.optionalFieldOf("override_seasons", false).forGetter(FarmingPotRecipe::shouldOverrideSeasons)
        ).apply(instance, (input, soils, needsWater, results, seasons, overrideSeasons) ->
                new FarmingPotRecipe(CODEC_ID, input, soils, needsWater, results, seasons, overrideSeasons)
        ));

        @Override
        public MapCodec<FarmingPotRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, FarmingPotRecipe> streamCodec() {
            // StreamCodec.of takes the encoder first and the decoder second.
            return StreamCodec.of(this::toNetwork, this::fromNetwork);
        }

        /**
         * Reads in exactly the order toNetwork writes: id, input, soils, water flag,
         * count-prefixed results, count-prefixed seasons, override flag.
         */
        public FarmingPotRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            ResourceLocation id = buf.readResourceLocation();
            // An item id that is not registered resolves to the item registry's default, which is
            // air.
            Item input = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
            Ingredient soils = Ingredient.CONTENTS_STREAM_CODEC.decode(buf);
            boolean needsWater = buf.readBoolean();

            int resultCount = buf.readVarInt();
            List<ResultEntry> results = new ArrayList<>();
            for (int i = 0; i < resultCount; i++) {
                Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
                int min = buf.readVarInt();
                int max = buf.readVarInt();
                float chance = buf.readFloat();
                results.add(new ResultEntry(item, min, max, chance));
            }

            int seasonCount = buf.readVarInt();
            Set<String> seasons = new HashSet<>();
            for (int i = 0; i < seasonCount; i++) {
                // Normalized again on receipt, so received names compare the same way as names
                // loaded from data.
                seasons.add(normalizeSeason(buf.readUtf()));
            }

            boolean overrideSeasons = buf.readBoolean();

            return new FarmingPotRecipe(id, input, soils, needsWater, results, seasons, overrideSeasons);
        }

        /**
         * Any new field has to be added at the same position here and in fromNetwork, or every
         * later read misaligns.
         */
        public void toNetwork(RegistryFriendlyByteBuf buf, FarmingPotRecipe recipe) {
            buf.writeResourceLocation(recipe.id);
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(recipe.input));
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.soils);
            buf.writeBoolean(recipe.needsWater);

            buf.writeVarInt(recipe.results.size());
            for (ResultEntry result : recipe.results) {
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(result.item()));
                buf.writeVarInt(result.min());
                buf.writeVarInt(result.max());
                buf.writeFloat(result.chance());
            }

            buf.writeVarInt(recipe.seasons.size());
            for (String season : recipe.seasons) {
                buf.writeUtf(season);
            }

            buf.writeBoolean(recipe.overrideSeasons);
        }
    }

    /**
     * Lowercases with the root locale, trims, and maps "fall" to "autumn", so " Fall " becomes
     * "autumn". value must not be null.
     */
    public static String normalizeSeason(String value) {
        String s = value.toLowerCase(Locale.ROOT).trim();
        if (s.equals("fall")) return "autumn";
        return s;
    }
}
