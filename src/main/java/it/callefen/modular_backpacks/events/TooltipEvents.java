package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Gestisce i tooltip client-side degli item del mod.
 * Client-only: le classi della UI non esistono su server e non devono essere caricate lì.
 */
@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public class TooltipEvents {

    /**
     * Chiamato per ogni tooltip di item.
     *
     * <p>Controlli:</p>
     * <ul>
     *   <li>Aggiunge la riga "backpack module" agli item montabili sul backpack.</li>
     *   <li>Riposiziona le righe del trim sugli item del mod e sostituisce l'header "body".</li>
     *   <li>Se il config CLIENT . showEnchantmentDescriptions è abilitato AND l'item possiede
     *       le nostre enchantment, aggiunge la descrizione dell'enchantment se lo shift è premuto.</li>
     * </ul>
     *
     * @param event l'evento tooltip fornito da NeoForge
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
        // LOWEST priority runs this after other listeners, so their lines are already present when
        // positions are matched.
        var itemStack = event.getItemStack();
        var tooltip = event.getToolTip();

        // Safety check
        if (tooltip.isEmpty()) return;

        // The order matters. The trim lines are reinserted before the body header is replaced, and
        // the enchantment hint and descriptions are placed last using the list as it ends up.
        addBackpackModuleLine(itemStack, tooltip);
        addBackpackTrimTooltip(itemStack, tooltip, event);
        replaceBodyTooltip(itemStack, tooltip);
        // Enchantment descriptions
        addEnchantmentDescriptions(itemStack, tooltip);
    }

    private static void addBackpackModuleLine(ItemStack itemStack, List<Component> tooltip) {
        if (!isBackpackModuleLike(itemStack)) return;

        // Lines are compared by rendered text. Removing first keeps the line from being duplicated
        // when it already exists.
        var marker = Component.translatable("tooltip.modular_backpacks.backpack_module").getString();
        Component interactionLine = Component.translatable("tooltip.modular_backpacks.backpack_module")
                .withStyle(ChatFormatting.GRAY);
        tooltip.removeIf(line -> line.getString().equals(marker));
        // Inserted just below the name. On a one-line tooltip, index 1 is the end.
        tooltip.add(Math.min(1, tooltip.size()), interactionLine);
    }

    private static void addBackpackTrimTooltip(ItemStack itemStack, List<Component> tooltip, ItemTooltipEvent event) {
        if (!isModularBackpacksItem(itemStack)) return;

        var trim = itemStack.get(DataComponents.TRIM);
        if (trim == null) return;

        List<Component> trimTooltip = new ArrayList<>();
        trim.addToTooltip(event.getContext(), trimTooltip::add, event.getFlags());
        // A trim that produces no lines leaves the tooltip untouched.
        if (trimTooltip.isEmpty()) return;

        String upgradedLabel = Component.translatable("item.modifiers.upgraded").getString();
        // The sort is stable. Lines equal to the upgraded label move to the front and the others
        // keep their order.
        trimTooltip.sort((a, b) -> {
            boolean aUpgraded = a.getString().equals(upgradedLabel);
            boolean bUpgraded = b.getString().equals(upgradedLabel);
            if (aUpgraded == bUpgraded) return 0;
            return aUpgraded ? -1 : 1;
        });

        // Rimuove le righe trim per riposizionarle prima dei dettagli
        for (Component line : trimTooltip) {
            String text = line.getString();
            // Removes every line with the same text, whatever added it.
            tooltip.removeIf(existing -> existing.getString().equals(text));
        }

        // The index is computed after removal, so it points into the shortened list.
        int insertIndex = findDetailsInsertIndex(itemStack, tooltip);
        for (Component line : trimTooltip) {
            tooltip.add(insertIndex++, line);
        }
    }

    private static void replaceBodyTooltip(ItemStack itemStack, List<Component> tooltip) {
        if (!isModularBackpacksItem(itemStack)) return;
        // Solo se l'item ha un trim impostato
        if (!itemStack.has(DataComponents.TRIM)) return;

        // Every line whose text equals the body header is swapped for the upgraded label.
        String bodyLine = Component.translatable("item.modifiers.body").getString();
        for (int i = 0; i < tooltip.size(); i++) {
            Component line = tooltip.get(i);
            if (line.getString().equals(bodyLine)) {
                tooltip.set(i, Component.translatable("item.modifiers.upgraded").withStyle(ChatFormatting.GRAY));
            }
        }
    }

    private static boolean isModularBackpacksItem(ItemStack itemStack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        // Only items registered under this mod's namespace are treated as its own. An unregistered
        // item yields false.
        return id != null && "modular_backpacks".equals(id.getNamespace());
    }

    /**
     * Aggiunge le descrizioni degli enchantment al tooltip se abilitato nella config.
     * <p>
     * Comportamento:
     * <ul>
     *   <li>Se l'item non possiede nessuno dei nostri enchantment, non fa nulla.</li>
     *   <li>Se lo shift non è premuto (Screen.hasShiftDown() == false), aggiunge un hint "Hold Shift for details".</li>
     *   <li>Se lo shift è premuto, cerca le linee del tooltip corrispondenti ai nomi degli enchantment
     *       e aggiunge la descrizione subito sotto la riga corrispondente. Le descrizioni sono colorate a grigio scuro.</li>
     * </ul>
     * </p>
     *
     * @param itemStack l'ItemStack per cui renderizziamo il tooltip
     * @param tooltip   la lista di linee di tooltip (modificabile)
     */
    private static void addEnchantmentDescriptions(ItemStack itemStack, List<Component> tooltip) {
        // Se in config l'utente ha disattivato la feature, uscire subito.
        if (!ModConfig.CLIENT.showEnchantmentDescriptions.get()) return;

        // Se l'item non ha enchantment, uscire.
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(itemStack);
        // The crafting view also covers enchantments stored on books.
        if (enchantments.isEmpty()) return;

        // Determina se almeno uno dei nostri enchantment è presente.
        boolean hasOurEnchant = false;
        for (Holder<Enchantment> holder : enchantments.keySet()) {
            if (holder.is(EnchantmentRegistry.LINKING) || holder.is(EnchantmentRegistry.BACK_PROTECTION)
                    || holder.is(EnchantmentRegistry.PACKING) || holder.is(EnchantmentRegistry.RATIONING)) {
                hasOurEnchant = true;
                break;
            }
        }
        // Items carrying only other enchantments get no hint.
        if (!hasOurEnchant) return;

        // Determina la posizione di insert: subito prima del blocco "dettagli" (attributi, ID, mod, NBT, durability).
        int insertLimit = findDetailsInsertIndex(itemStack, tooltip);

        // Se lo shift non è premuto, mostra solo un hint e NON aggiungere descrizioni.
        if (!Screen.hasShiftDown()) {
            // Inserisce l'hint nella posizione di inserimento (prima dei dettagli)
            tooltip.add(insertLimit, Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // Shift premuto: cercare le linee corrispondenti e inserire le descrizioni subito sotto ciascuna riga.
        // Il match si basa sui nomi localizzati delle enchantment (via Component.translatable).
        String linkingName = Component.translatable("enchantment.modular_backpacks.linking").getString();
        String backProtectionName = Component.translatable("enchantment.modular_backpacks.backprotection").getString();
        String packingName = Component.translatable("enchantment.modular_backpacks.packing").getString();
        String rationingName = Component.translatable("enchantment.modular_backpacks.rationing").getString();

        // Iteriamo all'indietro la porzione del tooltip prima dei dettagli (0..insertLimit-1)
        for (int i = insertLimit - 1; i >= 0; i--) {
            // The loop walks backward so a description inserted at i + 1 never shifts a line still
            // to be visited. Only lines above the details block are scanned. A contains match also
            // hits names followed by a level.
            String line = tooltip.get(i).getString();

            if (line.contains(linkingName)) {
                Component desc = Component.translatable("tooltip.modular_backpacks.linking").withStyle(ChatFormatting.DARK_GRAY);
                tooltip.add(i + 1, desc);
            }
            if (line.contains(backProtectionName)) {
                Component desc = Component.translatable("tooltip.modular_backpacks.backprotection").withStyle(ChatFormatting.DARK_GRAY);
                tooltip.add(i + 1, desc);
            }
            if (line.contains(packingName)) {
                Component desc = Component.translatable("tooltip.modular_backpacks.packing").withStyle(ChatFormatting.DARK_GRAY);
                tooltip.add(i + 1, desc);
            }
            if (line.contains(rationingName)) {
              Component desc = Component.translatable("tooltip.modular_backpacks.rationing").withStyle(ChatFormatting.DARK_GRAY);
              tooltip.add(i + 1, desc);
            }
        }
    }

    /**
     * Trova l'indice in cui devono essere inseriti i tooltip aggiuntivi.
     * <p>
     * Cerca euristicamente, a partire dalla seconda riga, un header degli attributi, l'ID dell'item,
     * il nome del mod, la label "Durability:" o "NBT:" e restituisce l'indice di quella riga.
     * Se non trova nulla, restituisce `tooltip.size()` (append in fondo).
     * </p>
     *
     * @param itemStack lo stack di cui generare il tooltip
     * @param tooltip   la lista di tooltip (linee)
     * @return l'indice al quale inserire nuove linee (>=0 and <= tooltip.size())
     */
    private static int findDetailsInsertIndex(ItemStack itemStack, List<Component> tooltip) {
        // Ottieni ID e nome mod per match robusto
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        // An empty id string turns off the id match below.
        String idString = itemId != null ? itemId.toString() : "";
        String modName = "";
        if (itemId != null) {
            modName = ModList.get().getModContainerById(itemId.getNamespace())
                    .map(mc -> mc.getModInfo().getDisplayName())
                    .orElse("");
        }

        String mainhand = Component.translatable("item.modifiers.mainhand").getString();
        String offhand = Component.translatable("item.modifiers.offhand").getString();
        String feet = Component.translatable("item.modifiers.feet").getString();
        String legs = Component.translatable("item.modifiers.legs").getString();
        String chest = Component.translatable("item.modifiers.chest").getString();
        String head = Component.translatable("item.modifiers.head").getString();
        String body = Component.translatable("item.modifiers.body").getString();

        // Scansiona le linee; partiamo da index 1 (dopo la riga nome)
        for (int i = 1; i < tooltip.size(); i++) {
            // Scanning starts at 1 so the name line can never match. The first match wins.
            String line = tooltip.get(i).getString();

            // Header attributi
            if (line.equals(mainhand) || line.equals(offhand) || line.equals(feet) || line.equals(legs) || line.equals(chest) || line.equals(head) || line.equals(body)) {
                return i; // prima degli attributi
            }

            // ID item
            if (!idString.isEmpty() && line.equals(idString)) {
                return i;
            }

            // Nome del mod
            if (!modName.isEmpty() && line.equals(modName)) {
                return i;
            }

            // NBT marker
            if (line.startsWith("NBT:")) {
                // "NBT:" and "Durability:" are matched as literal, untranslated prefixes.
                return i;
            }

            // Durability
            if (line.startsWith("Durability:")) {
                return i;
            }
        }

        // Se non trovato nulla, append in fondo
        return tooltip.size();
    }

    private static boolean isBackpackModuleLike(ItemStack itemStack) {
        // Items allowed in the elytra slot count as modules.
        if (BackpackCapabilityProvider.isAllowedElytraForSlot(itemStack)) {
            return true;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
        if (itemId != null && itemId.getNamespace().equals("cobblemon")
                && (itemId.getPath().equals("pokedex") || itemId.getPath().startsWith("pokedex_"))) {
            return true;
        }

        if (itemStack.is(Items.LANTERN) || itemStack.is(Items.SOUL_LANTERN)) {
            return true;
        }

        // Items without a registry id can only match the lantern checks above.
        if (itemId == null) {
            return false;
        }

        if ("create".equals(itemId.getNamespace())) {
            return "goggles".equals(itemId.getPath())
                    || "copper_backtank".equals(itemId.getPath())
                    || "netherite_backtank".equals(itemId.getPath());
        }

        if ("aeronautics".equals(itemId.getNamespace())) {
            return "aviators_goggles".equals(itemId.getPath());
        }

        return false;
    }
}
