package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.SyncRationingReservePacket;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Implementa l'enchantment RATIONING (Razionamento).
 *
 * <p>Concetto: mangiando cibo senza fame vera, l'energia in eccesso viene immagazzinata in
 * una "riserva" (chiave Persistent Data: {@value #TAG_RESERVE}). Quando il giocatore
 * non subisce danno per un certo numero di tick, il backpack inizia
 * a rilasciare questa riserva verso saturation/hunger.</p>
 */
@EventBusSubscriber(modid = "modular_backpacks")
public final class RationingEvents {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private RationingEvents() {
    }

    // =========================
    // Persistent Data Keys
    // =========================

    /** Energia riserva (float). */
    private static final String TAG_RESERVE = "mb_rationing_reserve";
    /** Tick in cui il giocatore ha subito danno l'ultima volta. */
    private static final String TAG_LAST_DAMAGE_TICK = "mb_rationing_last_damage_tick";
    /** Hunger prima di mangiare (serve per quantificare l'energia effettivamente usata). */
    private static final String TAG_PRE_FOOD_LEVEL = "mb_rationing_pre_food_level";

    /**
     * Restituisce il livello dell'enchantment Rationing sul backpack indossato.
     * Ritorna 0 se la config è disattivata o se l'item indossato non è un backpack.
     */
    private static int getRationingLevel(ServerPlayer player) {
        // A level of 0 means "feature off" to every handler. In the tick handler it also wipes any
        // stored reserve.
        if (!ModConfig.COMMON.enableRationingEnchant.get()) return 0;

        ItemStack stack = EquippedBackpackHelper.getStack(player);
        if (!(stack.getItem() instanceof BackpackItem)) return 0;

        // Both lookups throw if the enchantment is missing from this world's registry. They do not
        // return 0.
        Holder<Enchantment> ench = player.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(EnchantmentRegistry.RATIONING);
        return stack.getEnchantmentLevel(ench);
    }

    // =========================
    // (Leveled) constants
    // =========================

    /** Dopo questo tempo senza danno, iniziamo a usare la riserva. */
    private static int getRestoreDelayTicks(int level) {
        // RATIONING: scale by level
        return level >= 2 ? 120 : 240;
    }

    /** Ogni quanti tick consumiamo energia dalla riserva (budget). */
    private static int getRestoreIntervalTicks(int level) {
        // RATIONING: scale by level
        return level >= 2 ? 20 : 40;
    }

    /**
     * Quantità di energia consumabile dalla riserva per ogni intervallo.
     * 1.0 energia ≈ 1 saturation (oppure 1 hunger se la saturation è già al massimo).
     */
    private static float getRestoreAmount(int level) {
        // This is the same at every level. Level changes only the delay and the interval.
        return 1.0f;
    }

    /** Capienza riserva massima (float). */
    private static float getMaxReserve(int level) {
        // The cap is the same at every level.
        return 20.0f;
    }

    // =========================
    // Sync helpers
    // =========================

    /** Invia al client il valore attuale della riserva (per HUD). */
    private static void syncReserve(ServerPlayer player, float reserve) {
        Networking.sendToPlayer(new SyncRationingReservePacket(reserve), player);
    }

    // =========================
    // Events
    // =========================

    /**
     * Alla morte del giocatore, puliamo i dati custom.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Data is cleared only when the player died. Other clones are left untouched here.
        if (!event.isWasDeath()) return;

        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            data.remove(TAG_RESERVE);
            data.remove(TAG_LAST_DAMAGE_TICK);
            data.remove(TAG_PRE_FOOD_LEVEL);
            // The HUD is sent 0 so it matches the cleared data.
            syncReserve(player, 0f);
        }
    }

    /**
     * Login: manda al client la riserva (utile per HUD).
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            // An absent key reads as 0, so a player with no reserve syncs 0.
            float reserve = data.getFloat(TAG_RESERVE);
            syncReserve(player, reserve);
        }
    }

    /**
     * Respawn: sincronizza la riserva (utile per HUD).
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            float reserve = data.getFloat(TAG_RESERVE);
            syncReserve(player, reserve);
        }
    }

    /**
     * Cambio dimensione: mantiene la riserva, ma invia un sync al client per consistenza HUD.
     */
    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            float reserve = data.getFloat(TAG_RESERVE);
            syncReserve(player, reserve);
        }
    }

    /**
     * Quando il giocatore riceve danno, annotiamo il tick attuale.
     * Serve come "delay": finché non passa abbastanza tempo senza danno, non consumiamo riserva.
     */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int level = getRationingLevel(player);
        if (level <= 0) return;

        CompoundTag data = player.getPersistentData();
        // Any damage restarts the delay. This runs only while the enchantment is active.
        data.putInt(TAG_LAST_DAMAGE_TICK, player.tickCount);
    }

    /**
     * Inizio uso oggetto: se e' cibo, salviamo l'hunger prima di mangiare.
     * In Finish calcoliamo quanto hunger ha effettivamente aggiunto
     * e tutto cio' che e' "extra" va in riserva.
     */
    @SubscribeEvent
    public static void onFoodStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack used = event.getItem();
        FoodProperties food = getFood(used);
        if (food == null) return; // Considera solo il cibo

        CompoundTag data = player.getPersistentData();

        // RATIONING
        int level = getRationingLevel(player);
        if (level <= 0) {
            // Drops a baseline left from an earlier use, so a later Finish cannot pair with it.
            data.remove(TAG_PRE_FOOD_LEVEL);
            return;
        }

        FoodData foodData = player.getFoodData();

        // Salviamo l'hunger pre-cibo
        data.putInt(TAG_PRE_FOOD_LEVEL, foodData.getFoodLevel());
    }

    /**
     * Fine uso oggetto: se e' cibo, calcola l'extra energia e aggiorna riserva.
     * <p>
     * Calcolo:
     * <ul>
     *     <li>nutritionAdded = foodLevelAfter - foodLevelBefore</li>
     *     <li>extraFromFood = nutrition - nutritionAdded (ma mai sotto zero)</li>
     * </ul>
     */
    @SubscribeEvent
    public static void onFoodFinished(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack used = event.getItem();
        FoodProperties food = getFood(used);
        if (food == null) return; // Considera solo il cibo

        // RATIONING
        int level = getRationingLevel(player);
        if (level <= 0) return;

        CompoundTag data = player.getPersistentData();
        // With no baseline, nothing is added. That happens when Start ran without the enchantment
        // or when Stop cleared it.
        if (!data.contains(TAG_PRE_FOOD_LEVEL)) return;

        int before = data.getInt(TAG_PRE_FOOD_LEVEL);
        // Each baseline is used once.
        data.remove(TAG_PRE_FOOD_LEVEL);

        FoodData foodData = player.getFoodData();
        int after = foodData.getFoodLevel();

        int nutrition = food.nutrition();
        // Clamped at 0 in case the food level fell during eating.
        int actualHungerUsed = Math.max(0, after - before);

        // Differenza di nutrition / fame aggiunta
        float extra = Math.max(0, nutrition - actualHungerUsed);

        if (extra <= 0f) return;

        float reserve = data.getFloat(TAG_RESERVE);

        // Aggiunge l'EXTRA alla riserva nel Persistent Data (limitata alla capienza massima)
        float max = getMaxReserve(level);
        // Overflow is discarded. Example: reserve 19 plus extra 3 gives 20.
        float updated = Math.min(max, reserve + extra);

        data.putFloat(TAG_RESERVE, updated);

        syncReserve(player, updated);
    }

    /**
     * Se l'utente sposta l'oggetto fuori dalla mano (es. inventario) o interrompe,
     * puliamo l'eventuale stato temporaneo.
     */
    @SubscribeEvent
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears the baseline when use ends without Finish, so it cannot leak into a later
            // eat.
            player.getPersistentData().remove(TAG_PRE_FOOD_LEVEL);
        }
    }

    /**
     * Tick player (server-side): quando e' passato abbastanza tempo senza danno,
     * inizia a rilasciare riserva verso hunger/saturation.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        int level = getRationingLevel(player);
        CompoundTag data = player.getPersistentData();

        // Se non applicabile, assicuriamoci che la riserva non resti sporca
        if (level <= 0) {
            // Cleanup runs only when there is a positive reserve, so unequipping the backpack
            // discards the whole reserve.
            if (data.getFloat(TAG_RESERVE) > 0f) {
                data.remove(TAG_RESERVE);
                data.remove(TAG_LAST_DAMAGE_TICK);
                data.remove(TAG_PRE_FOOD_LEVEL);
                syncReserve(player, 0f);
            }
            return;
        }

        float reserve = data.getFloat(TAG_RESERVE);
        // Nothing to release.
        if (reserve <= 0f) return;

        // An absent key reads 0. Level 1 waits 240 ticks after damage and then releases every 40
        // ticks. Level 2 uses 120 and 20. The interval is tested against tickCount modulo, so the
        // first release lands on the next multiple, not exactly when the delay ends.
        int lastDamageTick = data.getInt(TAG_LAST_DAMAGE_TICK);
        // A tick stored in an earlier session can be ahead of the restarted tickCount.
        if (lastDamageTick > player.tickCount) {
            lastDamageTick = player.tickCount;
            data.putInt(TAG_LAST_DAMAGE_TICK, lastDamageTick);
        }

        // Se e' passato poco tempo dall'ultimo danno, non iniziare a rilasciare
        if (player.tickCount - lastDamageTick < getRestoreDelayTicks(level)) return;

        // Esegui solo a intervalli fissi per non scaricare la riserva troppo velocemente
        if (player.tickCount % getRestoreIntervalTicks(level) != 0) return;

        FoodData foodData = player.getFoodData();

        // Non si può rilasciare più di quanto c'è in riserva
        float actualRestore = Math.min(getRestoreAmount(level), reserve);

        // Tracks the part of this interval's budget not yet applied.
        float remaining = actualRestore;

        // --- Saturation vanilla ---
        int foodLevel = foodData.getFoodLevel();

        float sat = foodData.getSaturationLevel();
        // Saturation is capped at the current food level. Example: food 14, saturation 13.5 takes
        // 0.5 and leaves 0.5.
        float satMax = foodLevel;

        if (sat < satMax) {
            float satAdd = Math.min(remaining, (satMax - sat));
            foodData.setSaturation(Math.min(satMax, sat + satAdd));
            remaining -= satAdd;
        }

        // --- Hunger vanilla (quando la saturation e' gia' al massimo) ---
        // Riempiendo progressivamente la barra
        if (remaining > 0f) {
            int currentFood = foodData.getFoodLevel();
            // 20 is a full hunger bar.
            if (currentFood < 20) {
                // Only whole hunger points are added. A fractional remainder such as 0.5 is not
                // consumed and stays in the reserve.
                int add = Math.min((int) Math.floor(remaining), 20 - currentFood);
                if (add > 0) {
                    // A saturation modifier of 0 adds hunger only.
                    foodData.eat(add, 0f);
                    remaining -= add;
                }
            }
        }

        // Togli dalla riserva solo cio' che e' stato effettivamente usato
        float consumed = actualRestore - remaining;
        // When both bars are full, nothing is used, the reserve stays as it is and no sync is
        // sent.
        if (consumed > 0f) {
            float updated = Math.max(0f, reserve - consumed);
            data.putFloat(TAG_RESERVE, updated);
            syncReserve(player, updated);
        }

    }

    /**
     * Recupera le informazioni "FoodProperties" dall'oggetto usato.
     */
    private static FoodProperties getFood(ItemStack stack) {
        // Returns null for non-food items. Every caller treats null as "not food".
        return stack.get(DataComponents.FOOD);
    }
}
