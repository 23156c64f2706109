package it.callefen.modular_backpacks.client.menu;

import com.mojang.datafixers.util.Pair;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.capability.EchoPouchCapability;
import it.callefen.modular_backpacks.capability.JukeboxModuleCapability;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.compat.curios.CuriosCommonCompat;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.BucklerItem;
import it.callefen.modular_backpacks.items.CookingPotItem;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.items.EchoPouchItem;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.items.PotionPouchItem;
import it.callefen.modular_backpacks.items.PouchItem;
import it.callefen.modular_backpacks.items.QuiverItem;
import it.callefen.modular_backpacks.items.SackItem;
import it.callefen.modular_backpacks.items.ToolboxItem;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.JukeboxModuleButtonPacket;
import it.callefen.modular_backpacks.network.packets.SyncJukeboxModulePlaybackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.MenuRegistry;
import it.callefen.modular_backpacks.registry.ModTags;
import it.callefen.modular_backpacks.utils.ISlotAccessor;
import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import org.jetbrains.annotations.NotNull;

/**
 * Extends RecipeBookMenu so the recipe book can drive the 2x2 grid through the overrides from
 * fillCraftSlotsStackedContents to shouldMoveToInventory.
 */
public class BackpackMenu extends RecipeBookMenu<CraftingInput, CraftingRecipe> {

	/**
	 * Tags each BaseStorageSlot. NORMAL slots show handler storage, PACKING_MAIN slots show packed
	 * display stacks 0-16, and PACKING_BUFFER is the single drop target at packed handler index
	 * 17.
	 */
	public enum BaseStorageType {
		NORMAL,
		PACKING_MAIN,
		PACKING_BUFFER
	}

	/**
	 * The base storage handler slots begin at 4 because handler slots 0-3 hold the modules. Base
	 * storage menu slots begin at 50, right after the 50 slots (0-49) the constructor adds before
	 * them.
	 */
	public static final int PACKING_MAIN_COUNT = 17;
	public static final int NORMAL_HANDLER_START = 4;
	public static final int NORMAL_MENU_START = 50;
	/**
	 * The packed handler has 17 display slots plus the buffer, so the buffer index equals
	 * PACKING_MAIN_COUNT.
	 */
	private static final int PACKING_HANDLER_SLOT_COUNT = 18;
	private static final int PACKING_BUFFER_HANDLER_INDEX = 17;
	/**
	 * The client's copy of the server's visible packed slot count, written by a data slot and read
	 * by getPackingVisibleMainSlots on the client.
	 */
	private int syncedPackingVisibleMainSlots = 0;

	/**
	 * The server raises packingRevision on external packed changes. The client remembers the last
	 * value it received and drops its packed cache whenever a different one arrives.
	 */
	private int packingRevision = 0;
	private int syncedPackingRevision = 0;

	/**
	 * Chosen recipe index for each module slot that holds a crafting station. Four data slots sync
	 * these values, and every use clamps them against the current list of matching recipes.
	 */
	private final int[] craftingRecipeIndices = new int[4];

	/**
	 * Each PackedItems entry is a compound with a one-item Stack template and a StoredCount total,
	 * so 300 cobblestone is one entry with StoredCount 300.
	 */
	private static final String PACKED_ITEMS_KEY = "PackedItems";
	private static final String PACKED_ENTRY_STACK_KEY = "Stack";
	private static final String PACKED_ENTRY_COUNT_KEY = "StoredCount";

	/**
	 * Cosmetic slots: 0 takes a trim material, 1 takes any item and 2 takes a banner pattern, each
	 * holding one item. They are saved under CosmeticInventory in the backpack's custom data.
	 */
	private static final int COSMETIC_SLOT_COUNT = 3;
	private static final String COSMETIC_INVENTORY_KEY = "CosmeticInventory";

	private final ItemStackHandler cosmeticHandler;

	/**
	 * First cosmetic menu slot. It stays -1 when the constructor returns early because the
	 * backpack handler is null.
	 */
	public int getCosmeticMenuStart() {
		return cosmeticMenuStart;
	}

	/**
	 * Cosmetic slots are contiguous, so the last one is the start plus 2.
	 */
	public int getCosmeticMenuEnd() {
		return cosmeticMenuStart + COSMETIC_SLOT_COUNT - 1;
	}
	private int cosmeticMenuStart = -1;

	private long lastBaseStorageRefreshTick = -1L;

	private final int baseStorageSlotCount;

	/**
	 * While set, the next getPackedEntries reparses PackedItems from the backpack. It starts true
	 * so the first read loads from the stack.
	 */
	private boolean packedCacheDirty = true;
	/**
	 * Reset to -1 each time the packed cache is reloaded, rewritten or marked dirty.
	 */
	private int cachedPackingVisibleSlots = -1;

	public int getBaseStorageSlotCount() {
		return this.baseStorageSlotCount;
	}

	/**
	 * Base storage and the packed view both use a fixed grid three slots wide.
	 */
	public int getBaseStorageColumns() {
		return 3;
	}

	/**
	 * Handler index of the last base storage slot. With 27 slots this is 4 + 27 - 1 = 30.
	 */
	public int getNormalHandlerEnd() {
		return NORMAL_HANDLER_START + getBaseStorageSlotCount() - 1;
	}

	public int getBaseMenuStart() {
		return NORMAL_MENU_START;
	}

	/**
	 * Worked layout for 10 storage slots: base menu slots 50-59, packed main slots 60-76, buffer
	 * 77, module content slots from 78.
	 */
	public int getBaseMenuEnd() {
		return NORMAL_MENU_START + getBaseStorageSlotCount() - 1;
	}

	public int getPackingMainMenuStart() {
		return getBaseMenuEnd() + 1;
	}

	public int getPackingMainMenuEnd() {
		return getPackingMainMenuStart() + PACKING_MAIN_COUNT - 1;
	}

	public int getPackingBufferMenuSlot() {
		return getPackingMainMenuEnd() + 1;
	}

	public int getModuleMenuStart() {
		return getPackingBufferMenuSlot() + 1;
	}

	/**
	 * Ceiling division: 10 slots over 3 columns give (10 + 2) / 3 = 4 rows, the last holding one
	 * slot.
	 */
	public int getBaseStorageRows() {
		return (getBaseStorageSlotCount() + getBaseStorageColumns() - 1) / getBaseStorageColumns();
	}

	/**
	 * Indexed by EquipmentSlot.getIndex(), which numbers armor from FEET (0) to HEAD (3), so the
	 * array runs from boots to helmet.
	 */
	private static final ResourceLocation[] TEXTURE_EMPTY_SLOTS = new ResourceLocation[] {
		InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS,
		InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS,
		InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
		InventoryMenu.EMPTY_ARMOR_SLOT_HELMET
	};

	/**
	 * On-screen armor order from top to bottom, paired in the constructor with inventory indices
	 * 39 down to 36.
	 */
	private static final EquipmentSlot[] SLOT_IDS = new EquipmentSlot[] {
		EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
	};

	/**
	 * The 2x2 grid is tied to this menu, so changes in it reach slotsChanged, which recomputes
	 * resultSlots.
	 */
	private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);

	private final ResultContainer resultSlots = new ResultContainer();

	final Player owner;
	/**
	 * Read-through view of the packed list that backs the 18 packed slots. The menu's packed
	 * helpers keep the list itself on the equipped backpack.
	 */
	private final IItemHandler packingHandler;
	/**
	 * Parsed PackedItems, valid while packedCacheDirty is false. getPackedEntries hands out deep
	 * copies, so callers never change it directly.
	 */
	private List<PackedEntry> cachedPackedEntries = new ArrayList<>();

	/**
	 * Client mirror of the 18 packed slots. Only PackedStorageHandler.setStackInSlot fills it,
	 * when the server syncs slot contents, and its getStackInSlot reads it back on the client.
	 */
	private final ItemStack[] clientSyncedPackingStacks = new ItemStack[PACKING_HANDLER_SLOT_COUNT];

	/**
	 * Game tick before which packed quick moves are refused, set two ticks ahead by
	 * lockPackingQuickMove.
	 */
	private long packingQuickMoveLockUntil = 0L;
	/**
	 * -1 means no module tab is open; 0-3 selects the module in that handler slot. The first data
	 * slot syncs it, and it is saved as ActiveModule on the backpack.
	 */
	public int moduleIndex = -1;
	/**
	 * Backpack handler: slots 0-3 hold module items and slots 4 onward hold base storage. It can
	 * be null, which the constructor logs.
	 */
	public IItemHandler handler;
	/**
	 * One proxy per module slot, shared by that module's 24 content slots so their handler cache
	 * can be cleared from the menu.
	 */
	private final ProxyItemHandler[] moduleProxies = new ProxyItemHandler[4];

	/**
	 * Uses the configured base storage size; the other constructor clamps it.
	 */
	public BackpackMenu(int containerId, Inventory playerInv) {
		this(containerId, playerInv, ModConfig.COMMON.baseBackpackSlots.get());
	}

	/**
	 * Adds slots in the fixed order the index helpers rely on: 0 result, 1-4 grid, 5-8 armor, 9-35
	 * inventory, 36-44 hotbar, 45 offhand, 46-49 module items. After those come base storage from
	 * 50, 17 packed slots, the buffer, 96 module content slots and 3 cosmetic slots.
	 */
	public BackpackMenu(int containerId, Inventory playerInv, int baseStorageSlotCount) {
		super(MenuRegistry.BACKPACK_MENU.get(), containerId);

		// Clamps storage to one to nine rows of three, so a configured 40 becomes 27 and a
		// configured 1 becomes 3.
		this.baseStorageSlotCount = Math.max(3, Math.min(27, baseStorageSlotCount));

		this.owner = playerInv.player;

		FarmingPotItem.ensureRecipeCache(this.owner.level());

		// Both handlers are built before any slot, because slots added below take them as
		// arguments.
		this.packingHandler = new PackedStorageHandler(owner);

		this.cosmeticHandler = createCosmeticHandler();

		// Client and server pair data slots by the order they were added, which here is: tab
		// index, four recipe indices, visible packed count, packing revision.
		this.addDataSlot(new DataSlot() {

			@Override
			public int get() {
				return BackpackMenu.this.moduleIndex;
			}

			@Override
			public void set(int value) {
				BackpackMenu.this.moduleIndex = value;
			}
		});

		// Each lambda captures its own copy of i, so every data slot reads and writes its own
		// module's recipe index.
		for (int i = 0; i < 4; ++i) {
			int recipeModuleIndex = i;

			this.addDataSlot(new DataSlot() {

				@Override
				public int get() {
					return BackpackMenu.this.craftingRecipeIndices[recipeModuleIndex];
				}

				@Override
				public void set(int value) {
					BackpackMenu.this.craftingRecipeIndices[recipeModuleIndex] = value;
				}
			});
		}

		// The server computes get() from its packed data when changes are broadcast. On the
		// client, set() stores the received number instead of recomputing it.
		this.addDataSlot(new DataSlot() {

			@Override
			public int get() {
				return BackpackMenu.this.getPackingVisibleMainSlotsServer();
			}

			@Override
			public void set(int value) {
				BackpackMenu.this.syncedPackingVisibleMainSlots = value;
			}
		});

		this.addDataSlot(new DataSlot() {

			@Override
			public int get() {
				return BackpackMenu.this.packingRevision;
			}

			@Override
			public void set(int value) {
				// Only an actual change of revision clears the client's packed cache, so repeated
				// syncs of the same value cost nothing.
				if (BackpackMenu.this.syncedPackingRevision != value) {
					BackpackMenu.this.syncedPackingRevision = value;
					BackpackMenu.this.invalidatePackedCache();
				}
			}
		});

		// VANILLA CRAFTING RESULT SLOT
		this.addSlot(new ResultSlot(playerInv.player, craftSlots, resultSlots, 0, 154, 28) {

			// Taking or quick-crafting the result consumes grid items, so the result is recomputed
			// from what remains and pushed to the client.
			@Override
			public void onTake(final Player player, final ItemStack stack) {
				super.onTake(player, stack);
				BackpackMenu.this.slotsChanged(craftSlots);
				BackpackMenu.this.syncCraftResultVisual();
			}

			@Override
			protected void onQuickCraft(@NotNull ItemStack stack, int amount) {
				super.onQuickCraft(stack, amount);
				BackpackMenu.this.slotsChanged(craftSlots);
				BackpackMenu.this.syncCraftResultVisual();
			}

			@Override
			public void setChanged() {
				super.setChanged();
				BackpackMenu.this.syncCraftResultVisual();
			}
		});

		// 2x2 CRAFTING GRID
		for (int i = 0; i < 2; ++i) {
			// Grid cell j + i*2 sits at menu index 1 + that value, so the grid fills menu slots
			// 1-4. Any edit in the grid recomputes the result.
			for (int j = 0; j < 2; ++j) {
				this.addSlot(new Slot(craftSlots, j + i * 2, 98 + j * 18, 18 + i * 18) {

					@Override
					public void setChanged() {
						super.setChanged();
						BackpackMenu.this.slotsChanged(craftSlots);
						BackpackMenu.this.syncCraftResultVisual();
					}

					@Override
					public void onTake(final Player player, final ItemStack stack) {
						super.onTake(player, stack);
						BackpackMenu.this.slotsChanged(craftSlots);
						BackpackMenu.this.syncCraftResultVisual();
					}
				});
			}
		}

		// ARMOR SLOTS
		for (int armorIndex = 0; armorIndex < 4; ++armorIndex) {
			// armorIndex 0 is HEAD, at inventory index 39 and menu slot 5; armorIndex 3 is FEET,
			// at inventory 36 and menu slot 8.
			final EquipmentSlot equipmentSlot = BackpackMenu.SLOT_IDS[armorIndex];

			this.addSlot(new Slot(playerInv, 39 - armorIndex, 8, 8 + armorIndex * 18) {

				@Override
				public void setByPlayer(final ItemStack newStack) {
					// The equip hook gets the old stack while it is still in the slot, before
					// super.setByPlayer replaces it, matching vanilla armor slots.
					BackpackMenu.onEquipItem(BackpackMenu.this.owner, equipmentSlot, newStack, this.getItem());
					super.setByPlayer(newStack);
				}

				@Override
				public int getMaxStackSize() {
					return 1;
				}

				@Override
				public boolean mayPlace(@NotNull final ItemStack stack) {
					// A backpack is refused in the chest slot while EquippedBackpackHelper finds
					// the worn backpack in a curios slot.
					if (equipmentSlot == EquipmentSlot.CHEST && stack.getItem() instanceof BackpackItem) {
						EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper
								.find(BackpackMenu.this.owner);
						if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
							return false;
						}
					}
					return stack.canEquip(equipmentSlot, BackpackMenu.this.owner);
				}

				// Items with the binding curse stay in place unless the player is in creative
				// mode.
				public boolean mayPickup(Player player) {
					ItemStack currentStack = this.getItem();
					if (!currentStack.isEmpty() && !player.isCreative()) {
						if (currentStack.has(DataComponents.ENCHANTMENTS)
								&& currentStack.get(DataComponents.ENCHANTMENTS)
										.keySet()
										.stream()
										.anyMatch((holder) -> holder.is(Enchantments.BINDING_CURSE))) {
							return false;
						}
					}

					return super.mayPickup(player);
				}

				@Override
				public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
					return Pair.of(InventoryMenu.BLOCK_ATLAS, BackpackMenu.TEXTURE_EMPTY_SLOTS[equipmentSlot.getIndex()]);
				}
			});
		}

		// PLAYER INVENTORY
		for (int row = 0; row < 3; ++row) {
			// Menu slots 9-35 map to inventory indices 9-35 row by row; each following loop
			// continues the count.
			for (int col = 0; col < 9; ++col) {
				this.addSlot(new Slot(playerInv, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
			}
		}

		// PLAYER HOTBAR
		for (int x = 0; x < 9; ++x) {
			// Hotbar inventory indices 0-8 become menu slots 36-44.
			this.addSlot(new Slot(playerInv, x, 8 + x * 18, 142));
		}

		// OFFHAND SLOT
		this.addSlot(new Slot(playerInv, 40, 77, 62) {

			@Override
			public void setByPlayer(final ItemStack newStack) {
				BackpackMenu.onEquipItem(BackpackMenu.this.owner, EquipmentSlot.OFFHAND, newStack, this.getItem());
				super.setByPlayer(newStack);
			}

			@Override
			public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
				return Pair.of(InventoryMenu.BLOCK_ATLAS, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD);
			}
		});

		// PLAYER BACKPACK SLOTS
		// Equipped backpack stack (chest slot or curios)
		ItemStack stack = this.getEquippedBackpack();
		// Migration is run before the handler is created, so the handler is built from the
		// migrated stack.
		BackpackItem.ensurePackingMigrationState(this.owner, stack);

		// The handler may be null, which is checked only after the base and packed slots have been
		// added.
		this.handler = BackpackCapabilityProvider.createHandlerFor(stack, owner.registryAccess(), false);

		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		// Reopens the tab saved on the backpack, but only if that module can still show one.
		if (tag.contains("ActiveModule", Tag.TAG_INT)) {
			int saved = tag.getInt("ActiveModule");
			this.moduleIndex = this.shouldOpenModuleTab(saved) ? saved : -1;
		}

		// Module item slots are menu slots 46-49 in a 2x2 block, with slot m bound to handler slot
		// m.
		for (int m = 0; m < 4; m++) {
			final int slotIndex = m;
			int x = (slotIndex % 2 == 0) ? -59 : -23;
			int y = (slotIndex < 2) ? 6 : 24;

			this.addSlot(new SlotItemHandler(handler, slotIndex, x, y) {
				@Override
				public boolean mayPickup(Player playerIn) {
					// A module can be lifted out only when its own contents are empty; for a
					// copper tank its fluid must be empty too.
					return isModuleEmpty(this.getItem());
				}

				@Override
				public void setChanged() {
					super.setChanged();
					BackpackMenu.this.saveBackpackInventoryAndSyncVisuals();
					// Content slot positions depend on which module is present, so they are laid
					// out again after every change.
					BackpackMenu.this.refreshModuleSlotsForTab(BackpackMenu.this.moduleIndex);
				}

				@Override
				public void onTake(Player player, ItemStack stack) {
					super.onTake(player, stack);

					ItemStack backpack = BackpackMenu.this.getEquippedBackpack();
					CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

					ItemStack current = BackpackMenu.this.handler.getStackInSlot(slotIndex);

					// If the open tab's module is now gone or is no longer a module item, the tab
					// closes and ActiveModule is removed.
					if (BackpackMenu.this.moduleIndex == slotIndex) {
						boolean moduleTabStillValid = current.getItem() instanceof IModuleItem
								|| JukeboxModuleHelper.isJukeboxModule(current);

						if (current.isEmpty() || !moduleTabStillValid) {
							BackpackMenu.this.moduleIndex = -1;
							tag.remove("ActiveModule");
						}
					}

					// Both flags mark the backpack's custom data as changed, as every write in
					// this menu does.
					tag.putBoolean("DirtyFlag", true);
					tag.putBoolean("SyncFlag", true);
					backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

					BackpackMenu.this.saveBackpackInventoryAndSyncVisuals();
					BackpackMenu.this.refreshModuleSlotsForTab(BackpackMenu.this.moduleIndex);
				}
			});
		}

		// Base storage slot i uses handler index 4 + i in a three-wide grid at (-59, 46). Slot 4
		// lands in column 1, row 1, at (-41, 64).
		for (int i = 0; i < this.getBaseStorageSlotCount(); i++) {
			int col = i % this.getBaseStorageColumns();
			int row = i / this.getBaseStorageColumns();

			this.addSlot(new BaseStorageSlot(this,
					handler,
					NORMAL_HANDLER_START + i,
					-59 + col * 18,
					46 + row * 18,
					BaseStorageType.NORMAL));
		}

		// Packed slots start off-screen; refreshPackingSlots moves them into view when the
		// backpack is in packing mode.
		for (int i = 0; i < PACKING_MAIN_COUNT; i++) {
			this.addSlot(new BaseStorageSlot(this, packingHandler, i, -2000, -2000, BaseStorageType.PACKING_MAIN));
		}

		this.addSlot(new BaseStorageSlot(this,
				packingHandler,
				PACKING_BUFFER_HANDLER_INDEX,
				-2000,
				-2000,
				BaseStorageType.PACKING_BUFFER));

		// With no handler, the menu gets no module content slots and no cosmetic slots, and
		// cosmeticMenuStart stays -1.
		if (handler == null) {
			ModularBackpacks.LOGGER.error("Backpack item handler was null for stack: {}", stack);
			return;
		}

		// Each module always gets 24 content slots, whatever its real size. Slots past its real
		// count are parked at (-2000, -2000) and reported inactive. Module m's slots begin at
		// getModuleMenuStart() + m * 24.
		for (int m = 0; m < 4; m++) {
			ProxyItemHandler proxy = new ProxyItemHandler(owner, m);
			moduleProxies[m] = proxy;

			for (int i = 0; i < 24; i++) {
				int[] pos = getModuleSlotPosition(m, i);
				addSlot(new ModSlot(this, proxy, i, pos[0], pos[1], m));
			}
		}

		this.cosmeticMenuStart = this.slots.size();

		for (int i = 0; i < COSMETIC_SLOT_COUNT; i++) {
			this.addSlot(new CosmeticSlot(this.cosmeticHandler, i, -2000, -2000));
		}

		// The storage slots were added at the normal layout; a Packing backpack shows its packed one.
		if (this.isPackingMode()) {
			this.refreshPackingSlots();
		}
	}

	/**
	 * Installs a module stack updated by a passive tick. Clearing the proxy cache on both sides of
	 * the write makes the content slots rebuild their handler from the written stack.
	 */
	public void syncModuleStackFromPassiveTick(int moduleIndex, ItemStack moduleStack) {
		if (this.handler instanceof IItemHandlerModifiable modifiable && moduleIndex >= 0 && moduleIndex < 4) {
			if (this.moduleProxies[moduleIndex] != null) {
				this.moduleProxies[moduleIndex].invalidateCache();
			}

			modifiable.setStackInSlot(moduleIndex, moduleStack.copy());

			if (this.moduleProxies[moduleIndex] != null) {
				this.moduleProxies[moduleIndex].invalidateCache();
			}
		}

		this.broadcastChanges();
	}

	/**
	 * Clearing the cache makes the next read of that module's content slots rebuild from the
	 * current module item.
	 */
	public void refreshModuleContentSlots(int moduleIndex) {
		if (moduleIndex >= 0 && moduleIndex < this.moduleProxies.length && this.moduleProxies[moduleIndex] != null) {
			this.moduleProxies[moduleIndex].invalidateCache();
		}

		this.broadcastChanges();
	}

	/**
	 * Reads the module item slot first and falls back to the handler, which matters while the
	 * constructor is still adding slots. Jukebox modules use a fixed 3x3 disc grid and other
	 * modules supply their own positions. Indices beyond a module's size, or a missing module, go
	 * off-screen.
	 */
	private int[] getModuleSlotPosition(int moduleSlot, int slotIndex) {
		ItemStack moduleStack = ItemStack.EMPTY;

		// 46 + moduleSlot is the menu slot holding this module's item.
		int menuSlot = 46 + moduleSlot;
		if (menuSlot >= 0 && menuSlot < this.slots.size()) {
			moduleStack = this.slots.get(menuSlot).getItem();
		}

		if (moduleStack.isEmpty() && this.handler != null && moduleSlot >= 0 && moduleSlot < 4) {
			moduleStack = this.handler.getStackInSlot(moduleSlot);
		}

		if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
			int jukeboxSlots = getVanillaJukeboxSlots(moduleStack);
			if (slotIndex >= jukeboxSlots) {
				return new int[] { -2000, -2000 };
			}

			return getJukeboxSlotPosition(slotIndex);
		}

		if (moduleStack.getItem() instanceof IModuleItem module) {
			if (slotIndex >= module.getTotalSlots()) {
				return new int[] { -2000, -2000 };
			}

			return module.getSlotPosition(slotIndex);
		}

		return new int[] { -2000, -2000 };
	}

	/**
	 * Clears saved playback state on every jukebox module (selected disc, current sound, start
	 * tick, pause offset) and marks both flags false. The cleaned copies go back into the handler
	 * and the backpack is flagged changed. Nothing is written when no jukebox module is found.
	 */
	private void clearJukeboxResumeStateOnOpen() {
		if (!(this.handler instanceof IItemHandlerModifiable modifiable)) {
			return;
		}

		boolean changed = false;

		for (int i = 0; i < 4; i++) {
			ItemStack moduleStack = this.handler.getStackInSlot(i);

			if (!JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
				continue;
			}

			CompoundTag tag = moduleStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

			tag.remove("SelectedDisc");
			tag.remove("CurrentDiscItem");
			tag.remove("CurrentSound");
			tag.remove("StartedAtTick");
			tag.remove("PausedOffsetTicks");
			tag.putBoolean("Playing", false);
			tag.putBoolean("Paused", false);

			moduleStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			modifiable.setStackInSlot(i, moduleStack.copy());

			changed = true;
		}

		if (!changed) {
			return;
		}

		ItemStack backpack = this.getEquippedBackpack();
		CompoundTag backpackTag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		backpackTag.putBoolean("DirtyFlag", true);
		backpackTag.putBoolean("SyncFlag", true);
		backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(backpackTag));
		BackpackItem.refreshEquippedBackpackLite(this.owner);
	}

	/**
	 * Runs only on the server and only for an open jukebox tab. It edits a copy of the module's
	 * custom data, applies it, and hands playback to JukeboxModuleHelper. Afterwards it flags the
	 * backpack and refreshes the equipped copy.
	 */
	public void handleJukeboxButton(JukeboxModuleButtonPacket.Action action, long elapsedTicks) {
		if (this.owner.level().isClientSide)
			return;

		if (this.moduleIndex < 0 || this.handler == null)
			return;

		ItemStack moduleStack = this.handler.getStackInSlot(this.moduleIndex);
		if (!JukeboxModuleHelper.isJukeboxModule(moduleStack))
			return;

		CompoundTag tag = moduleStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

		switch (action) {
			// In shuffle mode both PREVIOUS and NEXT pick a random disc slot, passing the current
			// one.
			case PREVIOUS -> {
				if (tag.getBoolean("Shuffle")) {
					int current = tag.getInt("SelectedDisc");

					tag.putInt("SelectedDisc", JukeboxModuleHelper.getRandomDiscSlot(this.owner, moduleStack, current));
				} else {
					tag.putInt("SelectedDisc",
							JukeboxModuleHelper.getPreviousDiscSlot((ServerPlayer) this.owner, moduleStack,
									tag.getInt("SelectedDisc")));
				}
				// A disc change clears the pause offset. It starts playing only if playback was
				// already on; otherwise the new selection is just saved.
				tag.putLong("PausedOffsetTicks", 0L);
				tag.putBoolean("Paused", false);
				setCustomData(moduleStack, tag);
				if (tag.getBoolean("Playing")) {
					JukeboxModuleHelper.playSelectedDisc((ServerPlayer) this.owner, this.getEquippedBackpack(),
							this.handler,
							this.moduleIndex,
							moduleStack);
				} else {
					JukeboxModuleHelper.saveModuleState((ServerPlayer) this.owner, this.getEquippedBackpack(),
							this.handler,
							this.moduleIndex,
							moduleStack);
				}
			}
			case NEXT -> {
				if (tag.getBoolean("Shuffle")) {
					int current = tag.getInt("SelectedDisc");

					tag.putInt("SelectedDisc", JukeboxModuleHelper.getRandomDiscSlot(this.owner, moduleStack, current));
				} else {
					tag.putInt("SelectedDisc",
							JukeboxModuleHelper.getNextDiscSlot((ServerPlayer) this.owner, moduleStack,
									tag.getInt("SelectedDisc")));
				}
				tag.putLong("PausedOffsetTicks", 0L);
				tag.putBoolean("Paused", false);
				setCustomData(moduleStack, tag);
				if (tag.getBoolean("Playing")) {
					JukeboxModuleHelper.playSelectedDisc((ServerPlayer) this.owner, this.getEquippedBackpack(),
							this.handler,
							this.moduleIndex,
							moduleStack);
				} else {
					JukeboxModuleHelper.saveModuleState((ServerPlayer) this.owner, this.getEquippedBackpack(),
							this.handler,
							this.moduleIndex,
							moduleStack);
				}
			}
			// PLAY acts as a toggle: while playing and not paused it pauses, and in any other
			// state it resumes or starts.
			case PLAY -> {
				boolean etchedPlaying = tag.getBoolean("EtchedPlaying");

				if (tag.getBoolean("Playing") && !tag.getBoolean("Paused")) {
					long elapsed;

					// Etched playback takes the elapsed time sent with the packet. Other playback
					// measures it from game time, so a disc started at tick 1000 and paused at
					// tick 1600 stores 600.
					if (etchedPlaying) {
						elapsed = Math.max(0L, elapsedTicks);
					} else {
						long startedAtTick = tag.getLong("StartedAtTick");
						elapsed = Math.max(0L, this.owner.level().getGameTime() - startedAtTick);
					}

					tag.putLong("PausedOffsetTicks", elapsed);
					tag.putBoolean("Paused", true);
					tag.putBoolean("Playing", true);
					// Falls back to minecraft:empty when no sound was saved or the saved string
					// does not parse.
					ResourceLocation currentSound;
					if (etchedPlaying) {
						currentSound = ResourceLocation.fromNamespaceAndPath("etched", "etched_record");
					} else if (tag.contains("CurrentSound", Tag.TAG_STRING)) {
						currentSound = ResourceLocation.tryParse(tag.getString("CurrentSound"));
					} else {
						currentSound = ResourceLocation.fromNamespaceAndPath("minecraft", "empty");
					}
					if (currentSound == null) {
						currentSound = ResourceLocation.fromNamespaceAndPath("minecraft", "empty");
					}

					setCustomData(moduleStack, tag);
					JukeboxModuleHelper.saveModuleState((ServerPlayer) this.owner, this.getEquippedBackpack(),
							this.handler,
							this.moduleIndex,
							moduleStack);
					JukeboxModuleHelper.sendPlaybackToNearbyPlayers((ServerPlayer) this.owner,
							new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.PAUSE,
									currentSound,
									elapsed,
									tag.getInt("SelectedDisc"),
									this.owner.getId()));
				} else {
					// Etched playback resumes from the stored offset by packet alone; other discs
					// go back through playSelectedDisc.
					tag.putBoolean("Paused", false);
					setCustomData(moduleStack, tag);
					if (etchedPlaying) {
						JukeboxModuleHelper.saveModuleState((ServerPlayer) this.owner, this.getEquippedBackpack(),
								this.handler,
								this.moduleIndex,
								moduleStack);
						JukeboxModuleHelper.sendPlaybackToNearbyPlayers((ServerPlayer) this.owner,
								new SyncJukeboxModulePlaybackPacket(
										SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY,
										ResourceLocation.fromNamespaceAndPath("etched", "etched_record"),
										tag.getLong("PausedOffsetTicks"),
										tag.getInt("SelectedDisc"),
										this.owner.getId()));
					} else {
						JukeboxModuleHelper.playSelectedDisc((ServerPlayer) this.owner, this.getEquippedBackpack(),
								this.handler,
								this.moduleIndex,
								moduleStack);
					}
				}
			}
			// STOP clears position and sound data but keeps the selected disc, loop and shuffle
			// settings.
			case STOP -> {
				tag.putLong("PausedOffsetTicks", 0L);
				tag.remove("StartedAtTick");
				tag.remove("CurrentSound");
				setCustomData(moduleStack, tag);
				JukeboxModuleHelper.stopDisc((ServerPlayer) this.owner, this.getEquippedBackpack(), this.handler,
						this.moduleIndex,
						moduleStack);
			}
			// LOOP and SHUFFLE only flip their flag and save.
			case LOOP -> {
				tag.putBoolean("Loop", !tag.getBoolean("Loop"));
				setCustomData(moduleStack, tag);
				JukeboxModuleHelper.saveModuleState((ServerPlayer) this.owner, this.getEquippedBackpack(),
						this.handler,
						this.moduleIndex,
						moduleStack);
			}
			case SHUFFLE -> {
				tag.putBoolean("Shuffle", !tag.getBoolean("Shuffle"));
				setCustomData(moduleStack, tag);
				JukeboxModuleHelper.saveModuleState((ServerPlayer) this.owner, this.getEquippedBackpack(),
						this.handler,
						this.moduleIndex,
						moduleStack);
			}
		}

		// Every action, whatever branch ran, flags the backpack and refreshes the equipped copy.
		ItemStack backpack = this.getEquippedBackpack();
		CompoundTag backpackTag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		backpackTag.putBoolean("DirtyFlag", true);
		backpackTag.putBoolean("SyncFlag", true);
		backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(backpackTag));
		BackpackItem.refreshEquippedBackpack(this.owner);
		this.broadcastChanges();
	}

	/**
	 * Returns the worn backpack from the chest slot or a curios slot.
	 */
	private ItemStack getEquippedBackpack() {
		return EquippedBackpackHelper.getStack(this.owner);
	}

	private static void setCustomData(ItemStack stack, CompoundTag tag) {
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	/**
	 * Points at a stored entry and at which max-stack-sized chunk of it one display slot shows.
	 */
	private record PackedDisplaySlotRef(int storedIndex, int chunkIndex) {
	}

	/**
	 * Removes the PackedDisplayCount marker from a copy. If nothing else was in the custom data,
	 * the component is dropped entirely, so the stack matches a plain item of the same kind.
	 */
	private static ItemStack cleanPackedDisplayTag(ItemStack stack) {
		ItemStack cleaned = stack.copy();
		CompoundTag tag = cleaned.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

		if (tag.contains("PackedDisplayCount", Tag.TAG_INT)) {
			tag.remove("PackedDisplayCount");

			if (tag.isEmpty()) {
				cleaned.remove(DataComponents.CUSTOM_DATA);
			} else {
				cleaned.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			}
		}

		return cleaned;
	}

	/**
	 * Maps a display slot back to a stored entry. Without separate stacks, display and stored
	 * indices are equal. With them, entries expand into chunks: 150 cobblestone then 10 ender
	 * pearls give display 0-2 for cobblestone chunks 0-2 and display 3 for the pearls.
	 */
	private PackedDisplaySlotRef getPackedDisplaySlotRef(int displaySlot) {
		if (displaySlot < 0) {
			return null;
		}

		List<PackedEntry> storedEntries = this.getPackedEntries();

		if (!ModConfig.COMMON.packedItemsSeparateStacks.get()) {
			return displaySlot < storedEntries.size() ? new PackedDisplaySlotRef(displaySlot, 0) : null;
		}

		int displayIndex = 0;

		for (int storedIndex = 0; storedIndex < storedEntries.size(); storedIndex++) {
			PackedEntry entry = storedEntries.get(storedIndex);
			if (entry == null || entry.template.isEmpty() || entry.count <= 0) {
				continue;
			}

			int maxStack = Math.max(1, entry.template.getMaxStackSize());
			// Ceiling division: 150 items with a max stack of 64 make 3 chunks.
			int chunks = (entry.count + maxStack - 1) / maxStack;

			for (int chunkIndex = 0; chunkIndex < chunks; chunkIndex++) {
				if (displayIndex == displaySlot) {
					return new PackedDisplaySlotRef(storedIndex, chunkIndex);
				}
				displayIndex++;
			}
		}

		return null;
	}

	/**
	 * With separate stacks, each entry is split into max-stack chunks: 150 cobblestone becomes 64,
	 * 64 and 22. Otherwise there is one display entry per stored entry. Both branches skip empty
	 * or non-positive entries and return copies.
	 */
	private List<PackedEntry> getDisplayPackedEntries(List<PackedEntry> storedEntries) {
		if (!ModConfig.COMMON.packedItemsSeparateStacks.get()) {
			List<PackedEntry> copy = new ArrayList<>();
			for (PackedEntry entry : storedEntries) {
				if (entry != null && !entry.template.isEmpty() && entry.count > 0) {
					copy.add(new PackedEntry(entry.template.copy(), entry.count));
				}
			}
			return copy;
		}

		List<PackedEntry> expanded = new ArrayList<>();

		for (PackedEntry entry : storedEntries) {
			if (entry == null || entry.template.isEmpty() || entry.count <= 0) {
				continue;
			}

			int remaining = entry.count;
			int maxStack = Math.max(1, entry.template.getMaxStackSize());

			while (remaining > 0) {
				int chunk = Math.min(remaining, maxStack);
				expanded.add(new PackedEntry(entry.template.copy(), chunk));
				remaining -= chunk;
			}
		}

		return expanded;
	}

	/**
	 * Parses PackedItems from the worn backpack, dropping entries with no Stack compound, an empty
	 * template or a count of zero or less. If any were dropped, the cleaned list is saved back at
	 * once. Templates are normalised to a count of 1.
	 */
	private List<PackedEntry> readPackedEntriesFromNbt() {
		List<PackedEntry> entries = new ArrayList<>();
		boolean cleanedSomething = false;

		ItemStack backpack = this.getEquippedBackpack();
		if (backpack.isEmpty()) {
			return entries;
		}

		CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		ListTag list = tag.getList(PACKED_ITEMS_KEY, Tag.TAG_COMPOUND);

		for (int i = 0; i < list.size(); i++) {
			CompoundTag entryTag = list.getCompound(i);

			if (!entryTag.contains(PACKED_ENTRY_STACK_KEY, Tag.TAG_COMPOUND)) {
				cleanedSomething = true;
				continue;
			}

			ItemStack template = ItemStack.parseOptional(this.owner.registryAccess(),
					entryTag.getCompound(PACKED_ENTRY_STACK_KEY));

			int count = entryTag.getInt(PACKED_ENTRY_COUNT_KEY);

			if (template.isEmpty() || count <= 0) {
				cleanedSomething = true;
				continue;
			}

			template = template.copy();
			template.setCount(1);

			entries.add(new PackedEntry(template, count));
		}

		// Saving from inside a read updates the cache too; getPackedEntries then overwrites it
		// with the same list.
		if (cleanedSomething) {
			this.savePackedEntries(entries);
		}

		return entries;
	}

	/**
	 * Reloads from the backpack when dirty and returns deep copies. Callers can change counts and
	 * reorder freely, and nothing changes until savePackedEntries.
	 */
	private List<PackedEntry> getPackedEntries() {
		if (this.packedCacheDirty) {
			this.cachedPackedEntries = this.readPackedEntriesFromNbt();
			this.cachedPackingVisibleSlots = -1;
			this.packedCacheDirty = false;
		}

		List<PackedEntry> copy = new ArrayList<>();

		for (PackedEntry entry : this.cachedPackedEntries) {
			copy.add(new PackedEntry(entry.template.copy(), entry.count));
		}

		return copy;
	}

	private List<PackedEntry> getDisplayPackedEntries() {
		return getDisplayPackedEntries(this.getPackedEntries());
	}

	/**
	 * Also called when the client receives a new packing revision.
	 */
	private void invalidatePackedCache() {
		this.packedCacheDirty = true;
		this.cachedPackingVisibleSlots = -1;
	}

	/**
	 * Writes the list to PackedItems and replaces the cache with copies of what was written.
	 * Without separate stacks, equal items are merged first. Entries with empty templates or
	 * non-positive counts are removed from the list passed in.
	 */
	private void savePackedEntries(List<PackedEntry> entries) {
		ItemStack backpack = this.getEquippedBackpack();
		if (backpack.isEmpty())
			return;

		if (!ModConfig.COMMON.packedItemsSeparateStacks.get()) {
			entries = consolidatePackedEntries(entries);
		}

		entries.removeIf(packedEntry -> packedEntry.template.isEmpty() || packedEntry.count <= 0);

		ListTag list = new ListTag();

		for (PackedEntry entry : entries) {
			CompoundTag entryTag = new CompoundTag();

			ItemStack template = entry.template.copy();
			template.setCount(1);

			entryTag.put(PACKED_ENTRY_STACK_KEY, template.save(this.owner.registryAccess(), new CompoundTag()));
			entryTag.putInt(PACKED_ENTRY_COUNT_KEY, entry.count);

			list.add(entryTag);
		}

		CompoundTag savedTag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

		savedTag.put(PACKED_ITEMS_KEY, list);
		savedTag.putBoolean("DirtyFlag", true);
		savedTag.putBoolean("SyncFlag", true);

		backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(savedTag));

		// The cache now equals the saved data, so it is marked clean rather than reparsed.
		this.cachedPackedEntries = new ArrayList<>();

		for (PackedEntry entry : entries) {
			this.cachedPackedEntries.add(new PackedEntry(entry.template.copy(), entry.count));
		}

		this.cachedPackingVisibleSlots = -1;
		this.packedCacheDirty = false;

		BackpackItem.refreshEquippedBackpackLite(this.owner);
		this.broadcastChanges();
	}

	/**
	 * Merges entries with the same item and components, keeping the order of first appearance: 20
	 * torches, 5 dirt, 30 torches become 50 torches and 5 dirt.
	 */
	private List<PackedEntry> consolidatePackedEntries(List<PackedEntry> entries) {
		List<PackedEntry> consolidated = new ArrayList<>();

		for (PackedEntry entry : entries) {
			if (entry == null || entry.template.isEmpty() || entry.count <= 0) {
				continue;
			}

			boolean merged = false;

			for (PackedEntry existing : consolidated) {
				if (ItemStack.isSameItemSameComponents(existing.template, entry.template)) {
					existing.count += entry.count;
					merged = true;
					break;
				}
			}

			if (!merged) {
				ItemStack template = entry.template.copy();
				template.setCount(1);
				consolidated.add(new PackedEntry(template, entry.count));
			}
		}

		return consolidated;
	}

	/**
	 * Space used is count times cost per item. For example, 100 cobblestone (cost 1), 10 ender
	 * pearls (cost 4) and 1 sword (cost 64) use 100 + 40 + 64 = 204.
	 */
	private int getPackingUsedInternal(List<PackedEntry> entries) {
		int used = 0;
		for (PackedEntry entry : entries) {
			used += entry.count * getPackingCostPerItem(entry.template);
		}
		return used;
	}

	private int getPackingUsedInternal() {
		return getPackingUsedInternal(this.getPackedEntries());
	}

	/**
	 * Backpacks and anything tagged with the backpack blacklist are never packed.
	 */
	private boolean isPackableItem(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		if (stack.getItem() instanceof BackpackItem) {
			return false;
		}

		return !stack.is(ModTags.Items.BACKPACK_BLACKLIST);
	}

	/**
	 * A jukebox module always exposes 9 disc slots.
	 */
	private static int getVanillaJukeboxSlots(ItemStack stack) {
		return JukeboxModuleHelper.isJukeboxModule(stack) ? 9 : 0;
	}

	/**
	 * Three-wide grid at (-59, 76): disc slot 5 is column 2, row 1, at (-23, 94).
	 */
	private static int[] getJukeboxSlotPosition(int slotIndex) {
		int col = slotIndex % 3;
		int row = slotIndex / 3;

		return new int[] { -59 + col * 18, 76 + row * 18 };
	}

	/**
	 * A tab opens for any jukebox module and for a module with slots. A buckler opens one even
	 * when it reports none.
	 */
	public boolean shouldOpenModuleTab(int index) {
		if (this.handler == null || index < 0 || index > 3) {
			return false;
		}

		ItemStack stack = this.handler.getStackInSlot(index);

		if (JukeboxModuleHelper.isJukeboxModule(stack)) {
			return true;
		}

		if (!(stack.getItem() instanceof IModuleItem module)) {
			return false;
		}

		return module.getTotalSlots() > 0 || stack.getItem() instanceof BucklerItem;
	}

	/**
	 * Sets and persists the open tab, turning an index that cannot open into -1. On the server,
	 * leaving a crafting station tab first returns its grid items to the player.
	 */
	public void setActiveModule(int index) {
		int previousModuleIndex = this.moduleIndex;

		if (!this.owner.level().isClientSide
				&& previousModuleIndex >= 0
				&& previousModuleIndex != index
				&& this.isCraftingStationModule(previousModuleIndex)) {
			this.returnCraftingStationItemsToPlayer(previousModuleIndex, this.owner);
		}

		this.moduleIndex = this.shouldOpenModuleTab(index) ? index : -1;

		ItemStack stack = this.getEquippedBackpack();
		if (!stack.isEmpty()) {
			CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
			if (this.moduleIndex >= 0) {
				tag.putInt("ActiveModule", this.moduleIndex);
			} else {
				tag.remove("ActiveModule");
			}
			tag.putBoolean("DirtyFlag", true);
			tag.putBoolean("SyncFlag", true);
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		}

		this.refreshModuleSlotsForTab(this.moduleIndex);
		// The chest equipment packet and the broadcast make the client see the new ActiveModule
		// and slot layout.
		this.syncEquippedBackpackToClient();
		this.broadcastChanges();
	}

	public boolean isPackingMode() {
		return BackpackItem.hasPacking(this.getEquippedBackpack());
	}

	/**
	 * Capacity is zero outside packing mode, so every insert in PackedStorageHandler fails there.
	 */
	public int getPackingCapacity() {
		return isPackingMode() ? ModConfig.Common.packedBackpackCapacity.get() : 0;
	}

	/**
	 * Clamped so a list that exceeds capacity still reports at most the capacity.
	 */
	public int getPackingUsed() {
		if (!isPackingMode()) {
			return 0;
		}

		return Math.min(getPackingUsedInternal(), getPackingCapacity());
	}

	/**
	 * Cost scales so one full stack costs 64 units: 64-stack items cost 1 each, 16-stack items 4
	 * each, and unstackable items 64 each. A maximum of 0 or below counts as 64.
	 */
	private int getPackingCostPerItem(ItemStack stack) {
		int maxStack = stack.getMaxStackSize();

		if (maxStack <= 0) {
			return 64;
		}

		return Math.max(1, 64 / maxStack);
	}

	private int getPackingFreeSpace() {
		if (!isPackingMode()) {
			return 0;
		}

		return Math.max(0, getPackingCapacity() - this.getPackingUsed());
	}

	/**
	 * Used when the packed list changes outside this menu. The server bumps the revision so
	 * clients drop their cache through the data slot. The list is reloaded, and every packed slot
	 * is marked changed so its display stack is resent.
	 */
	public void refreshPackingFromExternalChange() {
		this.invalidatePackedCache();

		if (!this.owner.level().isClientSide) {
			this.packingRevision++;
		}

		this.getDisplayPackedEntries();

		for (Slot slot : this.slots) {
			if (slot instanceof BaseStorageSlot storageSlot &&
					(storageSlot.isPackingMainSlot() || storageSlot.isPackingBufferSlot())) {
				slot.setChanged();
			}
		}

		this.broadcastChanges();
	}

	public int getSyncedPackingRevision() {
		return this.syncedPackingRevision;
	}

	/**
	 * Server-side save of the whole backpack handler into Inventory. It also rebuilds the
	 * container component from stored items, puts a copy back into the chest slot or hands the
	 * stack to curios, then refreshes attributes and pushes the equipment change to the client.
	 */
	private void saveBackpackInventoryAndSyncVisuals() {
		if (this.owner.level().isClientSide)
			return;
		if (!(this.handler instanceof ItemStackHandler stackHandler))
			return;

		ItemStack backpack = this.getEquippedBackpack();
		if (!(backpack.getItem() instanceof BackpackItem))
			return;

		CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		tag.put("Inventory", stackHandler.serializeNBT(this.owner.registryAccess()));
		tag.putBoolean("DirtyFlag", true);
		tag.putBoolean("SyncFlag", true);
		backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		BackpackMenu.updateOverlayItemsTag(this.owner, backpack, stackHandler);

		// The chest slot is rewritten with a copy so the player's equipment registers the change.
		if (this.owner.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof BackpackItem) {
			this.owner.setItemSlot(EquipmentSlot.CHEST, backpack.copy());
		} else if (ModList.get().isLoaded("curios")) {
			// Curios errors are swallowed, so a failed curios write leaves the save in custom data
			// only.
			try {
				CuriosCommonCompat.setEquippedBackpack(this.owner, backpack);
			} catch (Throwable ignored) {
			}
		}

		BackpackItem.refreshPlayerAttributes(this.owner);
		this.owner.getInventory().setChanged();
		this.syncEquippedBackpackToClient();

		this.broadcastChanges();
	}

	/**
	 * Only a chest-worn backpack gets an explicit equipment packet. Every path still broadcasts
	 * menu changes.
	 */
	private void syncEquippedBackpackToClient() {
		if (!(this.owner instanceof ServerPlayer)) {
			return;
		}

		ServerPlayer serverPlayer = (ServerPlayer) this.owner;
		EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(this.owner);
		ItemStack equippedStack = equipped.stack();

		if (!(equippedStack.getItem() instanceof BackpackItem)) {
			this.broadcastChanges();
			return;
		}

		if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
			serverPlayer.connection.send(
					new ClientboundSetEquipmentPacket(
							serverPlayer.getId(),
							List.of(Pair.of(EquipmentSlot.CHEST, equippedStack.copy()))));
		}

		this.broadcastChanges();
	}

	/**
	 * Decides whether a module item can be lifted out. Each known module kind rebuilds its
	 * inventory and is empty only if every slot is empty, and a copper tank also needs an empty
	 * fluid tank. Echo pouches check their linked handler. Unrecognised items count as empty.
	 */
	private boolean isModuleEmpty(ItemStack moduleStack) {
		if (moduleStack.isEmpty())
			return true;

		if (moduleStack.getItem() instanceof EchoPouchItem) {
			ItemStackHandler echoInv = EchoPouchCapability.getStackHandler(this.owner, moduleStack);
			if (echoInv == null) {
				return true;
			}

			for (int i = 0; i < echoInv.getSlots(); i++) {
				if (!echoInv.getStackInSlot(i).isEmpty()) {
					return false;
				}
			}

			return true;
		}

		IItemHandler handler = null;

		if (moduleStack.getItem() instanceof PouchItem) {
			handler = PouchItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof SackItem) {
			handler = SackItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof QuiverItem) {
			handler = QuiverItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof CookingPotItem) {
			handler = CookingPotItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof FarmingPotItem) {
			handler = FarmingPotItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof PotionPouchItem) {
			handler = PotionPouchItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof ToolboxItem) {
			handler = ToolboxItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof CraftingStationItem) {
			handler = CraftingStationItem.createInventory(moduleStack, this.owner.registryAccess());
		} else if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
			handler = new JukeboxModuleCapability(moduleStack, this.owner.registryAccess());
		} else if (moduleStack.getItem() instanceof CopperTankItem) {
			handler = CopperTankItem.createInventory(moduleStack, this.owner.registryAccess());
		}

		// No inventory could be built, so there is nothing to lose by removing the module.
		if (handler == null)
			return true;

		for (int i = 0; i < handler.getSlots(); i++) {
			if (!handler.getStackInSlot(i).isEmpty()) {
				return false;
			}
		}

		if (moduleStack.getItem() instanceof CopperTankItem) {
			IFluidHandler fluidHandler = moduleStack.getCapability(Capabilities.FluidHandler.ITEM);
			if (fluidHandler != null && !fluidHandler.getFluidInTank(0).isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks every handler slot, which includes the four module slots as well as storage, then the
	 * PackedItems list. Only entries with a parsable template and a positive count make the
	 * backpack non-empty.
	 */
	private boolean isBackpackEmpty(ItemStack stack) {
		IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(stack, this.owner.registryAccess(), false);

		if (handler != null) {
			for (int i = 0; i < handler.getSlots(); i++) {
				if (!handler.getStackInSlot(i).isEmpty()) {
					return false;
				}
			}
		}

		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

		if (!tag.contains(PACKED_ITEMS_KEY, Tag.TAG_LIST)) {
			return true;
		}

		ListTag packed = tag.getList(PACKED_ITEMS_KEY, Tag.TAG_COMPOUND);

		for (int i = 0; i < packed.size(); i++) {
			CompoundTag entryTag = packed.getCompound(i);
			if (!entryTag.contains(PACKED_ENTRY_STACK_KEY, Tag.TAG_COMPOUND)) {
				continue;
			}

			ItemStack template = ItemStack.parseOptional(this.owner.registryAccess(),
					entryTag.getCompound(PACKED_ENTRY_STACK_KEY));
			int count = entryTag.getInt(PACKED_ENTRY_COUNT_KEY);

			if (!template.isEmpty() && count > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only equippable items trigger the player's equip hook, as in vanilla armor and offhand
	 * slots.
	 */
	static void onEquipItem(Player player, EquipmentSlot slot, ItemStack newStack, ItemStack oldStack) {
		Equipable equipable = Equipable.get(newStack);

		if (equipable != null) {
			player.onEquipItem(slot, oldStack, newStack);
		}
	}

	public void fillCraftSlotsStackedContents(StackedContents stackedContents) {
		this.craftSlots.fillStackedContents(stackedContents);
	}

	public void clearCraftingContent() {
		this.resultSlots.clearContent();
		this.craftSlots.clearContent();
	}

	public boolean recipeMatches(RecipeHolder<CraftingRecipe> recipeHolder) {
		return recipeHolder.value().matches(this.craftSlots.asCraftInput(), this.owner.level());
	}

	public int getResultSlotIndex() {
		return 0;
	}

	public int getGridWidth() {
		return this.craftSlots.getWidth();
	}

	public int getGridHeight() {
		return this.craftSlots.getHeight();
	}

	/**
	 * The result slot plus four grid slots.
	 */
	public int getSize() {
		return 5;
	}

	public RecipeBookType getRecipeBookType() {
		return RecipeBookType.CRAFTING;
	}

	/**
	 * The recipe book may return everything except the result slot to the inventory.
	 */
	public boolean shouldMoveToInventory(final int slotIndex) {
		return slotIndex != this.getResultSlotIndex();
	}

	/**
	 * Only the 2x2 grid drives the result; other containers are ignored.
	 */
	@Override
	public void slotsChanged(final Container container) {
		if (container != this.craftSlots) {
			return;
		}

		this.refreshBackpackCraftResult();
	}

	/**
	 * Server-side recipe lookup for the 2x2 grid. The result stays empty unless a recipe matches,
	 * setRecipeUsed accepts it for this player, and the assembled item is enabled in this world.
	 */
	private void refreshBackpackCraftResult() {
		Level level = this.owner.level();

		if (level.isClientSide) {
			return;
		}

		ServerPlayer player = (ServerPlayer) this.owner;
		ItemStack stack = ItemStack.EMPTY;

		// Use the vanilla crafting input directly.
		CraftingInput input = this.craftSlots.asCraftInput();

		Optional<RecipeHolder<CraftingRecipe>> optional = level
				.getServer()
				.getRecipeManager()
				.getRecipeFor(RecipeType.CRAFTING, input, level);

		if (optional.isPresent()) {
			RecipeHolder<CraftingRecipe> recipeHolder = optional.get();
			CraftingRecipe craftingRecipe = recipeHolder.value();

			if (this.resultSlots.setRecipeUsed(level, player, recipeHolder)) {
				ItemStack result = craftingRecipe.assemble(input, level.registryAccess());

				if (result.isItemEnabled(level.enabledFeatures())) {
					stack = result;
				}
			}
		}

		this.resultSlots.setItem(0, stack);
		this.broadcastChanges();
	}

	/**
	 * On the server, crafting station grids go back to the player for all four modules, the result
	 * is discarded and the 2x2 grid items are returned.
	 */
	@Override
	public void removed(final Player player) {
		if (!player.level().isClientSide) {

			for (int i = 0; i < 4; i++) {
				if (this.isCraftingStationModule(i)) {
					this.returnCraftingStationItemsToPlayer(i, player);
				}
			}

			this.resultSlots.clearContent();

			clearContainer(player, this.craftSlots);
		}

		super.removed(player);
	}

	/**
	 * Serializes the handler into Inventory and rebuilds the container component. Unlike
	 * saveBackpackInventoryAndSyncVisuals, it does not write the stack back to its equipment slot
	 * or send anything.
	 */
	private void saveAllOpenModulesToBackpack() {
		if (!(this.handler instanceof ItemStackHandler stackHandler)) {
			return;
		}

		ItemStack backpack = this.getEquippedBackpack();

		if (!(backpack.getItem() instanceof BackpackItem)) {
			return;
		}

		CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		tag.put("Inventory", stackHandler.serializeNBT(this.owner.registryAccess()));
		tag.putBoolean("DirtyFlag", true);
		tag.putBoolean("SyncFlag", true);
		backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		BackpackMenu.updateOverlayItemsTag(this.owner, backpack, stackHandler);

		this.owner.getInventory().setChanged();
	}

	/**
	 * The menu stays open only while an equipped backpack is found.
	 */
	@Override
	public boolean stillValid(final Player player) {
		ItemStack stack = EquippedBackpackHelper.getStack(player);
		return !stack.isEmpty() && stack.getItem() instanceof BackpackItem;
	}

	/**
	 * Copies the station's slots 0-8 into a throwaway 3x3 container. The positioned input trims
	 * empty rows and columns and records their offset, which craftCraftingStationResult needs to
	 * place remainders.
	 */
	private CraftingInput.Positioned getCraftingStationCraftingInput(ItemStackHandler moduleHandler) {
		TransientCraftingContainer container = new TransientCraftingContainer(this, 3, 3);

		for (int i = 0; i < 9; i++) {
			container.setItem(i, moduleHandler.getStackInSlot(i).copy());
		}

		return container.asPositionedCraftInput();
	}

	/**
	 * Moves the station's 9 grid items into a temporary container, saves the emptied grid into a
	 * copy of the module item, and stores that copy in the backpack. Only then does it give the
	 * items to the player through vanilla clearContainer, and it refreshes the module's content
	 * slots. Nothing happens if the grid was already empty.
	 */
	private void returnCraftingStationItemsToPlayer(int moduleIndex, Player player) {
		if (player.level().isClientSide)
			return;

		if (!this.isCraftingStationModule(moduleIndex))
			return;
		if (this.handler instanceof IItemHandlerModifiable backpackHandler) {
			ItemStack moduleStack = backpackHandler.getStackInSlot(moduleIndex).copy();
			ItemStackHandler moduleHandler = CraftingStationItem.createInventory(moduleStack,
					player.registryAccess());

			SimpleContainer toReturn = new SimpleContainer(9);
			boolean changed = false;

			for (int i = 0; i < 9; i++) {
				ItemStack stack = moduleHandler.getStackInSlot(i);

				if (!stack.isEmpty()) {
					toReturn.setItem(i, stack.copy());
					moduleHandler.setStackInSlot(i, ItemStack.EMPTY);
					changed = true;
				}
			}

			if (!changed) {
				return;
			}

			CraftingStationItem.saveInventory(moduleStack, moduleHandler, player.registryAccess());
			backpackHandler.setStackInSlot(moduleIndex, moduleStack);

			this.saveBackpackInventoryAndSyncVisuals();

			clearContainer(player, toReturn);

			player.getInventory().setChanged();

			if (player instanceof ServerPlayer serverPlayer) {
				serverPlayer.inventoryMenu.broadcastChanges();
			}

			this.refreshModuleContentSlots(moduleIndex);
			this.broadcastChanges();
		}
	}

	/**
	 * Click routing, checked in this order: station result slots, the packed buffer, packed main
	 * slots, the chest armor slot, module content guards, module item slots 46-49, and finally
	 * vanilla handling with a nested component flush and packed cache refresh.
	 */
	@Override
	public void clicked(final int slotId, final int button, final ClickType clickType, final Player player) {
		// Pocket Crafting Station result slot.
		// Crafts only from the station recipe grid saved inside this module.
		// Never touches the normal backpack 2x2 crafting grid.
		if (slotId >= 0 && slotId < this.slots.size()) {
			Slot clickedGeneralSlot = this.slots.get(slotId);

			if (clickedGeneralSlot instanceof ModSlot moduleSlot &&
					moduleSlot.isCraftingStationResultSlot()) {

				// Dropping the result crafts once on the server and throws the item.
				if (clickType == ClickType.THROW) {
					if (player.level().isClientSide) {
						return;
					}

					ItemStack crafted = this.craftCraftingStationResult(moduleSlot.getTabIndex(), player);

					if (crafted.isEmpty()) {
						return;
					}

					player.drop(crafted.copy(), true);
					this.broadcastChanges();

					return;
				}

				// Shift-click on the result goes to quickMoveStack, which crafts repeatedly.
				if (clickType == ClickType.QUICK_MOVE) {
					this.quickMoveStack(player, slotId);
					return;
				}

				if (clickType != ClickType.PICKUP) {
					return;
				}

				ItemStack preview = this.getCraftingStationResult(moduleSlot.getTabIndex());

				if (preview.isEmpty()) {
					return;
				}

				// The result must fit on the cursor: holding 60 torches, a recipe giving 4 makes
				// 64 and is allowed, while holding 61 is refused.
				ItemStack carried = this.getCarried();
				boolean stackableResult = carried.isEmpty() ||
						(ItemStack.isSameItemSameComponents(carried, preview) &&
								carried.getCount() + preview.getCount() <= carried.getMaxStackSize());

				if (!stackableResult) {
					return;
				}

				// Only the server crafts; the client's cursor is corrected by the following sync.
				if (player.level().isClientSide) {
					return;
				}

				ItemStack crafted = this.craftCraftingStationResult(moduleSlot.getTabIndex(), player);

				if (crafted.isEmpty()) {
					return;
				}

				if (carried.isEmpty()) {
					this.setCarried(crafted.copy());
				} else {
					ItemStack newCarried = carried.copy();
					newCarried.grow(crafted.getCount());
					this.setCarried(newCarried);
				}

				this.broadcastChanges();
				return;
			}
		}

		if (this.isPackingMode() &&
				slotId == this.getPackingBufferMenuSlot() &&
				(clickType == ClickType.PICKUP || clickType == ClickType.QUICK_CRAFT)) {

			ItemStack carried = this.getCarried();

			// The buffer slot only accepts plain pickup clicks.
			if (clickType != ClickType.PICKUP) {
				return;
			}

			if (carried.isEmpty()) {
				return;
			}

			// `packingHandler.insertItem(...)` already inserts the item into the packed
			// backpack storage, so the carried stack is always shrunk here by the
			// inserted amount.
			//
			// Per-click behaviour:
			//  - left click: move whole carried stack
			//  - right click: move a single item
			ItemStack toInsert = carried.copy();
			if (button == 1) {
				toInsert.setCount(1);
			}

			// PackedStorageHandler.insertItem does not use the slot number, so the buffer and
			// every main slot add to the same packed list.
			ItemStack remainder = this.packingHandler.insertItem(PACKING_BUFFER_HANDLER_INDEX, toInsert, false);
			int inserted = toInsert.getCount() - remainder.getCount();

			if (inserted > 0) {
				// Consume from carried explicitly (this matches the inserted amount).
				carried.shrink(inserted);
				this.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
				this.invalidatePackedCache();
				this.broadcastChanges();
				BackpackItem.refreshEquippedBackpackLite(player);
			}
			return;
		}

		// Vanilla placement is refused in packed slots, so plain clicks on them are handled here.
		// A click with items on the cursor inserts them, and a click with an empty cursor
		// extracts.
		if (this.isPackingMode() &&
				slotId >= this.getPackingMainMenuStart() &&
				slotId <= this.getPackingMainMenuEnd() &&
				clickType == ClickType.PICKUP) {

			int packedSlot = slotId - this.getPackingMainMenuStart();
			ItemStack carried = this.getCarried();

			if (!carried.isEmpty()) {
				ItemStack toInsert = carried.copy();
				if (button == 1) {
					toInsert.setCount(1);
				}

				ItemStack remainder = this.packingHandler.insertItem(packedSlot, toInsert, false);
				int inserted = toInsert.getCount() - remainder.getCount();

				if (inserted > 0) {
					ItemStack newCarried = carried.copy();
					newCarried.shrink(inserted);
					this.setCarried(newCarried.isEmpty() ? ItemStack.EMPTY : newCarried);
					this.invalidatePackedCache();
					this.broadcastChanges();
					BackpackItem.refreshEquippedBackpackLite(player);
				}
				return;
			}

			ItemStack slotStack = this.packingHandler.getStackInSlot(packedSlot);
			if (slotStack.isEmpty()) {
				return;
			}

			// Without separate stacks, a display with PackedDisplayCount asks for the whole total,
			// but extractItem caps it at one max stack. Right-click asks for half rounded up: 40
			// stored gives 20.
			int displayAmount = getPackedDisplayExtractAmount(slotStack);
			int amountToExtract = button == 1
					? Math.max(1, (displayAmount + 1) / 2)
					: displayAmount;

			ItemStack extracted = this.packingHandler.extractItem(packedSlot, amountToExtract, false);
			if (!extracted.isEmpty()) {
				this.setCarried(extracted);
				this.invalidatePackedCache();
				this.broadcastChanges();
				BackpackItem.refreshEquippedBackpackLite(player);
			}
			return;
		}

		// Prevent moving/swapping the equipped backpack item when it still contains
		// underlying storage or packed items. Respect the global config flag.
		if (slotId == 6) {
			// Blocks the common ways of moving the chest item when the worn backpack still holds
			// storage, modules or packed items, unless config allows it.
			if (!ModConfig.COMMON.allowRemovingBackpackWithItems.get()) {
				ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
				if (chestStack.getItem() instanceof BackpackItem) {
					if (!this.isBackpackEmpty(chestStack)) {
						if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE ||
								clickType == ClickType.SWAP || clickType == ClickType.THROW ||
								clickType == ClickType.PICKUP_ALL) {
							return;
						}
					}
				}
			}

			// Prevent placing a backpack into the chest slot when a Curios curio backpack
			// exists.
			if (!this.getCarried().isEmpty() && this.getCarried().getItem() instanceof BackpackItem) {
				EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);

				if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
					return;
				}
			}

			if (!this.getCarried().isEmpty() && this.getCarried().getItem() instanceof BackpackItem) {
				EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);

				if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
					return;
				}
			}
		}

		// Module content slots reject carried items they can't accept (backpacks,
		// blacklisted items), except for bundle interactions.
		if (slotId >= this.getModuleMenuStart()) {
			Slot clickedSlot = this.slots.get(slotId);

			if (clickedSlot instanceof ModSlot moduleSlot) {
				ItemStack carried = this.getCarried();
				ItemStack slotStack = moduleSlot.getItem();
				// Clicking onto a bundle lets the bundle take the item, so the slot's placement
				// rules are not applied.
				boolean bundleInteraction = !slotStack.isEmpty() && slotStack.has(DataComponents.BUNDLE_CONTENTS);

				if (!carried.isEmpty() && !bundleInteraction) {
					if (!moduleSlot.mayPlace(carried) || moduleSlot.proxy.isForbiddenInNestedStorage(carried)) {
						return;
					}
				}
			}
		}

		// Module item slots: right click with an empty cursor does nothing; other
		// clicks go through vanilla and then update the active tab state.
		if (slotId >= 46 && slotId <= 49) {
			if (button == 1 && this.getCarried().isEmpty()) {
				return;
			}

			int clickedIdx = slotId - 46;
			// The tab closes if its module was removed or changed in any way, and also if the slot
			// no longer holds a module item.
			boolean wasActive = this.moduleIndex == clickedIdx;

			ItemStack beforeStack = this.slots.get(slotId).getItem().copy();

			super.clicked(slotId, button, clickType, player);

			ItemStack afterStack = this.slots.get(slotId).getItem().copy();

			for (Slot menuSlot : this.slots) {
				if (menuSlot instanceof ModSlot modSlot && modSlot.getTabIndex() == clickedIdx) {
					menuSlot.setChanged();
				}
			}

			boolean validAfter = !afterStack.isEmpty()
					&& (afterStack.getItem() instanceof IModuleItem
							|| JukeboxModuleHelper.isJukeboxModule(afterStack));

			boolean removedActiveModule = wasActive && afterStack.isEmpty();

			if (removedActiveModule) {
				this.moduleIndex = -1;
			} else if (wasActive && !ItemStack.matches(beforeStack, afterStack)) {
				this.moduleIndex = -1;
			} else if (!validAfter && this.moduleIndex == clickedIdx) {
				this.moduleIndex = -1;
			}

			ItemStack backpack = this.getEquippedBackpack();
			if (!backpack.isEmpty()) {
				CompoundTag activeTag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

				if (this.moduleIndex >= 0) {
					activeTag.putInt("ActiveModule", this.moduleIndex);
				} else {
					activeTag.remove("ActiveModule");
				}

				activeTag.putBoolean("DirtyFlag", true);
				activeTag.putBoolean("SyncFlag", true);
				backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(activeTag));
			}

			BackpackItem.refreshPlayerAttributes(player);
			this.saveBackpackInventoryAndSyncVisuals();
			this.refreshModuleSlotsForTab(this.moduleIndex);
			this.broadcastChanges();
			return;
		}

		// Remember the clicked module content stack so a component-only change
		// (e.g. a bundle interaction) can be flushed to the backpack afterwards.
		ModSlot nestedPouchSlot = null;
		ItemStack nestedPouchStackBefore = ItemStack.EMPTY;
		if (slotId >= 0 && slotId < this.slots.size()) {
			Slot slot = this.slots.get(slotId);
			if (slot instanceof ModSlot modSlot && !modSlot.isCraftingStationResultSlot() &&
					modSlot.getTabIndex() >= 0 && this.handler != null) {
				this.handler.getStackInSlot(modSlot.getTabIndex());
				// Only proxies with a cached ItemStackHandler for one of the listed module kinds
				// can be flushed.
				if (modSlot.proxy.supportsNestedComponentFlush()) {
					nestedPouchSlot = modSlot;
					nestedPouchStackBefore = modSlot.getItem().copy();
				}
			}
		}

		super.clicked(slotId, button, clickType, player);

		// Flush module contents when the stack kept its item and count but its
		// components changed.
		if (!player.level().isClientSide && nestedPouchSlot != null) {
			ItemStack nestedPouchStackAfter = nestedPouchSlot.getItem();
			// A same item and count with different components means the stack changed in place, as
			// a bundle click does. That change lives only in the cached module handler until it is
			// flushed into the module item.
			boolean sameStackIdentity = !nestedPouchStackBefore.isEmpty() && !nestedPouchStackAfter.isEmpty()
					&& nestedPouchStackBefore.getItem() == nestedPouchStackAfter.getItem()
					&& nestedPouchStackBefore.getCount() == nestedPouchStackAfter.getCount();

			boolean componentsChanged = sameStackIdentity
					&& !ItemStack.isSameItemSameComponents(nestedPouchStackBefore, nestedPouchStackAfter);

			if (componentsChanged) {
				nestedPouchSlot.proxy.flushCachedModuleContentsToBackpack();
				this.saveBackpackInventoryAndSyncVisuals();
				this.broadcastChanges();
			}
		}

		// Any other click type on a packed slot may have changed the list, so the cache is
		// reloaded.
		if (this.isPackingMode() &&
				slotId >= this.getPackingMainMenuStart() &&
				slotId <= this.getPackingBufferMenuSlot() &&
				clickType != ClickType.QUICK_MOVE) {

			this.invalidatePackedCache();
			this.broadcastChanges();
			BackpackItem.refreshEquippedBackpackLite(player);
		}
	}

	/**
	 * Only the server broadcasts; the client waits for the sync.
	 */
	private void syncCraftResultVisual() {
		if (!this.owner.level().isClientSide) {
			this.broadcastChanges();
		}
	}

	/**
	 * Two-tick lock on packed quick moves. Vanilla keeps calling quickMoveStack during one
	 * shift-click while the result matches the slot, and the lock ends that after one transfer.
	 */
	private boolean isPackingQuickMoveLocked() {
		return this.owner.level().getGameTime() < this.packingQuickMoveLockUntil;
	}

	private void lockPackingQuickMove() {
		this.packingQuickMoveLockUntil = this.owner.level().getGameTime() + 2L;
	}

	/**
	 * Shift-click helper that only tops up places already holding the same item. In packing mode
	 * it uses the packed list; otherwise it uses base storage slots. It then tries each module in
	 * turn. It shrinks the given stack by what moved and saves and refreshes only if something
	 * moved.
	 */
	private boolean moveIntoExistingBackpackOrModuleInventories(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}

		boolean moved = false;

		if (this.isPackingMode()) {
			ItemStack remaining = stack.copy();

			// Only slots already showing the same item (marker removed) are offered the stack.
			// Since insertItem ignores the slot, this merges into the matching packed entry.
			for (int packedSlot = 0; packedSlot < PACKING_HANDLER_SLOT_COUNT && !stack.isEmpty(); packedSlot++) {
				ItemStack shown = this.packingHandler.getStackInSlot(packedSlot);

				if (shown.isEmpty()) {
					continue;
				}

				ItemStack cleanShown = cleanPackedDisplayTag(shown);

				if (!ItemStack.isSameItemSameComponents(cleanShown, stack)) {
					continue;
				}

				ItemStack toInsert = stack.copy();
				ItemStack remainder = this.packingHandler.insertItem(packedSlot, toInsert, false);

				int inserted = toInsert.getCount() - remainder.getCount();

				if (inserted > 0) {
					stack.shrink(inserted);
					moved = true;
				}
			}
			if (moved) {
				this.invalidatePackedCache();
				this.broadcastChanges();
				BackpackItem.refreshEquippedBackpackLite(this.owner);
			}
		}

		if (!this.isPackingMode() && this.handler != null) {
			ItemStack afterNormal = insertIntoRangeIfTypeExists(this.handler,
					stack.copy(),
					NORMAL_HANDLER_START,
					this.getNormalHandlerEnd() + 1);

			int inserted = stack.getCount() - afterNormal.getCount();

			if (inserted > 0) {
				stack.shrink(inserted);
				moved = true;
			}
		}

		// A fresh proxy per module gives an uncached handler, and its inserts write back to the
		// backpack themselves.
		for (int moduleIndex = 0; moduleIndex < 4 && !stack.isEmpty(); moduleIndex++) {
			ProxyItemHandler proxy = new ProxyItemHandler(this.owner, moduleIndex);

			ItemStack remaining = insertIntoHandlerIfTypeExists(proxy, stack);

			int inserted = stack.getCount() - remaining.getCount();

			if (inserted > 0) {
				stack.shrink(inserted);
				moved = true;
			}
		}

		if (moved) {
			this.saveBackpackInventoryAndSyncVisuals();

			for (int i = 0; i < 4; i++) {
				this.refreshModuleContentSlots(i);
			}

			this.broadcastChanges();
		}

		return moved;
	}

	/**
	 * Does nothing unless some slot in the range already holds the same item and components. It
	 * then fills matching slots before empty ones. With 40 torches in one slot and an empty slot
	 * after it, inserting 30 puts 24 in the first and 6 in the second.
	 */
	private ItemStack insertIntoRangeIfTypeExists(IItemHandler handler, ItemStack stack, int startSlot,
			int endSlotExclusive) {
		ItemStack remaining = stack.copy();

		boolean containsSameItem = false;

		for (int i = startSlot; i < endSlotExclusive; i++) {
			ItemStack existing = handler.getStackInSlot(i);

			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, remaining)) {
				containsSameItem = true;
				break;
			}
		}

		if (!containsSameItem) {
			return remaining;
		}

		for (int i = startSlot; i < endSlotExclusive && !remaining.isEmpty(); i++) {
			ItemStack existing = handler.getStackInSlot(i);

			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, remaining)) {
				remaining = handler.insertItem(i, remaining, false);
			}
		}

		for (int i = startSlot; i < endSlotExclusive && !remaining.isEmpty(); i++) {
			ItemStack existing = handler.getStackInSlot(i);

			if (existing.isEmpty()) {
				remaining = handler.insertItem(i, remaining, false);
			}
		}

		return remaining;
	}

	private ItemStack insertIntoHandlerIfTypeExists(IItemHandler handler, ItemStack stack) {
		return insertIntoRangeIfTypeExists(handler, stack, 0, handler.getSlots());
	}

	/**
	 * Shift-click routing by menu range. Any pass that moves nothing returns EMPTY, which ends
	 * vanilla's repeat loop. Result slots recompute the grid, module item slots update the tab,
	 * and packed slots use their own extract path.
	 */
	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stackInSlot = slot.getItem();
			result = stackInSlot.copy();

			if (slot instanceof ModSlot modSlot && modSlot.isCraftingStationResultSlot()) {
				if (player.level().isClientSide) {
					return ItemStack.EMPTY;
				}

				ItemStack totalCrafted = ItemStack.EMPTY;

				// Crafts one batch at a time while the preview fits in slots 9-44. The loop stops
				// when the result changes item or a move fails, in which case the crafted stack is
				// put back in the inventory.
				while (true) {
					ItemStack preview = this.getCraftingStationResult(modSlot.getTabIndex());

					if (preview.isEmpty() || !this.canMoveStackToPlayerInventory(preview)) {
						break;
					}

					ItemStack crafted = this.craftCraftingStationResult(modSlot.getTabIndex(), player);

					if (crafted.isEmpty()) {
						break;
					}

					ItemStack toMove = crafted.copy();

					if (!this.moveItemStackTo(toMove, 9, 45, false)) {
						player.getInventory().placeItemBackInInventory(crafted.copy());
						break;
					}

					if (totalCrafted.isEmpty()) {
						totalCrafted = crafted.copy();
					} else if (ItemStack.isSameItemSameComponents(totalCrafted, crafted)) {
						totalCrafted.grow(crafted.getCount());
					} else {
						break;
					}
				}

				if (totalCrafted.isEmpty()) {
					return ItemStack.EMPTY;
				}

				this.broadcastChanges();

				return totalCrafted;
			}

			// OUTPUT SLOT
			if (index == this.getResultSlotIndex()) {
				// Filled from the hotbar end, as vanilla does for crafting results.
				if (!this.moveItemStackTo(stackInSlot, 9, 45, true)) {
					return ItemStack.EMPTY;
				}
				slot.onQuickCraft(stackInSlot, result);
				this.slotsChanged(this.craftSlots);
				this.syncCraftResultVisual();
			}

			// CRAFTING GRID SLOTS
			else if (index >= 1 && index < 5) {
				if (!this.moveItemStackTo(stackInSlot, 9, 45, false)) {
					return ItemStack.EMPTY;
				}
			}

			// ARMOR SLOTS
			else if (index >= 5 && index < 9) {
				if (!this.moveItemStackTo(stackInSlot, 9, 45, false)) {
					return ItemStack.EMPTY;
				}
			}

			// MAIN INVENTORY OR HOTBAR
			else if (index >= 9 && index < 45) {
				boolean moved = false;

				// Try armor slots for wearable items
				EquipmentSlot preferredSlot = null;
				if (stackInSlot.canEquip(EquipmentSlot.HEAD, player))
					preferredSlot = EquipmentSlot.HEAD;
				else if (stackInSlot.canEquip(EquipmentSlot.CHEST, player))
					preferredSlot = EquipmentSlot.CHEST;
				else if (stackInSlot.canEquip(EquipmentSlot.LEGS, player))
					preferredSlot = EquipmentSlot.LEGS;
				else if (stackInSlot.canEquip(EquipmentSlot.FEET, player))
					preferredSlot = EquipmentSlot.FEET;
				else if (stackInSlot.canEquip(EquipmentSlot.OFFHAND, player))
					preferredSlot = EquipmentSlot.OFFHAND;

				// Avoid letting a normal chest-slot backpack fight with the curio backpack.
				if (preferredSlot == EquipmentSlot.CHEST && stackInSlot.getItem() instanceof BackpackItem) {
					EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
					if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
						preferredSlot = null;
					}
				}

				if (preferredSlot != null) {
					// Menu positions of the armor and offhand slots built in the constructor.
					int preferredMenuSlot = switch (preferredSlot) {
						case HEAD -> 5;
						case CHEST -> 6;
						case LEGS -> 7;
						case FEET -> 8;
						case OFFHAND -> 45;
						default -> -1;
					};

					if (preferredMenuSlot >= 0) {
						Slot preferredSlotObj = this.slots.get(preferredMenuSlot);
						if (!preferredSlotObj.hasItem()) {
							moved = this.moveItemStackTo(stackInSlot, preferredMenuSlot, preferredMenuSlot + 1, false);
						}
					}
				}

				// If enabled in config, prefer to fill existing stacks in packing mode or in
				// module storages on shift-click.
				boolean movedExisting = false;

				// With the config on, existing matching stacks in the backpack or modules are
				// filled first.
				if (ModConfig.COMMON.prioritizeExistingBackpackStacksOnShiftClick.get()) {
					movedExisting = this.moveIntoExistingBackpackOrModuleInventories(stackInSlot);
					if (movedExisting) {
						moved = true;
					}
				}

				if (!moved) {
					// An item that a module item slot accepts goes into the first empty one, which
					// is how modules are installed by shift-click.
					for (int moduleSlot = 46; moduleSlot <= 49; moduleSlot++) {
						Slot targetSlot = this.slots.get(moduleSlot);
						if (!targetSlot.hasItem() && targetSlot.mayPlace(stackInSlot)) {
							if (this.moveItemStackTo(stackInSlot, moduleSlot, moduleSlot + 1, false)) {
								moved = true;
								break;
							}
						}
					}
				}

				if (!moved) {
					// With no tab open in packing mode, the whole stack goes to the packed list,
					// limited by capacity. A second call inside the lock returns EMPTY.
					if (this.moduleIndex == -1 && this.isPackingMode()) {
						if (this.isPackingQuickMoveLocked()) {
							return ItemStack.EMPTY;
						}

						this.lockPackingQuickMove();

						ItemStack remaining = stackInSlot.copy();

						for (int packedSlot = 0; packedSlot < PACKING_HANDLER_SLOT_COUNT
								&& !remaining.isEmpty(); packedSlot++) {
							ItemStack before = remaining.copy();

							remaining = this.packingHandler.insertItem(packedSlot, remaining, false);

							if (remaining.getCount() != before.getCount()) {
								moved = true;
							}
						}

						int inserted = stackInSlot.getCount() - remaining.getCount();
						if (inserted > 0) {
							stackInSlot.shrink(inserted);
						}

						if (!moved) {
							return ItemStack.EMPTY;
						}
					} else {
						int targetStart;
						int targetEnd;

						// With no tab, the target is base storage. With a tab that cannot take the
						// item, the stack swaps between inventory and hotbar. Otherwise it goes
						// into the first non-result module slot that accepts it.
						if (this.moduleIndex == -1) {
							targetStart = this.getBaseMenuStart();
							targetEnd = this.getBaseMenuEnd() + 1;
						} else if (!this.canShiftClickIntoActiveModule(stackInSlot)) {
							// Menu index 36 separates the main inventory (9-35) from the hotbar
							// (36-44).
							if (index < 36) {
								if (!this.moveItemStackTo(stackInSlot, 36, 45, false)) {
									return ItemStack.EMPTY;
								}
							} else if (!this.moveItemStackTo(stackInSlot, 9, 36, false)) {
								return ItemStack.EMPTY;
							}

							moved = true;
							targetStart = -1;
							targetEnd = -1;
						} else {
							if (this.moveItemStackToActiveModuleNonResultSlots(stackInSlot, this.moduleIndex)) {
								moved = true;
							}

							targetStart = -1;
							targetEnd = -1;
						}

						if (!moved) {
							if (targetEnd > targetStart
									&& this.moveItemStackTo(stackInSlot, targetStart, targetEnd, false)) {
								moved = true;
							} else if (index < 36) {
								if (!this.moveItemStackTo(stackInSlot, 36, 45, false)) {
									return ItemStack.EMPTY;
								}
							} else if (!this.moveItemStackTo(stackInSlot, 9, 36, false)) {
								return ItemStack.EMPTY;
							}
						}
					}
				}

				if (!moved && !movedExisting) {
					if (!stackInSlot.isEmpty()) {
						return ItemStack.EMPTY;
					}
				}
			}

			// OFFHAND SLOT
			else if (index == 45) {
				if (!this.moveItemStackTo(stackInSlot, 9, 45, false)) {
					return ItemStack.EMPTY;
				}
			}

			// MODULE SLOTS (0..3) -> always move to player inventory (not consider packing)
			else if (index >= 46 && index <= 49) {
				if (!this.moveItemStackTo(stackInSlot, 9, 45, false)) {
					return ItemStack.EMPTY;
				}
			}

			// BASE BACKPACK SLOTS
			else if (index >= this.getBaseMenuStart() && index <= this.getBaseMenuEnd()) {
				if (!this.moveItemStackTo(stackInSlot, 9, 45, false)) {
					return ItemStack.EMPTY;
				}
			}

			// PACKING MAIN SLOTS + BUFFER
			else if (this.isPackingMode() &&
					index >= this.getPackingMainMenuStart() &&
					index <= this.getPackingBufferMenuSlot()) {

				// Extracts what the display shows, moves it into the inventory and reinserts any
				// part that did not fit. If nothing moved, the full copy is reinserted.
				if (this.isPackingQuickMoveLocked()) {
					return ItemStack.EMPTY;
				}

				this.lockPackingQuickMove();
				int packedSlot = index - this.getPackingMainMenuStart();
				ItemStack projected = this.packingHandler.getStackInSlot(packedSlot);

				if (projected.isEmpty()) {
					return ItemStack.EMPTY;
				}

				ItemStack extracted = this.packingHandler.extractItem(
						packedSlot,
						getPackedDisplayExtractAmount(projected),
						false);

				if (extracted.isEmpty()) {
					return ItemStack.EMPTY;
				}

				ItemStack extractedCopy = extracted.copy();

				if (!this.moveItemStackTo(extracted, 9, 45, false)) {
					this.packingHandler.insertItem(packedSlot, extractedCopy, false);
					return ItemStack.EMPTY;
				}

				if (!extracted.isEmpty()) {
					this.packingHandler.insertItem(packedSlot, extracted, false);
				}

				this.broadcastChanges();
				BackpackItem.refreshEquippedBackpackLite(player);

				return extractedCopy;
			}

			else if (index < this.getModuleMenuStart()) {
				return ItemStack.EMPTY;
			}

			// MODULE CONTENT SLOTS
			else {
				if (!this.moveItemStackTo(stackInSlot, 9, 45, false)) {
					return ItemStack.EMPTY;
				}
			}

			if (stackInSlot.isEmpty()) {
				slot.set(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}

			// An unchanged count means nothing moved, and returning EMPTY ends vanilla's repeat
			// loop.
			if (stackInSlot.getCount() == result.getCount()) {
				return ItemStack.EMPTY;
			}

			slot.onTake(player, stackInSlot);

			// If this was a module slot, ensure we persist inventory and sync visuals
			if (index >= 46 && index <= 49) {
				// Taking a module item out flags the backpack and refreshes attributes and the
				// client's equipment. If it was the open tab's module, the tab closes, and the
				// client also tells the server.
				ItemStack backpack = this.getEquippedBackpack();

				CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
				tag.putBoolean("DirtyFlag", true);
				tag.putBoolean("SyncFlag", true);
				backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

				BackpackItem.refreshPlayerAttributes(player);
				this.syncEquippedBackpackToClient();

				if (this.moduleIndex == index - 46 && slot.getItem().isEmpty()) {
					this.setActiveModule(-1);

					if (player.level().isClientSide) {
						Networking.sendToServer(new ToggleModuleTabPacket(-1));
					}
				}
			}

			if (index == this.getResultSlotIndex()) {
				this.slotsChanged(this.craftSlots);
				this.broadcastChanges();
			}
		}

		return result;
	}

	/**
	 * Adds up free room in empty slots and partial matching stacks in menu slots 9-44. For 4
	 * planks, a full inventory except one slot with 62 planks leaves room for 2, so this returns
	 * false.
	 */
	private boolean canMoveStackToPlayerInventory(ItemStack stack) {
		if (stack.isEmpty()) {
			return true;
		}

		int remaining = stack.getCount();

		for (int i = 9; i < 45; i++) {
			Slot slot = this.slots.get(i);
			ItemStack existing = slot.getItem();

			if (existing.isEmpty()) {
				remaining -= Math.min(stack.getMaxStackSize(), slot.getMaxStackSize(stack));
			} else if (ItemStack.isSameItemSameComponents(existing, stack)) {
				int limit = Math.min(existing.getMaxStackSize(), slot.getMaxStackSize(existing));
				remaining -= Math.max(0, limit - existing.getCount());
			}

			if (remaining <= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts display stacks, so in separate-stack mode 150 cobblestone fills 3 slots; the result
	 * is capped at 17.
	 */
	public int getPackingMainFilledSlots() {
		if (!this.isPackingMode()) {
			return 0;
		}

		return Math.min(PACKING_MAIN_COUNT, this.getDisplayPackedEntries().size());
	}

	/**
	 * A copper tank takes shift-clicks only into slot 0 and a jukebox into its 9 disc slots. Other
	 * modules take them into any in-range slot whose role is not RESULT.
	 */
	private boolean canQuickMoveIntoActiveModuleSlot(int moduleIndex, int slotIndex) {
		if (moduleIndex < 0 || moduleIndex >= 4 || this.handler == null) {
			return false;
		}

		ItemStack moduleStack = this.handler.getStackInSlot(moduleIndex);

		// Copper Tank only accepts shift-clicked items into slot 0.
		if (moduleStack.getItem() instanceof CopperTankItem) {
			return slotIndex == 0;
		}

		if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
			return slotIndex >= 0 && slotIndex < getVanillaJukeboxSlots(moduleStack);
		}

		if (!(moduleStack.getItem() instanceof IModuleItem module)) {
			return false;
		}

		if (slotIndex < 0 || slotIndex >= module.getTotalSlots()) {
			return false;
		}

		return module.getSlotRole(moduleStack, slotIndex) != ModuleSlotRole.RESULT;
	}

	/**
	 * Module m's content slots begin at getModuleMenuStart() + m * 24. It inserts into the first
	 * eligible slot that takes any items and stops there.
	 */
	private boolean moveItemStackToActiveModuleNonResultSlots(ItemStack stackInSlot, int moduleIndex) {
		int moduleStart = this.getModuleMenuStart() + (moduleIndex * 24);

		for (int i = 0; i < this.getModuleSlots(moduleIndex); i++) {
			if (!this.canQuickMoveIntoActiveModuleSlot(moduleIndex, i)) {
				continue;
			}

			Slot target = this.slots.get(moduleStart + i);

			if (!(target instanceof ModSlot modSlot)) {
				continue;
			}

			if (!target.mayPlace(stackInSlot)) {
				continue;
			}

			ItemStack toInsert = stackInSlot.copy();
			ItemStack remainder = modSlot.proxy.insertItem(i, toInsert, false);

			int inserted = toInsert.getCount() - remainder.getCount();

			if (inserted > 0) {
				stackInSlot.shrink(inserted);
				target.setChanged();
				this.broadcastChanges();
				return true;
			}
		}

		return false;
	}

	/**
	 * Jukebox tabs take only music discs and echo pouches take anything but backpacks. Other
	 * modules refuse backpacks and blacklisted items, and a sack takes only its current item type.
	 */
	private boolean canShiftClickIntoActiveModule(ItemStack stack) {
		if (this.moduleIndex < 0 || this.handler == null || stack.isEmpty()) {
			return false;
		}

		ItemStack activeModule = this.handler.getStackInSlot(this.moduleIndex);

		if (JukeboxModuleHelper.isJukeboxModule(activeModule)) {
			return JukeboxModuleHelper.isMusicDisc(stack);
		}

		if (!(activeModule.getItem() instanceof IModuleItem)) {
			return false;
		}

		if (activeModule.getItem() instanceof EchoPouchItem) {
			return !(stack.getItem() instanceof BackpackItem);
		}

		if (stack.getItem() instanceof BackpackItem) {
			return false;
		}

		if (stack.is(ModTags.Items.BACKPACK_BLACKLIST)) {
			return false;
		}

		if (activeModule.getItem() instanceof SackItem) {
			return canShiftClickIntoSack(activeModule, stack);
		}

		return true;
	}

	/**
	 * A sack takes a stack only if it is empty or its first non-empty slot holds the same item and
	 * components.
	 */
	private boolean canShiftClickIntoSack(ItemStack sackStack, ItemStack stack) {
		if (sackStack.isEmpty() || stack.isEmpty()) {
			return false;
		}

		IItemHandler sackHandler = SackItem.createInventory(sackStack, this.owner.registryAccess());

		if (sackHandler == null) {
			return false;
		}

		ItemStack existingType = ItemStack.EMPTY;

		for (int i = 0; i < sackHandler.getSlots(); i++) {
			ItemStack existing = sackHandler.getStackInSlot(i);

			if (!existing.isEmpty()) {
				existingType = existing;
				break;
			}
		}

		return existingType.isEmpty() || ItemStack.isSameItemSameComponents(existingType, stack);
	}

	public int getPackingVisibleMainSlotsServer() {
		if (!this.isPackingMode()) {
			return 0;
		}

		return Math.min(PACKING_MAIN_COUNT, this.getDisplayPackedEntries().size());
	}

	/**
	 * The client reads the value synced from the server instead of computing it from its own
	 * packed data.
	 */
	public int getPackingVisibleMainSlots() {
		if (this.owner.level().isClientSide) {
			return this.syncedPackingVisibleMainSlots;
		}

		return this.getPackingVisibleMainSlotsServer();
	}

	public boolean shouldShowPackingBufferSlot() {
		return this.isPackingMode();
	}

	/**
	 * Main slots plus one buffer slot; 0 outside packing mode.
	 */
	public int getPackingVisibleSlots() {
		if (!this.isPackingMode()) {
			return 0;
		}

		return this.getPackingVisibleMainSlots() + 1;
	}

	/**
	 * Slot count for a module: 9 for a jukebox, 1 for a buckler, else the module's total slots,
	 * and 0 with no handler or module.
	 */
	private int getModuleSlots(int modIndex) {
		if (this.handler != null) {
			ItemStack stack = this.handler.getStackInSlot(modIndex);

			if (JukeboxModuleHelper.isJukeboxModule(stack)) {
				return getVanillaJukeboxSlots(stack);
			}

			if (stack.getItem() instanceof BucklerItem) {
				return 1;
			}

			if (stack.getItem() instanceof IModuleItem module) {
				return module.getTotalSlots();
			}
		}

		return 0;
	}

	private boolean isCraftingStationModule(int moduleIndex) {
		return moduleIndex >= 0
				&& moduleIndex < 4
				&& this.handler != null
				&& this.handler.getStackInSlot(moduleIndex).getItem() instanceof CraftingStationItem;
	}

	public boolean hasOpenCraftingStation() {
		return this.isCraftingStationModule(this.moduleIndex);
	}

	/**
	 * Counts all crafting recipes that match the station's current grid, which is the range the
	 * recipe index cycles through.
	 */
	public int getCraftingRecipeCount(int moduleIndex) {
		if (!this.isCraftingStationModule(moduleIndex)) {
			return 0;
		}

		ItemStack moduleStack = this.handler.getStackInSlot(moduleIndex);
		ItemStackHandler moduleHandler = CraftingStationItem.createInventory(moduleStack, this.owner.registryAccess());

		CraftingInput input = this.getCraftingStationCraftingInput(moduleHandler).input();

		return this.owner.level()
				.getRecipeManager()
				.getRecipesFor(RecipeType.CRAFTING, input, this.owner.level())
				.size();
	}

	/**
	 * Wraps around both ends: with 3 recipes, forward from 2 goes to 0 and backward from 0 goes to
	 * 2. A single matching recipe leaves the index unchanged.
	 */
	public void cycleCraftingRecipe(int moduleIndex, boolean backwards) {
		int count = this.getCraftingRecipeCount(moduleIndex);

		if (count <= 1) {
			return;
		}

		int current = this.craftingRecipeIndices[moduleIndex];
		current += backwards ? -1 : 1;

		if (current < 0) {
			current = count - 1;
		}

		if (current >= count) {
			current = 0;
		}

		this.craftingRecipeIndices[moduleIndex] = current;

		this.refreshModuleContentSlots(moduleIndex);
		this.broadcastChanges();
	}

	/**
	 * Preview of the station's output, built without changing anything. A stored index past the
	 * current recipe list is clamped to its last entry.
	 */
	public ItemStack getCraftingStationResult(int moduleIndex) {
		if (!this.isCraftingStationModule(moduleIndex)) {
			return ItemStack.EMPTY;
		}

		ItemStack moduleStack = this.handler.getStackInSlot(moduleIndex);
		ItemStackHandler moduleHandler = CraftingStationItem.createInventory(moduleStack, this.owner.registryAccess());

		CraftingInput input = this.getCraftingStationCraftingInput(moduleHandler).input();

		List<RecipeHolder<CraftingRecipe>> recipes = this.owner.level()
				.getRecipeManager()
				.getRecipesFor(RecipeType.CRAFTING, input, this.owner.level());

		if (recipes.isEmpty()) {
			return ItemStack.EMPTY;
		}

		int index = Math.min(this.craftingRecipeIndices[moduleIndex], recipes.size() - 1);

		RecipeHolder<CraftingRecipe> recipe = recipes.get(index);
		ItemStack result = recipe.value().assemble(input, this.owner.registryAccess());

		return result.isItemEnabled(this.owner.level().enabledFeatures())
				? result
				: ItemStack.EMPTY;
	}

	/**
	 * Server-only craft for a station. It works on a copy of the module item, removes one item
	 * from each filled grid slot and places the recipe's remainders. It then saves the grid into
	 * the copy, stores it in the backpack and returns the crafted stack.
	 */
	public ItemStack craftCraftingStationResult(int moduleIndex, Player player) {
		if (player.level().isClientSide) {
			return ItemStack.EMPTY;
		}

		if (!this.isCraftingStationModule(moduleIndex)) {
			return ItemStack.EMPTY;
		}

		if (!(this.handler instanceof IItemHandlerModifiable backpackHandler)) {
			return ItemStack.EMPTY;
		}

		ItemStack moduleStack = backpackHandler.getStackInSlot(moduleIndex).copy();
		ItemStackHandler moduleHandler = CraftingStationItem.createInventory(moduleStack, player.registryAccess());

		CraftingInput.Positioned positioned = this.getCraftingStationCraftingInput(moduleHandler);
		CraftingInput input = positioned.input();

		List<RecipeHolder<CraftingRecipe>> recipes = player.level()
				.getRecipeManager()
				.getRecipesFor(RecipeType.CRAFTING, input, player.level());

		if (recipes.isEmpty()) {
			return ItemStack.EMPTY;
		}

		int index = Math.min(this.craftingRecipeIndices[moduleIndex], recipes.size() - 1);
		RecipeHolder<CraftingRecipe> recipe = recipes.get(index);

		ItemStack crafted = recipe.value().assemble(input, player.registryAccess());

		if (crafted.isEmpty() || !crafted.isItemEnabled(player.level().enabledFeatures())) {
			return ItemStack.EMPTY;
		}

		NonNullList<ItemStack> remainingItems = recipe.value().getRemainingItems(input);

		for (int i = 0; i < 9; i++) {
			ItemStack current = moduleHandler.getStackInSlot(i).copy();

			if (!current.isEmpty()) {
				current.shrink(1);
				moduleHandler.setStackInSlot(i, current.isEmpty() ? ItemStack.EMPTY : current);
			}

			// The remainders are laid out in the input, which is the grid trimmed to its items.
			int x = i % 3 - positioned.left();
			int y = i / 3 - positioned.top();
			// Example: with items only in columns 1-2 of rows 0-1, left is 1 and width 2. Grid
			// slot 5 (column 2, row 1) maps to x 1, y 1, so remainder index 1 + 1 * 2 = 3.
			ItemStack remainder = x >= 0 && x < input.width() && y >= 0 && y < input.height()
					? remainingItems.get(x + y * input.width())
					: ItemStack.EMPTY;

			// A remainder refills the grid slot if it emptied; otherwise it goes to the player's
			// inventory, or is dropped if that is full.
			if (!remainder.isEmpty()) {
				ItemStack existing = moduleHandler.getStackInSlot(i);

				if (existing.isEmpty()) {
					moduleHandler.setStackInSlot(i, remainder.copy());
				} else {
					if (!player.getInventory().add(remainder.copy())) {
						player.drop(remainder.copy(), false);
					}
				}
			}
		}

		CraftingStationItem.saveInventory(moduleStack, moduleHandler, player.registryAccess());
		backpackHandler.setStackInSlot(moduleIndex, moduleStack);

		this.saveBackpackInventoryAndSyncVisuals();
		this.refreshModuleContentSlots(moduleIndex);
		this.broadcastChanges();

		return crafted.copy();
	}

	/**
	 * Parks every module content slot outside the open tab, or inactive in it, at (-2000, -2000).
	 * The visible ones move to their module positions through ISlotAccessor, since Slot positions
	 * cannot otherwise be changed.
	 */
	private void refreshModuleSlotsForTab(int tabIndex) {
		for (Slot menuSlot : this.slots) {
			if (menuSlot instanceof ModSlot modSlot && menuSlot instanceof ISlotAccessor accessor) {
				boolean visible = tabIndex >= 0
						&& modSlot.getTabIndex() == tabIndex
						&& modSlot.isActive();

				if (!visible) {
					accessor.modular_backpacks$setX(-2000);
					accessor.modular_backpacks$setY(-2000);
					continue;
				}

				int[] pos = this.getModuleSlotPosition(modSlot.getTabIndex(), modSlot.getSlotIndex());
				accessor.modular_backpacks$setX(pos[0]);
				accessor.modular_backpacks$setY(pos[1]);
			}
		}

		this.broadcastChanges();
	}

	/**
	 * Server-side: gathers non-empty stacks from base storage and from pouch, sack, quiver,
	 * cooking pot, farming pot and jukebox modules into the vanilla container component. Other
	 * module kinds are not read, and the component is removed when nothing was found.
	 */
	public static void updateOverlayItemsTag(Player player, ItemStack backpack, ItemStackHandler backpackHandler) {
		if (player.level().isClientSide)
			return;

		List<ItemStack> items = new ArrayList<>();

		for (int i = NORMAL_HANDLER_START; i < backpackHandler.getSlots(); i++) {
			ItemStack stored = backpackHandler.getStackInSlot(i);
			if (!stored.isEmpty())
				items.add(stored.copy());
		}

		for (int modIndex = 0; modIndex < 4; modIndex++) {
			ItemStack moduleStack = backpackHandler.getStackInSlot(modIndex);
			IItemHandler moduleHandler = null;

			if (moduleStack.getItem() instanceof PouchItem) {
				moduleHandler = PouchItem.createInventory(moduleStack, player.registryAccess());
			} else if (moduleStack.getItem() instanceof SackItem) {
				moduleHandler = SackItem.createInventory(moduleStack, player.registryAccess());
			} else if (moduleStack.getItem() instanceof QuiverItem) {
				moduleHandler = QuiverItem.createInventory(moduleStack, player.registryAccess());
			} else if (moduleStack.getItem() instanceof CookingPotItem) {
				moduleHandler = CookingPotItem.createInventory(moduleStack, player.registryAccess());
			} else if (moduleStack.getItem() instanceof FarmingPotItem) {
				moduleHandler = FarmingPotItem.createInventory(moduleStack, player.registryAccess());
			} else if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
				moduleHandler = new JukeboxModuleCapability(moduleStack, player.registryAccess());
			}

			if (moduleHandler != null) {
				for (int slotIndex = 0; slotIndex < moduleHandler.getSlots(); slotIndex++) {
					ItemStack stored = moduleHandler.getStackInSlot(slotIndex);
					if (!stored.isEmpty())
						items.add(stored.copy());
				}
			}
		}

		if (items.isEmpty()) {
			backpack.remove(DataComponents.CONTAINER);
		} else {
			backpack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
		}
	}

	/**
	 * Rebuilds only the container component and resends the equipment, without reserializing
	 * Inventory.
	 */
	private void refreshImmersiveOverlayData() {
		if (this.owner.level().isClientSide) {
			return;
		}

		ItemStack backpack = this.getEquippedBackpack();

		if (!(backpack.getItem() instanceof BackpackItem)) {
			return;
		}

		if (!(this.handler instanceof ItemStackHandler stackHandler)) {
			return;
		}

		BackpackMenu.updateOverlayItemsTag(this.owner, backpack, stackHandler);
		this.syncEquippedBackpackToClient();
	}

	/**
	 * One packed item kind: a one-item template and the total stored. The count is mutable so
	 * merges and extracts can change entries in place.
	 */
	private static final class PackedEntry {
		private final ItemStack template;
		private int count;

		private PackedEntry(ItemStack template, int count) {
			this.template = template;
			this.count = count;
		}
	}

	/**
	 * Called after a disc slot changes. Playback stops if the selected slot is out of range or
	 * empty. If a different disc now sits in the selected slot, the pause state resets and that
	 * disc plays. A blank CurrentDiscItem never triggers the restart.
	 */
	public void stopJukeboxIfSelectedDiscMissing(ItemStack jukeboxStack) {
		if (this.owner.level().isClientSide) {
			return;
		}

		if (!(this.owner instanceof ServerPlayer serverPlayer)) {
			return;
		}

		if (!JukeboxModuleHelper.isJukeboxModule(jukeboxStack)) {
			return;
		}

		CompoundTag tag = jukeboxStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

		if (!tag.getBoolean("Playing")) {
			return;
		}

		IItemHandler discHandler = new JukeboxModuleCapability(jukeboxStack, this.owner.registryAccess());

		if (discHandler == null) {
			JukeboxModuleHelper.stopDisc(serverPlayer, this.getEquippedBackpack(), this.handler, this.moduleIndex,
					jukeboxStack);
			return;
		}

		int selected = tag.getInt("SelectedDisc");

		if (selected < 0 || selected >= discHandler.getSlots()) {
			JukeboxModuleHelper.stopDisc(serverPlayer, this.getEquippedBackpack(), this.handler, this.moduleIndex,
					jukeboxStack);
			return;
		}

		ItemStack selectedStack = discHandler.getStackInSlot(selected);

		if (selectedStack.isEmpty()) {
			JukeboxModuleHelper.stopDisc(serverPlayer, this.getEquippedBackpack(), this.handler, this.moduleIndex,
					jukeboxStack);
			return;
		}

		String currentDiscItem = selectedStack
				.getItem()
				.builtInRegistryHolder()
				.key()
				.location()
				.toString();

		String previousDiscItem = tag.getString("CurrentDiscItem");

		if (!previousDiscItem.isEmpty() && !previousDiscItem.equals(currentDiscItem)) {
			tag.putString("CurrentDiscItem", currentDiscItem);
			tag.putLong("PausedOffsetTicks", 0L);
			tag.putBoolean("Paused", false);
			tag.remove("CurrentSound");
			jukeboxStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

			JukeboxModuleHelper.stopDisc(serverPlayer, this.getEquippedBackpack(), this.handler, this.moduleIndex,
					jukeboxStack);
			JukeboxModuleHelper.playSelectedDisc(serverPlayer, this.getEquippedBackpack(), this.handler,
					this.moduleIndex,
					jukeboxStack);
		}
	}

	/**
	 * Slot for base storage and the packed view. The type decides placement, pickup, saving and
	 * visibility.
	 */
	public static class BaseStorageSlot extends SlotItemHandler {

		private final BackpackMenu menu;
		private final BaseStorageType type;

		public BaseStorageSlot(BackpackMenu menu, IItemHandler itemHandler, int index, int defaultX, int defaultY,
				BaseStorageType type) {
			super(itemHandler, index, defaultX, defaultY);
			this.menu = menu;
			this.type = type;
		}

		/**
		 * Packed slots refuse vanilla placement; items enter them only through the custom paths in
		 * clicked and quickMoveStack.
		 */
		@Override
		public boolean mayPlace(@NotNull ItemStack stack) {
			if (this.type == BaseStorageType.PACKING_MAIN || this.type == BaseStorageType.PACKING_BUFFER) {
				return false;
			}

			return super.mayPlace(stack);
		}

		/**
		 * The buffer slot never holds an item, so it cannot be picked from.
		 */
		@Override
		public boolean mayPickup(Player player) {
			if (this.type == BaseStorageType.PACKING_BUFFER) {
				return false;
			}

			return super.mayPickup(player);
		}

		/**
		 * Only normal storage saves the backpack handler here; the packed handler writes
		 * PackedItems itself.
		 */
		@Override
		public void setChanged() {
			super.setChanged();

			if (this.type == BaseStorageType.NORMAL) {
				this.menu.saveBackpackInventoryAndSyncVisuals();
			}
		}

		/**
		 * All storage hides while a module tab is open. Normal slots show outside packing mode,
		 * and packed slots only in it.
		 */
		@Override
		public boolean isActive() {
			if (this.menu.moduleIndex != -1) {
				return false;
			}

			return switch (this.type) {
				case NORMAL -> !this.menu.isPackingMode();
				case PACKING_MAIN, PACKING_BUFFER -> this.menu.isPackingMode();
			};
		}

		public boolean isPackingMainSlot() {
			return this.type == BaseStorageType.PACKING_MAIN;
		}

		public boolean isPackingBufferSlot() {
			return this.type == BaseStorageType.PACKING_BUFFER;
		}

		public boolean isNormalSlot() {
			return this.type == BaseStorageType.NORMAL;
		}

	}

	/**
	 * Positions storage slots for the current mode. Normal slots use their base grid. Packed main
	 * slots show only up to the visible count, in the same three-wide grid: local 7 is column 1,
	 * row 2, at (-41, 82). The buffer sits at (-59, 154).
	 */
	private void refreshPackingSlots() {
		int visibleMain = this.getPackingVisibleMainSlots();

		for (Slot slot : this.slots) {
			if (!(slot instanceof BaseStorageSlot storageSlot) || !(slot instanceof ISlotAccessor accessor)) {
				continue;
			}

			if (storageSlot.isNormalSlot()) {
				if (this.isPackingMode()) {

					accessor.modular_backpacks$setX(-2000);
					accessor.modular_backpacks$setY(-2000);
				} else {
					int local = slot.getSlotIndex() - NORMAL_HANDLER_START;
					int col = local % this.getBaseStorageColumns();
					int row = local / this.getBaseStorageColumns();

					accessor.modular_backpacks$setX(-59 + col * 18);
					accessor.modular_backpacks$setY(46 + row * 18);
				}

				slot.setChanged();
				continue;
			}

			if (storageSlot.isPackingMainSlot()) {
				int local = slot.getSlotIndex();

				if (!this.isPackingMode() || local >= visibleMain) {
					accessor.modular_backpacks$setX(-2000);
					accessor.modular_backpacks$setY(-2000);
				} else {
					int col = local % 3;
					int row = local / 3;
					accessor.modular_backpacks$setX(-59 + col * 18);
					accessor.modular_backpacks$setY(46 + row * 18);
				}
				slot.setChanged();
				continue;
			}

			if (storageSlot.isPackingBufferSlot()) {
				if (!this.isPackingMode()) {
					accessor.modular_backpacks$setX(-2000);
					accessor.modular_backpacks$setY(-2000);
				} else {
					accessor.modular_backpacks$setX(-59);
					accessor.modular_backpacks$setY(154);
				}
				slot.setChanged();
			}
		}

		this.broadcastChanges();
	}

	/**
	 * Packed storage seen as 18 item slots on the server. Reads turn the packed list into display
	 * stacks; inserts add to the list up to capacity, and extracts take from the entry behind a
	 * display slot.
	 */
	private final class PackedStorageHandler implements IItemHandlerModifiable {
		private final Player owner;

		private PackedStorageHandler(Player owner) {
			this.owner = owner;
		}

		@Override
		public int getSlots() {
			return PACKING_HANDLER_SLOT_COUNT;
		}

		/**
		 * On the client, slots show what the server last synced. On the server, slots 0-16 show
		 * display entries and the buffer is always empty.
		 */
		@Override
		public ItemStack getStackInSlot(int slot) {
			if (this.owner.level().isClientSide) {
				if (slot < 0 || slot >= PACKING_HANDLER_SLOT_COUNT) {
					return ItemStack.EMPTY;
				}

				ItemStack synced = BackpackMenu.this.clientSyncedPackingStacks[slot];
				return synced == null ? ItemStack.EMPTY : synced;
			}

			if (!BackpackMenu.this.isPackingMode()) {
				return ItemStack.EMPTY;
			}

			List<PackedEntry> entries = BackpackMenu.this.getDisplayPackedEntries();

			if (slot < PACKING_MAIN_COUNT) {
				if (slot >= entries.size()) {
					return ItemStack.EMPTY;
				}

				return makeDisplayStack(entries.get(slot));
			}

			if (slot == PACKING_BUFFER_HANDLER_INDEX) {
				return ItemStack.EMPTY;
			}

			return ItemStack.EMPTY;
		}

		/**
		 * With separate stacks, each chunk shows its real count. Otherwise an entry over one max
		 * stack shows count 1 and carries its total as PackedDisplayCount, so 200 cobblestone
		 * shows 1 with 200 while 40 shows as 40.
		 */
		private ItemStack makeDisplayStack(PackedEntry entry) {
			ItemStack display = entry.template.copy();
			int vanillaMax = Math.max(1, display.getMaxStackSize());
			int shown = Math.min(entry.count, vanillaMax);

			if (ModConfig.COMMON.packedItemsSeparateStacks.get()) {
				display.setCount(shown);
				return cleanPackedDisplayTag(display);
			}

			if (entry.count > shown) {
				display.setCount(1);

				CompoundTag tag = display.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
				tag.putInt("PackedDisplayCount", entry.count);
				display.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

				return display;
			}

			display.setCount(shown);
			return cleanPackedDisplayTag(display);
		}

		/**
		 * Adds to the packed list regardless of slot number. A matching entry, the first found,
		 * grows; otherwise a new entry is created. The amount is limited by free capacity divided
		 * by cost per item.
		 */
		@Override
		public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
			if (!BackpackMenu.this.isPackingMode() || stack.isEmpty() || !BackpackMenu.this.isPackableItem(stack)) {
				return stack;
			}

			List<PackedEntry> entries = BackpackMenu.this.getPackedEntries();

			// Example: capacity 1000 with 990 used leaves 10. Ender pearls cost 4 each, so 10 / 4
			// = 2 pearls go in and the rest is returned.
			int free = BackpackMenu.this.getPackingCapacity() - BackpackMenu.this.getPackingUsedInternal(entries);
			if (free <= 0) {
				return stack.copy();
			}

			// Removes the display marker so a stack taken from a display slot matches its stored
			// template.
			ItemStack remaining = cleanPackedDisplayTag(stack);
			int costPerItem = BackpackMenu.this.getPackingCostPerItem(remaining);

			if (costPerItem <= 0) {
				return remaining;
			}

			for (int i = 0; i < entries.size(); i++) {
				PackedEntry entry = entries.get(i);

				if (!ItemStack.isSameItemSameComponents(cleanPackedDisplayTag(entry.template),
						cleanPackedDisplayTag(remaining))) {
					continue;
				}

				int freeNow = BackpackMenu.this.getPackingCapacity()
						- BackpackMenu.this.getPackingUsedInternal(entries);
				int canMove = Math.min(remaining.getCount(), freeNow / costPerItem);

				if (canMove <= 0) {
					return remaining;
				}

				if (!simulate) {
					entry.count += canMove;

					// With the newest-first config, a grown entry moves to the front of the list.
					if (ModConfig.COMMON.packedItemsNewestFirst.get()) {
						entries.remove(i);
						entries.add(0, entry);
					}

					BackpackMenu.this.savePackedEntries(entries);
					BackpackMenu.this.invalidatePackedCache();
					BackpackMenu.this.broadcastChanges();
					BackpackItem.refreshEquippedBackpackLite(this.owner);
				}

				remaining.shrink(canMove);
				return remaining;
			}

			int freeNow = BackpackMenu.this.getPackingCapacity() - BackpackMenu.this.getPackingUsedInternal(entries);
			int canMove = Math.min(remaining.getCount(), freeNow / costPerItem);

			if (canMove <= 0) {
				return remaining;
			}

			if (!simulate) {
				ItemStack template = remaining.copy();
				template.setCount(1);

				PackedEntry newEntry = new PackedEntry(template, canMove);

				if (ModConfig.COMMON.packedItemsNewestFirst.get()) {
					entries.add(0, newEntry);
				} else {
					entries.add(newEntry);
				}

				BackpackMenu.this.savePackedEntries(entries);
				BackpackMenu.this.invalidatePackedCache();
				BackpackMenu.this.broadcastChanges();
				BackpackItem.refreshEquippedBackpackLite(this.owner);
			}

			remaining.shrink(canMove);
			return remaining;
		}

		/**
		 * Takes from the stored entry behind a display slot, at most one chunk's worth. From a
		 * separate-stack chunk 2 of 150 with max stack 64, chunkStart is 128 and up to 22 can be
		 * taken.
		 */
		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			if (!BackpackMenu.this.isPackingMode() || amount <= 0) {
				return ItemStack.EMPTY;
			}

			// Only the main display slots can be extracted from; the buffer slot holds nothing.
			if (slot < 0 || slot >= PACKING_MAIN_COUNT) {
				return ItemStack.EMPTY;
			}

			List<PackedEntry> entries = BackpackMenu.this.getPackedEntries();
			PackedDisplaySlotRef ref = getPackedDisplaySlotRef(slot);

			if (ref == null || ref.storedIndex() < 0 || ref.storedIndex() >= entries.size()) {
				return ItemStack.EMPTY;
			}

			PackedEntry entry = entries.get(ref.storedIndex());
			int maxStack = Math.max(1, entry.template.getMaxStackSize());
			int chunkStart = ref.chunkIndex() * maxStack;
			int availableInChunk = Math.min(maxStack, entry.count - chunkStart);

			if (availableInChunk <= 0) {
				return ItemStack.EMPTY;
			}

			int extractedCount = Math.min(amount, availableInChunk);

			ItemStack extracted = entry.template.copy();
			extracted.setCount(extractedCount);

			// Removing the entry when its count reaches zero keeps the saved list free of empty
			// entries.
			if (!simulate) {
				int removeFromIndex = ref.chunkIndex() * maxStack;
				int newCount = entry.count - extractedCount;

				if (newCount <= 0) {
					entries.remove(ref.storedIndex());
				} else {
					entry.count = newCount;
				}

				BackpackMenu.this.savePackedEntries(entries);
				BackpackMenu.this.invalidatePackedCache();
				BackpackMenu.this.broadcastChanges();
			}

			return extracted;
		}

		/**
		 * Vanilla slot logic sees a limit of 64, while real limits come from capacity in
		 * insertItem.
		 */
		@Override
		public int getSlotLimit(int slot) {
			return 64;
		}

		@Override
		public boolean isItemValid(int slot, @NotNull ItemStack stack) {
			return BackpackMenu.this.isPackingMode() && BackpackMenu.this.isPackableItem(stack);
		}

		/**
		 * The server ignores writes; the client stores synced stacks for getStackInSlot to return.
		 */
		@Override
		public void setStackInSlot(int slot, ItemStack stack) {
			if (!this.owner.level().isClientSide) {
				return;
			}

			if (slot >= 0 && slot < PACKING_HANDLER_SLOT_COUNT) {
				BackpackMenu.this.clientSyncedPackingStacks[slot] = stack.copy();
			}
		}
	}

	/**
	 * The amount a click asks for: the PackedDisplayCount total if the marker is present,
	 * otherwise the display count.
	 */
	private static int getPackedDisplayExtractAmount(ItemStack stack) {
		if (stack.isEmpty()) {
			return 0;
		}

		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

		if (tag.contains("PackedDisplayCount", Tag.TAG_INT)) {
			return tag.getInt("PackedDisplayCount");
		}

		return stack.getCount();
	}

	/**
	 * Builds the three one-item cosmetic slots and loads them from CosmeticInventory when present.
	 * Every later change saves them back.
	 */
	private ItemStackHandler createCosmeticHandler() {
		ItemStack backpack = this.getEquippedBackpack();

		ItemStackHandler handler = new ItemStackHandler(COSMETIC_SLOT_COUNT) {
			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				if (stack.isEmpty()) {
					return false;
				}

				// Slot 0 accepts only items that are an ingredient of a registered trim material.
				if (slot == 0) {
					return BackpackMenu.this.isValidCosmeticTrimMaterial(stack);
				}

				if (slot == 1) {
					return true;
				}

				if (slot == 2) {
					return stack.getItem() instanceof net.minecraft.world.item.BannerPatternItem;
				}

				return false;
			}

			// Each change also saves the main backpack inventory through saveCosmeticInventory.
			@Override
			protected void onContentsChanged(int slot) {
				BackpackMenu.this.saveCosmeticInventory();
			}

			@Override
			public int getSlotLimit(int slot) {
				return 1;
			}
		};

		if (!backpack.isEmpty()) {
			CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

			if (tag.contains(COSMETIC_INVENTORY_KEY, Tag.TAG_COMPOUND)) {
				handler.deserializeNBT(this.owner.registryAccess(), tag.getCompound(COSMETIC_INVENTORY_KEY));
			}
		}

		return handler;
	}

	/**
	 * Writes the cosmetic inventory and flags into custom data, then runs the full backpack save
	 * and sync.
	 */
	private void saveCosmeticInventory() {
		ItemStack backpack = this.getEquippedBackpack();

		if (!(backpack.getItem() instanceof BackpackItem)) {
			return;
		}

		CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		tag.put(COSMETIC_INVENTORY_KEY, this.cosmeticHandler.serializeNBT(this.owner.registryAccess()));
		tag.putBoolean("DirtyFlag", true);
		tag.putBoolean("SyncFlag", true);
		backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

		this.saveBackpackInventoryAndSyncVisuals();
	}

	/**
	 * Scans the trim material registry of this world, so materials added by data packs count too.
	 */
	private boolean isValidCosmeticTrimMaterial(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}

		var materials = this.owner.registryAccess().registryOrThrow(Registries.TRIM_MATERIAL);

		for (Map.Entry<ResourceKey<TrimMaterial>, TrimMaterial> entry : materials.entrySet()) {
			TrimMaterial trimMaterial = entry.getValue();

			if (stack.is(trimMaterial.ingredient())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Cosmetic slots take only one item at a time, whatever the stack allows.
	 */
	private static class CosmeticSlot extends SlotItemHandler {
		public CosmeticSlot(IItemHandler itemHandler, int index, int x, int y) {
			super(itemHandler, index, x, y);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public int getMaxStackSize(@NotNull ItemStack stack) {
			return 1;
		}
	}

	/**
	 * Content slot of module tabIndex at position slotIndex, backed by that module's shared proxy.
	 * For a crafting station, index 9 becomes a virtual result slot computed from the grid.
	 */
	public class ModSlot extends SlotItemHandler {
		private final BackpackMenu menu;
		private final BackpackMenu.ProxyItemHandler proxy;
		private final int tabIndex;
		private final int slotIndex;
		private final int defaultX;
		private final int defaultY;

		public ModSlot(BackpackMenu menu, BackpackMenu.ProxyItemHandler itemHandler, int index, int defaultX,
				int defaultY, int tabIndex) {
			super(itemHandler, index, defaultX, defaultY);
			this.menu = menu;
			this.proxy = itemHandler;
			this.tabIndex = tabIndex;
			this.slotIndex = index;
			this.defaultX = defaultX;
			this.defaultY = defaultY;
		}

		/**
		 * Every content change may change the selected disc of a jukebox, and it always saves the
		 * backpack.
		 */
		@Override
		public void setChanged() {
			super.setChanged();

			if (this.tabIndex >= 0 && this.menu.handler != null) {
				ItemStack moduleStack = this.menu.handler.getStackInSlot(this.tabIndex);

				if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
					this.menu.stopJukeboxIfSelectedDiscMissing(moduleStack);
				}

				this.menu.saveBackpackInventoryAndSyncVisuals();
			}
		}

		/**
		 * Index 9 is the result only while the module is a crafting station; in other modules it
		 * is an ordinary slot.
		 */
		public boolean isCraftingStationResultSlot() {
			return this.slotIndex == 9
					&& this.tabIndex >= 0
					&& this.menu.isCraftingStationModule(this.tabIndex);
		}

		@Override
		public boolean hasItem() {
			if (this.isCraftingStationResultSlot()) {
				return !this.menu.getCraftingStationResult(this.tabIndex).isEmpty();
			}

			return super.hasItem();
		}

		@Override
		public ItemStack getItem() {
			if (this.isCraftingStationResultSlot()) {
				return this.menu.getCraftingStationResult(this.tabIndex);
			}

			return super.getItem();
		}

		/**
		 * Active only while this slot's module is the open tab and the index is within that
		 * module's size: 9 for a jukebox, the module's total for other modules.
		 */
		@Override
		public boolean isActive() {
			if (this.menu.moduleIndex != this.tabIndex) {
				return false;
			}

			if (this.tabIndex < 0 || this.tabIndex >= 4 || this.menu.handler == null) {
				return false;
			}

			ItemStack moduleStack = this.menu.handler.getStackInSlot(this.tabIndex);

			if (moduleStack.isEmpty()) {
				return false;
			}

			if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
				return this.slotIndex < getVanillaJukeboxSlots(moduleStack);
			}

			if (!(moduleStack.getItem() instanceof IModuleItem module)) {
				return false;
			}

			return this.slotIndex < module.getTotalSlots();
		}

		/**
		 * The result slot never accepts items. Jukebox slots take music discs, and module slots
		 * need both the module's own rule and the proxy's check.
		 */
		@Override
		public boolean mayPlace(@NotNull ItemStack stack) {
			if (this.isCraftingStationResultSlot()) {
				return false;
			}

			if (!this.isActive()) {
				return false;
			}

			if (this.tabIndex >= 0 && this.menu.handler != null) {
				ItemStack moduleStack = this.menu.handler.getStackInSlot(this.tabIndex);

				if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
					return this.slotIndex < getVanillaJukeboxSlots(moduleStack)
							&& JukeboxModuleHelper.isMusicDisc(stack);
				}

				if (moduleStack.getItem() instanceof IModuleItem module) {
					return this.slotIndex < module.getTotalSlots()
							&& module.mayPlaceInSlot(moduleStack, this.slotIndex, stack)
							&& this.proxy.isItemValid(this.slotIndex, stack);
				}
			}

			return super.mayPlace(stack);
		}

		/**
		 * The result can be taken only when the preview is non-empty; module slots defer to the
		 * module's pickup rule.
		 */
		@Override
		public boolean mayPickup(@NotNull Player player) {
			if (this.isCraftingStationResultSlot()) {
				return !this.menu.getCraftingStationResult(this.tabIndex).isEmpty();
			}

			if (!this.isActive()) {
				return false;
			}

			if (this.tabIndex >= 0 && this.menu.handler != null) {
				ItemStack moduleStack = this.menu.handler.getStackInSlot(this.tabIndex);

				if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
					return this.slotIndex < getVanillaJukeboxSlots(moduleStack);
				}

				if (moduleStack.getItem() instanceof IModuleItem module) {
					return this.slotIndex < module.getTotalSlots() && module.mayPickupFromSlot(moduleStack, this.slotIndex);
				}
			}

			return super.mayPickup(player);
		}

		/**
		 * Slots whose role is RESULT allow 64 regardless of the default limit.
		 */
		@Override
		public int getMaxStackSize() {
			if (this.tabIndex >= 0 && this.menu.handler != null) {
				ItemStack moduleStack = this.menu.handler.getStackInSlot(this.tabIndex);

				if (moduleStack.getItem() instanceof IModuleItem module) {
					ModuleSlotRole role = module.getSlotRole(moduleStack, this.slotIndex);

					if (role == ModuleSlotRole.RESULT) {
						return 64;
					}
				}
			}

			return super.getMaxStackSize();
		}

		/**
		 * Position is recomputed from the current module, not from the construction-time defaults.
		 */
		public int getx() {
			return this.menu.getModuleSlotPosition(this.tabIndex, this.slotIndex)[0];
		}

		public int gety() {
			return this.menu.getModuleSlotPosition(this.tabIndex, this.slotIndex)[1];
		}

		public int getTabIndex() {
			return this.tabIndex;
		}

		public int getSlotIndex() {
			return this.slotIndex;
		}
	}

	/**
	 * Exposes the inventory of the module in one backpack slot. The real handler is rebuilt from
	 * the module item when that item changes. Every non-simulated change is written back into the
	 * backpack handler and its saved Inventory.
	 */
	public class ProxyItemHandler implements IItemHandlerModifiable {
		private final Player owner;
		private final int moduleSlotIndex;

		/**
		 * The handler is reused while the module item still matches this copy by count and
		 * components.
		 */
		private ItemStack cachedModuleStack = ItemStack.EMPTY;
		private IItemHandlerModifiable cachedRealHandler = null;
		private long lastSyncTick = -1;

		public ProxyItemHandler(Player owner, int moduleSlotIndex) {
			this.owner = owner;
			this.moduleSlotIndex = moduleSlotIndex;
		}

		public void invalidateCache() {
			this.cachedModuleStack = ItemStack.EMPTY;
			this.cachedRealHandler = null;
		}

		private ItemStack getModuleStack() {
			if (BackpackMenu.this.handler == null || this.moduleSlotIndex < 0 || this.moduleSlotIndex >= 4) {
				return ItemStack.EMPTY;
			}

			return BackpackMenu.this.handler.getStackInSlot(this.moduleSlotIndex);
		}

		/**
		 * Jukebox modules are handled before the IModuleItem test, because the chain after it runs
		 * only for module items. Echo pouches use their linked handler, and other known kinds
		 * rebuild from their stack.
		 */
		private IItemHandlerModifiable getRealHandler() {
			ItemStack moduleStack = this.getModuleStack();

			if (moduleStack.isEmpty()) {
				this.cachedModuleStack = ItemStack.EMPTY;
				this.cachedRealHandler = null;
				return null;
			}

			if (this.cachedRealHandler != null && ItemStack.matches(this.cachedModuleStack, moduleStack)) {
				return this.cachedRealHandler;
			}

			this.cachedModuleStack = moduleStack.copy();

			if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
				this.cachedRealHandler = new JukeboxModuleCapability(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (!(moduleStack.getItem() instanceof IModuleItem)) {
				this.cachedRealHandler = null;
				return null;
			}

			if (moduleStack.getItem() instanceof EchoPouchItem) {
				this.cachedRealHandler = EchoPouchCapability.getStackHandler(this.owner, moduleStack);
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof PouchItem) {
				this.cachedRealHandler = PouchItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof PotionPouchItem) {
				this.cachedRealHandler = PotionPouchItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof ToolboxItem) {
				this.cachedRealHandler = ToolboxItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof CraftingStationItem) {
				this.cachedRealHandler = CraftingStationItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof CopperTankItem) {
				this.cachedRealHandler = CopperTankItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof SackItem) {
				this.cachedRealHandler = SackItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof QuiverItem) {
				this.cachedRealHandler = QuiverItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof CookingPotItem) {
				this.cachedRealHandler = CookingPotItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			if (moduleStack.getItem() instanceof FarmingPotItem) {
				this.cachedRealHandler = FarmingPotItem.createInventory(moduleStack, this.owner.registryAccess());
				return this.cachedRealHandler;
			}

			this.cachedRealHandler = null;
			return null;
		}

		/**
		 * Music discs and anything in an echo pouch are always allowed. Elsewhere, backpacks and
		 * blacklisted items are refused.
		 */
		public boolean isForbiddenInNestedStorage(ItemStack stack) {
			if (stack.isEmpty()) {
				return false;
			}

			if (JukeboxModuleHelper.isMusicDisc(stack)) {
				return false;
			}

			ItemStack moduleStack = this.getModuleStack();
			if (moduleStack.getItem() instanceof EchoPouchItem) {
				return false;
			}

			return stack.getItem() instanceof BackpackItem
					|| stack.is(ModTags.Items.BACKPACK_BLACKLIST);
		}

		/**
		 * Requires a cached ItemStackHandler and a module kind with its own save method; echo
		 * pouches and jukeboxes are excluded.
		 */
		private boolean supportsNestedComponentFlush() {
			ItemStack moduleStack = this.getModuleStack();

			if (moduleStack.isEmpty()
					|| moduleStack.getItem() instanceof EchoPouchItem
					|| JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
				return false;
			}

			return this.cachedRealHandler instanceof ItemStackHandler && (
					moduleStack.getItem() instanceof PouchItem
							|| moduleStack.getItem() instanceof PotionPouchItem
							|| moduleStack.getItem() instanceof ToolboxItem
							|| moduleStack.getItem() instanceof CraftingStationItem
							|| moduleStack.getItem() instanceof CopperTankItem
							|| moduleStack.getItem() instanceof SackItem
							|| moduleStack.getItem() instanceof QuiverItem
							|| moduleStack.getItem() instanceof CookingPotItem
							|| moduleStack.getItem() instanceof FarmingPotItem);
		}

		/**
		 * Saves the cached handler's slots into the module item using that kind's save method. It
		 * then records the saved stack as the cache key, so the cached handler stays in use.
		 */
		private void flushCachedModuleContentsToBackpack() {
			if (this.owner.level().isClientSide) {
				return;
			}

			if (!(BackpackMenu.this.handler instanceof IItemHandlerModifiable backpackHandler)) {
				return;
			}

			if (!(this.cachedRealHandler instanceof ItemStackHandler moduleHandler)) {
				return;
			}

			ItemStack moduleStack = backpackHandler.getStackInSlot(this.moduleSlotIndex);
			if (moduleStack.isEmpty() || moduleStack.getItem() instanceof EchoPouchItem
					|| JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
				return;
			}

			if (moduleStack.getItem() instanceof PouchItem) {
				PouchItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof PotionPouchItem) {
				PotionPouchItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof ToolboxItem) {
				ToolboxItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof CraftingStationItem) {
				CraftingStationItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof CopperTankItem) {
				CopperTankItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof SackItem) {
				SackItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof QuiverItem) {
				QuiverItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof CookingPotItem) {
				CookingPotItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else if (moduleStack.getItem() instanceof FarmingPotItem) {
				FarmingPotItem.saveInventory(moduleStack, moduleHandler, this.owner.registryAccess());
			} else {
				return;
			}

			this.cachedModuleStack = moduleStack.copy();
		}

		/**
		 * Pushes the module back into the backpack. For an echo pouch the link is marked dirty;
		 * for other modules the slot is rewritten with a copy. The whole handler is serialized
		 * into Inventory, the overlay is refreshed, and the cache is dropped so the next read
		 * rebuilds from the saved module.
		 */
		public void syncToBackpack() {
			ItemStack backpack = EquippedBackpackHelper.getStack(this.owner);
			if (!(backpack.getItem() instanceof BackpackItem))
				return;

			if (!(BackpackMenu.this.handler instanceof IItemHandlerModifiable backpackHandler)) {
				return;
			}

			ItemStack moduleStack = backpackHandler.getStackInSlot(this.moduleSlotIndex);
			if (moduleStack.getItem() instanceof EchoPouchItem) {
				EchoPouchCapability.markLinkedDirty(this.owner, moduleStack);
			} else {
				backpackHandler.setStackInSlot(moduleSlotIndex, moduleStack.copy());
			}

			CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
			if (BackpackMenu.this.handler instanceof ItemStackHandler stackHandler) {
				tag.put("Inventory",
						BackpackCapabilityProvider.serializeInventorySafely(
								backpack,
								stackHandler,
								this.owner.registryAccess()));
			}
			tag.putBoolean("DirtyFlag", true);
			tag.putBoolean("SyncFlag", true);
			backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			BackpackMenu.this.refreshImmersiveOverlayData();

			this.owner.getInventory().setChanged();

			this.invalidateCache();

			BackpackMenu.this.broadcastChanges();
		}

		@Override
		public int getSlots() {
			IItemHandlerModifiable real = this.getRealHandler();
			return real != null ? real.getSlots() : 0;
		}

		@Override
		public @NotNull ItemStack getStackInSlot(int slot) {
			IItemHandlerModifiable real = this.getRealHandler();
			return real != null && slot < real.getSlots() ? real.getStackInSlot(slot) : ItemStack.EMPTY;
		}

		/**
		 * An empty stack returns EMPTY. Stacks that are unplaceable or forbidden come back
		 * unchanged. A successful real insert saves to the backpack.
		 */
		@Override
		public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
			if (stack.isEmpty()) {
				return ItemStack.EMPTY;
			}

			IItemHandlerModifiable real = this.getRealHandler();
			if (real == null || slot < 0 || slot >= real.getSlots()) {
				return stack;
			}

			if (this.isForbiddenInNestedStorage(stack)) {
				return stack;
			}

			ItemStack input = stack.copy();
			ItemStack remainder = real.insertItem(slot, input, simulate);

			// A remainder larger than the input is treated as nothing inserted.
			if (remainder.isEmpty()) {
				remainder = ItemStack.EMPTY;
			} else if (remainder.getCount() > stack.getCount()) {
				return stack;
			}

			if (!simulate && remainder.getCount() != stack.getCount()) {
				this.syncToBackpack();
			}

			return remainder;
		}

		/**
		 * Only a non-simulated extract that returns items saves to the backpack.
		 */
		@Override
		public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
			IItemHandlerModifiable real = this.getRealHandler();
			if (real == null || slot >= real.getSlots()) {
				return ItemStack.EMPTY;
			}

			ItemStack extracted = real.extractItem(slot, amount, simulate);

			if (!simulate && !extracted.isEmpty()) {
				this.syncToBackpack();
			}

			return extracted;
		}

		@Override
		public int getSlotLimit(int slot) {
			IItemHandlerModifiable real = this.getRealHandler();
			return real != null && slot < real.getSlots() ? real.getSlotLimit(slot) : 0;
		}

		/**
		 * Valid only within the real handler's range, not forbidden, and accepted by the real
		 * handler.
		 */
		@Override
		public boolean isItemValid(int slot, @NotNull ItemStack stack) {
			IItemHandlerModifiable real = this.getRealHandler();
			return real != null && slot < real.getSlots() && !this.isForbiddenInNestedStorage(stack)
					&& real.isItemValid(slot, stack);
		}

		/**
		 * Returns a refused stack to the player: onto an empty cursor, else merged onto a matching
		 * cursor, with leftovers going to the inventory. Carrying 60 of the item, a rejected 10
		 * adds 4 to the cursor and sends 6 to the inventory.
		 */
		private void returnRejectedStack(ItemStack stack) {
			if (stack.isEmpty() || this.owner.level().isClientSide) {
				return;
			}

			AbstractContainerMenu openMenu = this.owner.containerMenu;
			ItemStack carried = openMenu.getCarried();

			if (carried.isEmpty()) {
				openMenu.setCarried(stack.copy());
				openMenu.broadcastChanges();
				return;
			}

			if (ItemStack.isSameItemSameComponents(carried, stack)) {
				ItemStack merged = carried.copy();
				int room = merged.getMaxStackSize() - merged.getCount();
				int move = Math.min(room, stack.getCount());

				if (move > 0) {
					merged.grow(move);
					openMenu.setCarried(merged);

					ItemStack leftover = stack.copy();
					leftover.shrink(move);

					if (!leftover.isEmpty()) {
						this.owner.getInventory().placeItemBackInInventory(leftover);
					}

					openMenu.broadcastChanges();
					return;
				}
			}

			this.owner.getInventory().placeItemBackInInventory(stack.copy());
			openMenu.broadcastChanges();
		}

		/**
		 * Clearing a slot always saves. A stack that is out of range, forbidden or invalid is
		 * handed back to the player instead of being lost.
		 */
		@Override
		public void setStackInSlot(int slot, @NotNull ItemStack stack) {
			IItemHandlerModifiable real = this.getRealHandler();
			if (stack.isEmpty()) {
				if (real != null && slot >= 0 && slot < real.getSlots()) {
					real.setStackInSlot(slot, ItemStack.EMPTY);
					this.syncToBackpack();
				}
				return;
			}

			if (real == null || slot < 0 || slot >= real.getSlots()) {
				this.returnRejectedStack(stack);
				return;
			}

			if (this.isForbiddenInNestedStorage(stack) || !real.isItemValid(slot, stack)) {
				this.returnRejectedStack(stack);
				return;
			}

			real.setStackInSlot(slot, stack);
			this.syncToBackpack();
		}
	}
}
