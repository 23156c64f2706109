/*
 * Backpack module that keeps a two-slot item inventory (container in, result out) in the stack's
 * custom data and exposes it, with a fluid tank from CopperTankFluidHandler, as item capabilities.
 * processTank is the work step: it checks a per-stack cooldown, rebuilds the inventory from the
 * tag, moves one container's worth of fluid between the input item and the tank, then hands off to
 * moveOneInputToOutput, which shrinks the input, merges the result into the output slot, stamps
 * the next allowed tick and saves. Tag access goes through getTag and saveTag, which copy the
 * custom data and write it back whole. Capacity and the screen slot layout both follow the copper
 * or obsidian config value.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.CopperTankFluidHandler;
import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CopperTankItem extends Item implements IModuleItem {
	public static final int INPUT_SLOT = 0;
	public static final int OUTPUT_SLOT = 1;
	public static final int MAX_TEMPERATURE = 800;
	/**
	 * Key under which the absolute game tick of the next allowed transfer is stored in the
	 * module's custom data.
	 */
	private static final String TRANSFER_COOLDOWN_TAG = "TankTransferCooldownUntil";
	private static final int TRANSFER_COOLDOWN_TICKS = 5;

	/**
	 * Selects the obsidian capacity config in getCapacity and is what allowsHotFluids reports.
	 */
	private final boolean obsidian;
	private final String modelId;
	/**
	 * Identity sentinel: the capability view is built with this lookup when no server runs, and
	 * onContentsChanged compares against it by reference to skip saving. Any other provider, even
	 * an empty one, makes changes persist.
	 */
	private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(Stream.empty());

	public CopperTankItem(Properties properties, boolean obsidian, String modelId) {
		super(properties.stacksTo(1));
		this.obsidian = obsidian;
		this.modelId = modelId;
	}

	public int getCapacity() {
		return obsidian ? ModConfig.COMMON.obsidianTankCapacity.get() : ModConfig.COMMON.copperTankCapacity.get();
	}

	public boolean allowsHotFluids() {
		return obsidian;
	}

	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		event.registerItem(
				Capabilities.ItemHandler.ITEM,
				(stack, ctx) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
				ItemRegistry.COPPER_TANK.get(), ItemRegistry.OBSIDIAN_TANK.get()
		);

		event.registerItem(
				Capabilities.FluidHandler.ITEM,
				(stack, ctx) -> new CopperTankFluidHandler(stack),
				ItemRegistry.COPPER_TANK.get(), ItemRegistry.OBSIDIAN_TANK.get()
		);
	}

	public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {
		ItemStackHandler inventory = new ItemStackHandler(2) {
			@Override
			protected void onContentsChanged(int slot) {
				// Read-only view used by the capability without a server: nothing to persist
				if (lookup == EMPTY_LOOKUP) return;
				saveInventory(stack, this, lookup);
			}

			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				// Only the input slot accepts items through the handler; the output slot is
				// written by moveOneInputToOutput through setStackInSlot, which does not consult
				// isItemValid.
				return slot == INPUT_SLOT && isAllowedFluidContainer(stack);
			}

			@Override
			public int getSlotLimit(int slot) {
				return 64;
			}
		};

		// A stack without an "Inventory" key yields two empty slots.
		CompoundTag tag = getTag(stack);

		if (tag.contains("Inventory")) {
			inventory.deserializeNBT(lookup, tag.getCompound("Inventory"));
		}

		return inventory;
	}

	public static void saveInventory(ItemStack stack, ItemStackHandler inventory, HolderLookup.Provider lookup) {
		// Re-reads the current custom data so keys written since createInventory ran, such as the
		// cooldown, are kept.
		CompoundTag tag = getTag(stack);
		tag.put("Inventory", inventory.serializeNBT(lookup));

		// The flag flips on each save, so two consecutive saves never store equal data even when
		// the inventory serializes identically.
		boolean dirty = tag.getBoolean("DirtyFlag");
		tag.putBoolean("DirtyFlag", !dirty);

		saveTag(stack, tag);
	}

	public static CompoundTag getTag(ItemStack stack) {
		// copyTag returns a copy, so edits reach the stack only through saveTag.
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	public static void saveTag(ItemStack stack, CompoundTag tag) {
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	/**
	 * Performs at most one transfer per call and returns true only when an input item was consumed
	 * and its result placed; every early return leaves the stack unchanged.
	 */
	public static boolean processTank(Player player, ItemStack backpack) {
		CompoundTag moduleTag = getTag(backpack);
		long gameTime = player.level().getGameTime();
		// A missing key reads as 0, so a fresh tank is never blocked. Example: a transfer at tick
		// 100 stores 105; calls at ticks 100 to 104 return false, tick 105 runs.
		long cooldownUntil = moduleTag.getLong(TRANSFER_COOLDOWN_TAG);

		if (cooldownUntil > gameTime) {
			return false;
		}

		// Built with the player's registry access rather than EMPTY_LOOKUP, so the slot writes
		// below trigger onContentsChanged saves.
		ItemStackHandler inventory = createInventory(backpack, player.registryAccess());
		ItemStack input = inventory.getStackInSlot(INPUT_SLOT);
		ItemStack output = inventory.getStackInSlot(OUTPUT_SLOT);

		if (input.isEmpty()) {
			return false;
		}

		IFluidHandler tank = backpack.getCapability(Capabilities.FluidHandler.ITEM);
		if (tank == null) {
			return false;
		}

		// The passed stack must hold a CopperTankItem, otherwise this cast throws.
		CopperTankItem tankItem = (CopperTankItem) backpack.getItem();
		int capacity = tankItem.getCapacity();

		// A water bottle adds 250 mB; the tank must accept the full 250 and the output must take
		// one glass bottle before anything is executed.
		if (input.is(Items.POTION) && input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER)) {
			FluidStack bottledWater = new FluidStack(Fluids.WATER, 250);
			if (tank.fill(bottledWater, IFluidHandler.FluidAction.SIMULATE) < 250) return false;

			ItemStack bottleResult = new ItemStack(Items.GLASS_BOTTLE);
			if (!canMergeOutput(output, bottleResult)) return false;

			tank.fill(bottledWater, IFluidHandler.FluidAction.EXECUTE);
			moveOneInputToOutput(player, backpack, inventory, input, output, bottleResult);
			return true;
		}

		// The reverse case: the tank must yield a full 250 mB of water to turn one glass bottle
		// into a water potion.
		if (input.is(Items.GLASS_BOTTLE)) {
			FluidStack drainedWater = tank.drain(250, IFluidHandler.FluidAction.SIMULATE);
			if (drainedWater.getAmount() < 250 || !drainedWater.is(Fluids.WATER)) return false;

			ItemStack waterPotion = PotionContents.createItemStack(Items.POTION, Potions.WATER);
			if (!canMergeOutput(output, waterPotion)) return false;

			tank.drain(250, IFluidHandler.FluidAction.EXECUTE);
			moveOneInputToOutput(player, backpack, inventory, input, output, waterPotion);
			return true;
		}

		// A single-item copy is probed, so a stacked input is handled one item at a time.
		ItemStack inputUnit = input.copyWithCount(1);
		IFluidHandlerItem inputFluid = inputUnit.getCapability(Capabilities.FluidHandler.ITEM);

		if (inputFluid == null) {
			return false;
		}

		// Emptying the item into the tank is tried first; filling the item is reached only when
		// the item holds nothing or the tank accepts none of it.
		FluidStack drainFromItem = inputFluid.drain(capacity, IFluidHandler.FluidAction.SIMULATE);

		if (!drainFromItem.isEmpty()) {
			int accepted = tank.fill(drainFromItem, IFluidHandler.FluidAction.SIMULATE);
			if (accepted > 0) {
				// A second copy is drained for real only to learn the emptied container. Example:
				// a water bucket with 1000 mB accepted becomes an empty bucket here. If this drain
				// returns empty, the transfer is abandoned before the tank or slots change.
				ItemStack consumedUnit = input.copyWithCount(1);
				IFluidHandlerItem consumedFluid = consumedUnit.getCapability(Capabilities.FluidHandler.ITEM);
				if (consumedFluid == null) return false;

				if (consumedFluid.drain(accepted, IFluidHandler.FluidAction.EXECUTE).isEmpty()) return false;
				ItemStack emptyResult = consumedFluid.getContainer();

				if (!canMergeOutput(output, emptyResult)) return false;

				// Draining the probe copy supplies the exact fluid stack to put into the tank; the
				// real input stack is shrunk afterwards.
				FluidStack moved = inputFluid.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
				tank.fill(moved, IFluidHandler.FluidAction.EXECUTE);
				moveOneInputToOutput(player, backpack, inventory, input, output, emptyResult);
				return true;
			}
		}

		// Example: an empty bucket against a tank holding 3000 mB of water: the simulated drain
		// offers 3000, the bucket accepts 1000, and the copy below becomes a water bucket.
		FluidStack drainFromTank = tank.drain(capacity, IFluidHandler.FluidAction.SIMULATE);
		if (!drainFromTank.isEmpty()) {
			int accepted = inputFluid.fill(drainFromTank, IFluidHandler.FluidAction.SIMULATE);
			if (accepted > 0) {
				ItemStack producedUnit = input.copyWithCount(1);
				IFluidHandlerItem producedFluid = producedUnit.getCapability(Capabilities.FluidHandler.ITEM);
				if (producedFluid == null) return false;

				// Still a simulation, so the tank is untouched if the filled container cannot
				// merge into the output.
				FluidStack moved = tank.drain(accepted, IFluidHandler.FluidAction.SIMULATE);
				producedFluid.fill(moved, IFluidHandler.FluidAction.EXECUTE);
				ItemStack filledResult = producedFluid.getContainer();

				if (!canMergeOutput(output, filledResult)) return false;

				FluidStack drained = tank.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
				inputFluid.fill(drained, IFluidHandler.FluidAction.EXECUTE);
				moveOneInputToOutput(player, backpack, inventory, input, output, filledResult);
				return true;
			}
		}

		return false;
	}

	private static void moveOneInputToOutput(
			Player player, ItemStack backpack, ItemStackHandler inventory,
			ItemStack input, ItemStack output, ItemStack result
	) {
		// Slot writes here trigger onContentsChanged saves, because processTank built this
		// inventory with the player's registry access.
		input.shrink(1);
		inventory.setStackInSlot(INPUT_SLOT, input);

		if (!result.isEmpty()) {
			if (output.isEmpty()) {
				inventory.setStackInSlot(OUTPUT_SLOT, result.copy());
			} else {
				output.grow(result.getCount());
				inventory.setStackInSlot(OUTPUT_SLOT, output);
			}
		}

		// Read after those saves so the cooldown is added to the freshly stored tag; the final
		// saveInventory then writes the inventory again on top of it.
		CompoundTag moduleTag = getTag(backpack);
		moduleTag.putLong(TRANSFER_COOLDOWN_TAG, player.level().getGameTime() + TRANSFER_COOLDOWN_TICKS);
		saveTag(backpack, moduleTag);
		saveInventory(backpack, inventory, player.registryAccess());
	}

	/**
	 * Merging needs the same item and components and room below the output's max stack size.
	 * Example: 15 empty buckets plus one gives 16 and fits; with 16 already present it is refused.
	 */
	private static boolean canMergeOutput(ItemStack output, ItemStack result) {
		if (result.isEmpty()) return true;
		if (output.isEmpty()) return true;

		return ItemStack.isSameItemSameComponents(output, result)
				&& output.getCount() + result.getCount() <= output.getMaxStackSize();
	}

	/**
	 * Vanilla buckets and bottles are listed by item; any other item qualifies only if it exposes
	 * a fluid handler capability.
	 */
	private static boolean isAllowedFluidContainer(ItemStack stack) {
		if (stack.isEmpty()) return false;
		if (stack.is(Items.BUCKET) || stack.is(Items.WATER_BUCKET) || stack.is(Items.LAVA_BUCKET)
				|| stack.is(Items.MILK_BUCKET) || stack.is(Items.POWDER_SNOW_BUCKET)) {
			return true;
		}
		if (stack.is(Items.GLASS_BOTTLE) || stack.is(Items.POTION)) {
			return true;
		}
		return stack.getCapability(Capabilities.FluidHandler.ITEM) != null;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));

		// Without Shift only the generic line and a hint are shown; with Shift the detail lines
		// depend on which of the two registered tank items this is.
		if (!Screen.hasShiftDown()) {
			tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
			super.appendHoverText(stack, context, tooltip, flag);
			return;
		}

		if(stack.getItem() == ItemRegistry.COPPER_TANK.get()) {
			tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.copper_tank.1").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.copper_tank.2").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.copper_tank.3").withStyle(ChatFormatting.DARK_GRAY));
		}

		if(stack.getItem() == ItemRegistry.OBSIDIAN_TANK.get()) {
			tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.obsidian_tank.1").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.obsidian_tank.2").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.obsidian_tank.3").withStyle(ChatFormatting.DARK_GRAY));
			tooltip.add(Component.translatable("tooltip.modular_backpacks.obsidian_tank.4").withStyle(ChatFormatting.DARK_GRAY));
		}
		super.appendHoverText(stack, context, tooltip, flag);
	}

	@Override
	public int getTotalSlots() {
		return 2;
	}

	@Override
	public int[] getSlotPosition(int slotIndex) {
		// One 18-pixel fluid bar per started 5000 mB, at least one. Example: capacity 16000 gives
		// ceil(3.2) = 4 bars, so the slots sit at y = 46 + 72 = 118.
		int fluidBars = Math.max(1, (int) Math.ceil(getCapacity() / 5000.0));
		int slotsY = 46 + (fluidBars * 18);

		return switch (slotIndex) {
			case INPUT_SLOT -> new int[]{-59, slotsY};
			case OUTPUT_SLOT -> new int[]{-23, slotsY};
			// Any index other than the two slots is placed far off-screen.
			default -> new int[]{-2000, -2000};
		};
	}

	@Override
	public ModuleSlotRole getSlotRole(ItemStack stack, int slot) {
		// Only the output slot is a result; every other index, including out-of-range ones,
		// reports INPUT.
		return slot == OUTPUT_SLOT ? ModuleSlotRole.RESULT : ModuleSlotRole.INPUT;
	}

	@Override
	public String getModelId() {
		return modelId;
	}
}
