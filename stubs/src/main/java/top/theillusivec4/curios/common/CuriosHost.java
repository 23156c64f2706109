// Stand-in for Curios' inventory capability, slot data and events (the host's part): per-player curio slots by type.
package top.theillusivec4.curios.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosHost {
    /** Curios' own preset slot types with their sizes (only the one the mod uses). */
    private static final Map<String, Integer> PRESET_SLOTS = Map.of("back", 1);
    /** The slot types players get: those that data/<ns>/curios/entities/*.json assign to "player". */
    private static final Set<String> PLAYER_SLOTS = new LinkedHashSet<>();
    /** Each player's slots, kept with the player (by id) across relogs and respawns, and seen by both sides. */
    private static final Map<UUID, Map<String, StacksHandler>> SLOTS = Collections.synchronizedMap(new LinkedHashMap<>());

    private CuriosHost() {}

    /**
     * Curios starts beside the mod: it reads the entity slot data in the mod's jar or folder,
     * ticks the curios of every player, drops them on death and, on the client, draws them
     * through their registered renderers.
     */
    public static void start(IEventBus modBus, Path modRoot) throws IOException {
        Path data = modRoot.resolve("data");
        if (Files.isDirectory(data)) {
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(f -> f.toString().replace('\\', '/').matches(".*/data/[^/]+/curios/entities/.+\\.json")).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        boolean players = false;
                        for (JsonElement e : json.getAsJsonArray("entities")) players |= e.getAsString().matches("(minecraft:)?player");
                        if (players) for (JsonElement e : json.getAsJsonArray("slots")) PLAYER_SLOTS.add(e.getAsString());
                    }
                }
            }
        }
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> tick(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingDropsEvent event) -> dropCurios(event));
        modBus.addListener((EntityRenderersEvent.AddLayers event) -> {
            for (var skin : event.getSkins()) {
                LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer = event.getSkin(skin);
                if (renderer != null) renderer.addLayer(new CuriosLayer<>(renderer));
            }
        });
    }

    /** The entity's curios inventory (players only), made on first use with the slots the data gives. */
    public static Inventory inventoryOf(LivingEntity entity) {
        if (!(entity instanceof Player)) return null;
        Map<String, StacksHandler> slots = SLOTS.computeIfAbsent(entity.getUUID(), id -> {
            Map<String, StacksHandler> made = new LinkedHashMap<>();
            for (String type : PLAYER_SLOTS) made.put(type, new StacksHandler(type, PRESET_SLOTS.getOrDefault(type, 1)));
            return made;
        });
        return new Inventory(entity, slots);
    }

    /** Runs curioTick for every worn stack whose item is a registered curio, as Curios does each entity tick. */
    public static void tick(LivingEntity entity) {
        Inventory inv = inventoryOf(entity);
        if (inv == null) return;
        inv.forEachWorn((ctx, stack) -> CuriosApi.getCurio(stack).ifPresent(curio -> curio.curioTick(ctx, stack)));
    }

    /** Worn curios go with the other death drops, unless the keepInventory rule keeps them. */
    private static void dropCurios(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        Inventory inv = inventoryOf(entity);
        if (inv == null || entity.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        inv.forEachWorn((ctx, stack) -> {
            event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack));
            inv.handlers.get(ctx.identifier()).setStackInSlot(ctx.index(), ItemStack.EMPTY);
        });
    }

    /** A player placing a stack into an empty curio slot: allowed only if the curio's canEquip agrees. */
    public static boolean tryEquip(LivingEntity entity, String identifier, int index, ItemStack stack) {
        Inventory inv = inventoryOf(entity);
        StacksHandler h = inv == null ? null : inv.handlers.get(identifier);
        if (h == null || index < 0 || index >= h.getSlots() || !h.getStackInSlot(index).isEmpty() || stack.isEmpty()) return false;
        Optional<ICurioItem> curio = CuriosApi.getCurio(stack);
        if (curio.isEmpty() || !curio.get().canEquip(new SlotContext(identifier, entity, index), stack)) return false;
        h.setStackInSlot(index, stack);
        return true;
    }

    /** A player taking a stack out of a curio slot: allowed only if canUnequip agrees; returns what was taken. */
    public static ItemStack tryUnequip(LivingEntity entity, String identifier, int index) {
        Inventory inv = inventoryOf(entity);
        StacksHandler h = inv == null ? null : inv.handlers.get(identifier);
        if (h == null || index < 0 || index >= h.getSlots()) return ItemStack.EMPTY;
        ItemStack stack = h.getStackInSlot(index);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        SlotContext ctx = new SlotContext(identifier, entity, index);
        boolean allowed = CuriosApi.getCurio(stack).map(c -> c.canUnequip(ctx, stack)).orElse(true);
        if (!allowed) return ItemStack.EMPTY;
        h.setStackInSlot(index, ItemStack.EMPTY);
        return stack;
    }

    /** Curios' render layer: each worn curio with a registered renderer draws itself on the player. */
    static final class CuriosLayer<T extends Player, M extends PlayerModel<T>> extends RenderLayer<T, M> {
        private final LivingEntityRenderer<T, M> parent;

        CuriosLayer(LivingEntityRenderer<T, M> parent) {
            super(parent);
            this.parent = parent;
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int light, T entity, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            Inventory inv = inventoryOf(entity);
            if (inv != null) inv.forEachWorn((ctx, stack) -> CuriosRendererRegistry.getRenderer(stack.getItem()).ifPresent(r ->
                    r.render(stack, ctx, poseStack, parent, buffer, light, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch)));
        }
    }

    /** One entity's view of its slots. */
    public static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        final Map<String, StacksHandler> handlers;

        Inventory(LivingEntity wearer, Map<String, StacksHandler> handlers) {
            this.wearer = wearer;
            this.handlers = handlers;
        }

        void forEachWorn(java.util.function.BiConsumer<SlotContext, ItemStack> action) {
            for (StacksHandler h : List.copyOf(handlers.values())) {
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack stack = h.getStackInSlot(i);
                    if (!stack.isEmpty()) action.accept(new SlotContext(h.id, wearer, i), stack);
                }
            }
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(handlers.get(identifier)); }

        @Override
        public void growSlotType(String identifier, int amount) {
            StacksHandler h = handlers.get(identifier);
            if (h != null) h.grow(amount);
        }

        /** Stacks in the slots that go are dropped at the wearer, as Curios does. */
        @Override
        public void shrinkSlotType(String identifier, int amount) {
            StacksHandler h = handlers.get(identifier);
            if (h == null) return;
            for (int i = Math.max(0, h.getSlots() - amount); i < h.getSlots(); i++) {
                if (!h.getStackInSlot(i).isEmpty()) {
                    wearer.level().addFreshEntity(new ItemEntity(wearer.level(), wearer.getX(), wearer.getY(), wearer.getZ(), h.getStackInSlot(i)));
                }
            }
            h.shrink(amount);
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            List<SlotResult> found = new ArrayList<>();
            forEachWorn((ctx, stack) -> { if (found.isEmpty() && filter.test(stack)) found.add(new SlotResult(ctx, stack)); });
            return found.stream().findFirst();
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            StacksHandler h = handlers.get(identifier);
            if (h != null && index >= 0 && index < h.getSlots()) h.setStackInSlot(index, stack);
        }
    }

    public static final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final String id;
        private final List<ItemStack> stacks = new ArrayList<>();

        StacksHandler(String id, int size) {
            this.id = id;
            grow(size);
        }

        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public int getSlots() { return stacks.size(); }
        @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }

        @Override
        public void grow(int amount) {
            for (int i = 0; i < amount; i++) stacks.add(ItemStack.EMPTY);
        }

        @Override
        public void shrink(int amount) {
            for (int i = 0; i < amount && !stacks.isEmpty(); i++) stacks.remove(stacks.size() - 1);
        }
    }
}
