// Stand-in for Curios' inventory capability and slot data (the host's part): per-entity curio slots by type.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosHost {
    /** Slot types (id -> base size) every player gets; the mod relies on "back". Edit before entities are queried. */
    public static final Map<String, Integer> PLAYER_SLOT_TYPES = new LinkedHashMap<>(Map.of("back", 1));

    private static final Map<LivingEntity, Inventory> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    private CuriosHost() {}

    /** The entity's curios inventory: players get one on first use, other entities only through {@link #attach}. */
    public static Inventory inventoryOf(LivingEntity entity) {
        if (entity == null) return null;
        Inventory inv = INVENTORIES.get(entity);
        if (inv == null && entity instanceof Player) inv = attach(entity, PLAYER_SLOT_TYPES);
        return inv;
    }

    public static Inventory attach(LivingEntity entity, Map<String, Integer> slotTypes) {
        Inventory inv = new Inventory(entity);
        slotTypes.forEach((id, size) -> inv.handlers.put(id, new StacksHandler(id, size)));
        INVENTORIES.put(entity, inv);
        return inv;
    }

    /** Runs curioTick for every worn stack whose item is a registered curio, as Curios does each entity tick. */
    public static void tick(LivingEntity entity) {
        Inventory inv = inventoryOf(entity);
        if (inv == null) return;
        for (StacksHandler h : inv.handlers.values()) {
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack stack = h.getStackInSlot(i);
                if (stack.isEmpty()) continue;
                SlotContext ctx = new SlotContext(h.id, entity, i, false, true);
                CuriosApi.getCurio(stack).ifPresent(curio -> curio.curioTick(ctx, stack));
            }
        }
    }

    /** A player placing a stack into an empty curio slot: allowed only if the curio's canEquip agrees. */
    public static boolean tryEquip(LivingEntity entity, String identifier, int index, ItemStack stack) {
        Inventory inv = inventoryOf(entity);
        StacksHandler h = inv == null ? null : inv.handlers.get(identifier);
        if (h == null || index < 0 || index >= h.getSlots() || !h.getStackInSlot(index).isEmpty() || stack.isEmpty()) return false;
        Optional<ICurioItem> curio = CuriosApi.getCurio(stack);
        if (curio.isEmpty() || !curio.get().canEquip(new SlotContext(identifier, entity, index, false, true), stack)) return false;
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
        SlotContext ctx = new SlotContext(identifier, entity, index, false, true);
        boolean allowed = CuriosApi.getCurio(stack).map(c -> c.canUnequip(ctx, stack)).orElse(true);
        if (!allowed) return ItemStack.EMPTY;
        h.setStackInSlot(index, ItemStack.EMPTY);
        return stack;
    }

    public static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        final Map<String, StacksHandler> handlers = new LinkedHashMap<>();
        /** Stacks pushed out of slots removed by a shrink (Curios drops them for the wearer). */
        public final List<ItemStack> lostStacks = new ArrayList<>();

        Inventory(LivingEntity wearer) { this.wearer = wearer; }

        @Override
        public LivingEntity getWearer() { return wearer; }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() { return Collections.unmodifiableMap(handlers); }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(handlers.get(identifier)); }

        @Override
        public void growSlotType(String identifier, int amount) {
            StacksHandler h = handlers.get(identifier);
            if (h != null) h.grow(amount);
        }

        @Override
        public void shrinkSlotType(String identifier, int amount) {
            StacksHandler h = handlers.get(identifier);
            if (h == null) return;
            for (int i = Math.max(0, h.getSlots() - amount); i < h.getSlots(); i++) {
                if (!h.getStackInSlot(i).isEmpty()) lostStacks.add(h.getStackInSlot(i));
            }
            h.shrink(amount);
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (StacksHandler h : handlers.values()) {
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack stack = h.getStackInSlot(i);
                    if (!stack.isEmpty() && filter.test(stack)) {
                        return Optional.of(new SlotResult(new SlotContext(h.id, wearer, i, false, true), stack));
                    }
                }
            }
            return Optional.empty();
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

        @Override public String getIdentifier() { return id; }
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
