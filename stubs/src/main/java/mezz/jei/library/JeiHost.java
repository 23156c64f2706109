// Stand-in for JEI's plugin loader and runtime (the host's part): runs a plugin's register methods and keeps what it registers.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class JeiHost implements IJeiRuntime, IJeiHelpers {
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<IRecipeTransferInfo<?, ?>> transferInfos = new ArrayList<>();
    public final Map<Class<?>, List<IGuiContainerHandler<?>>> guiHandlers = new LinkedHashMap<>();
    public final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypeInterpreters = new LinkedHashMap<>();
    public final IngredientManager ingredientManager;
    public final GuiHelper guiHelper = new GuiHelper();

    private static JeiHost running;

    /** itemList: the item stacks JEI would list (e.g. every creative tab entry). */
    public JeiHost(Collection<ItemStack> itemList) {
        this.ingredientManager = new IngredientManager(itemList);
    }

    /**
     * JEI starts when the client joins a world: it lists every item and an enchanted book for each
     * enchantment level of the world, then loads each @JeiPlugin class among the mods' classes.
     */
    public static JeiHost start(List<Class<?>> modClasses, RegistryAccess access) throws ReflectiveOperationException {
        List<ItemStack> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (item != Items.AIR) items.add(new ItemStack(item));
        access.registryOrThrow(Registries.ENCHANTMENT).holders().forEach(enchantment -> {
            for (int level = 1; level <= enchantment.value().getMaxLevel(); level++) {
                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                int l = level;
                EnchantmentHelper.updateEnchantments(book, m -> m.set(enchantment, l));
                items.add(book);
            }
        });
        JeiHost host = new JeiHost(items);
        // Only plugins found in modClasses are loaded. JEI also loads its own vanilla plugin,
        // which registers the crafting category among others. Nothing here does that, so
        // getCategory finds only what the mods' plugins add.
        for (Class<?> c : modClasses) if (c.isAnnotationPresent(JeiPlugin.class)) host.load(construct(c));
        running = host;
        return host;
    }

    /** The runtime of the last start, or null while JEI has not started. */
    public static JeiHost running() { return running; }

    /** Constructs a class marked @JeiPlugin, as JEI does when it scans the mods. */
    public static IModPlugin construct(Class<?> pluginClass) throws ReflectiveOperationException {
        if (!pluginClass.isAnnotationPresent(JeiPlugin.class) || !IModPlugin.class.isAssignableFrom(pluginClass)) {
            throw new IllegalArgumentException(pluginClass + " is not a @JeiPlugin IModPlugin");
        }
        return (IModPlugin) pluginClass.getDeclaredConstructor().newInstance();
    }

    /** Runs the plugin's register methods in JEI's load order, then hands it the runtime. */
    public void load(IModPlugin plugin) {
        // Every phase runs for this one plugin before the next plugin is loaded, and
        // onRuntimeAvailable comes at once. JEI runs each phase across all plugins before it moves
        // to the next phase, and hands over the runtime only after all plugins have registered.
        plugin.registerItemSubtypes((ISubtypeRegistration) subtypeInterpreters::put);
        plugin.registerCategories(new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
                for (IRecipeCategory<?> category : recipeCategories) {
                    if (getCategory(category.getRecipeType()).isPresent()) {
                        throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
                    }
                    categories.add(category);
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() { return JeiHost.this; }
        });
        plugin.registerRecipes(new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
                recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
            }
        });
        plugin.registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            @Override
            public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info) {
                transferInfos.add(info);
            }
        });
        plugin.registerRecipeCatalysts((IRecipeCatalystRegistration) (stack, types) -> {
            for (RecipeType<?> type : types) catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(stack);
        });
        plugin.registerGuiHandlers(new IGuiHandlerRegistration() {
            @Override
            public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
                guiHandlers.computeIfAbsent(guiClass, k -> new ArrayList<>()).add(handler);
            }
        });
        plugin.onRuntimeAvailable(this);
    }

    @Override
    public IIngredientManager getIngredientManager() { return ingredientManager; }

    @Override
    public IGuiHelper getGuiHelper() { return guiHelper; }

    // ---- queries ----

    public Optional<IRecipeCategory<?>> getCategory(RecipeType<?> type) {
        return categories.stream().filter(c -> c.getRecipeType().equals(type)).findFirst();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) (List<?>) recipes.getOrDefault(type, List.of());
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    /** The subtype key of a stack: the interpreter's answer, or NONE when its item has none. */
    public String getSubtypeKey(ItemStack stack, UidContext context) {
        IIngredientSubtypeInterpreter<ItemStack> interpreter = subtypeInterpreters.get(stack.getItem());
        return interpreter == null ? IIngredientSubtypeInterpreter.NONE : interpreter.apply(stack, context);
    }

    /** The extra areas every handler registered for the screen's class (or a superclass) reports. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> getGuiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        guiHandlers.forEach((cls, handlers) -> {
            if (cls.isInstance(screen)) for (IGuiContainerHandler h : handlers) areas.addAll(h.getGuiExtraAreas(screen));
        });
        return areas;
    }

    /** The transfer infos that apply to this menu and recipe type, as JEI picks them. */
    public List<IRecipeTransferInfo<?, ?>> getTransferInfos(AbstractContainerMenu menu, RecipeType<?> type) {
        return transferInfos.stream()
                .filter(i -> i.getContainerClass().isInstance(menu) && i.getRecipeType().equals(type))
                .toList();
    }

    /** Lays a recipe out through its category, the way JEI does before showing it. */
    public <T> Layout layout(IRecipeCategory<T> category, T recipe) {
        Layout layout = new Layout();
        // The focus group is always empty, whereas JEI passes the ingredients the user is looking
        // up.
        category.setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    // ---- plain implementations ----

    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<LayoutSlot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            // Role, x and y are not kept, and the slot drops the stacks added to it through
            // addItemStack and addItemStacks; JEI's slots hold both.
            LayoutSlot slot = new LayoutSlot();
            slots.add(slot);
            return slot;
        }
    }

    public static final class LayoutSlot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final List<IRecipeSlotTooltipCallback> tooltipCallbacks = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack itemStack) { return this; }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks) { return this; }

        @Override
        public IRecipeSlotBuilder addTooltipCallback(IRecipeSlotTooltipCallback callback) { tooltipCallbacks.add(callback); return this; }

        /** The lines the tooltip callbacks add, in order. */
        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            // Only the callbacks' lines appear, starting from an empty list; JEI's slot tooltip
            // begins with the ingredient's own tooltip before the callbacks add to it.
            for (IRecipeSlotTooltipCallback callback : tooltipCallbacks) callback.onTooltip(this, lines);
            return lines;
        }
    }

    public static final class GuiHelper implements IGuiHelper {
        @Override
        public IDrawable createBlankDrawable(int width, int height) { return new BlankDrawable(); }

        @Override
        public IDrawable createDrawableItemStack(ItemStack ingredient) { return new ItemStackDrawable(); }
    }

    // Drawing is not rebuilt: these keep their size (and stack) and draw nothing.
    public record BlankDrawable() implements IDrawable {
    }

    public record ItemStackDrawable() implements IDrawable {
    }

    public static final class IngredientManager implements IIngredientManager {
        public final List<ItemStack> itemStacks;

        IngredientManager(Collection<ItemStack> itemList) { this.itemStacks = new ArrayList<>(itemList); }

        @Override
        @SuppressWarnings("unchecked")
        public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
            // Any type but ITEM_STACK gives an empty list here, while JEI also holds fluids and
            // other registered types; item stacks come back as an immutable copy.
            return type == VanillaTypes.ITEM_STACK ? List.copyOf((List<V>) itemStacks) : List.of();
        }

        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
            if (type != VanillaTypes.ITEM_STACK) return;
            // Removes by item and components, as JEI matches ingredients by their unique id.
            for (V v : ingredients) itemStacks.removeIf(s -> ItemStack.isSameItemSameComponents(s, (ItemStack) v));
        }
    }
}
