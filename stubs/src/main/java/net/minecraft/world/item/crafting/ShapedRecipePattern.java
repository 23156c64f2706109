// Stand-in for Minecraft's ShapedRecipePattern: the grid of ingredients of a shaped recipe, as key + pattern rows.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(
            s -> s.length() == 1 && !" ".equals(s) ? DataResult.success(s.charAt(0)) : DataResult.error(() -> "Invalid key entry: '" + s + "'"),
            String::valueOf);
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = RecordCodecBuilder.<Data>mapCodec(i -> i.group(
                    Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
                    Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern))
            .apply(i, Data::new))
            .flatXmap(ShapedRecipePattern::unpack, pattern -> pattern.data.map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Cannot encode unpacked recipe")));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.of(
            (buf, pattern) -> {
                buf.writeVarInt(pattern.width);
                buf.writeVarInt(pattern.height);
                for (Ingredient ingredient : pattern.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            },
            buf -> {
                int width = buf.readVarInt();
                int height = buf.readVarInt();
                NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int i = 0; i < ingredients.size(); i++) ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipePattern(width, height, ingredients, Optional.empty());
            });

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Optional<Data> data;
    private final int ingredientCount;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        int count = 0;
        for (Ingredient ingredient : ingredients) if (!ingredient.isEmpty()) count++;
        this.ingredientCount = count;
        boolean mirrorSame = true;
        for (int y = 0; y < height && mirrorSame; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) mirrorSame = false;
            }
        }
        this.symmetrical = mirrorSame;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) { return of(key, List.of(pattern)); }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        return unpack(new Data(key, pattern)).getOrThrow();
    }

    /** Rows must be equally wide; every symbol but ' ' must be in the key and every key symbol used. */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        // Unlike Minecraft, this does not trim blank leading or trailing rows and columns, and it
        // does not limit the pattern to three rows of three. Minecraft shrinks the pattern first,
        // so " ab" and "ab " both become a pattern 2 wide. Here they stay 3 wide, and since
        // matches needs equal width and height, they only match an input that is also 3 wide.
        List<String> rows = data.pattern();
        if (rows.isEmpty()) return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
        int width = rows.get(0).length();
        int height = rows.size();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        List<Character> unused = new ArrayList<>(data.key().keySet());
        for (int y = 0; y < height; y++) {
            String row = rows.get(y);
            if (row.length() != width) return DataResult.error(() -> "Invalid pattern: each row must be the same width");
            for (int x = 0; x < width; x++) {
                char symbol = row.charAt(x);
                if (symbol == ' ') continue;
                Ingredient ingredient = data.key().get(symbol);
                if (ingredient == null) return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it's not defined in the key");
                unused.remove((Character) symbol);
                ingredients.set(x + y * width, ingredient);
            }
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        return DataResult.success(new ShapedRecipePattern(width, height, ingredients, Optional.of(data)));
    }

    /** The input is already trimmed; it matches as drawn or mirrored left-right. */
    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        if (input.width() == width && input.height() == height) {
            if (!symmetrical && matches(input, true)) return true;
            return matches(input, false);
        }
        return false;
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = mirrored ? ingredients.get(width - x - 1 + y * width) : ingredients.get(x + y * width);
                ItemStack stack = input.getItem(x, y);
                if (!ingredient.test(stack)) return false;
            }
        }
        return true;
    }

    public int width() { return width; }

    public int height() { return height; }

    public NonNullList<Ingredient> ingredients() { return ingredients; }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {}
}
