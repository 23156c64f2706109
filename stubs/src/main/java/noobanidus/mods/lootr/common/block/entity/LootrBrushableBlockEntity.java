// Stand-in for Lootr's brushable block entity: suspicious sand or gravel whose loot each player brushes out for themselves.
package noobanidus.mods.lootr.common.block.entity;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import noobanidus.mods.lootr.common.api.IBrushable;

public class LootrBrushableBlockEntity extends BlockEntity implements IBrushable {
    private static final int STROKES_TO_COMPLETE = 10;
    private static final int TICKS_BETWEEN_STROKES = 10;

    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;
    /** Per player: strokes so far (-1 once that player has brushed it out) and when the next stroke counts. */
    private final Map<UUID, Integer> strokes = new HashMap<>();
    private final Map<UUID, Long> coolDownEndsAtTick = new HashMap<>();

    public LootrBrushableBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** One stroke by this player; the tenth rolls the player's own loot at the brushed face. The block stays for the others. */
    @Override
    public boolean IBrushable$brush(long gameTime, Player player, Direction face) {
        UUID id = player.getUUID();
        int done = strokes.getOrDefault(id, 0);
        if (done < 0 || gameTime < coolDownEndsAtTick.getOrDefault(id, 0L) || !(level instanceof ServerLevel serverLevel)) return false;
        coolDownEndsAtTick.put(id, gameTime + TICKS_BETWEEN_STROKES);
        setChanged();
        if (++done < STROKES_TO_COMPLETE) {
            strokes.put(id, done);
            return false;
        }
        strokes.put(id, -1);
        if (lootTable != null) {
            LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(lootTable);
            LootParams.Builder params = new LootParams.Builder(serverLevel)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                    .withLuck(player.getLuck()).withParameter(LootContextParams.THIS_ENTITY, player);
            ObjectArrayList<ItemStack> rolled = table.getRandomItems(params.create(LootContextParamSets.ARCHAEOLOGY), lootTableSeed);
            if (!rolled.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5 + face.getStepX() * 0.65,
                        worldPosition.getY() + 0.5 + face.getStepY() * 0.65, worldPosition.getZ() + 0.5 + face.getStepZ() * 0.65, rolled.get(0));
            }
        }
        return true;
    }
}
