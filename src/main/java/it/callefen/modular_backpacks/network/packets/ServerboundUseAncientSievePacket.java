/*
 * Handles one stroke of the ancient sieve module against a block within seven blocks of the
 * player. If the block holds water, strokes add progress toward a randomly rolled target. A
 * per-player strain value raises later targets and eases off after idle time, and each target
 * reached rolls one of three water loot tables into the inventory. If the block entity is
 * brushable, whether vanilla or through LootrCompat, the stroke brushes it and keeps a sweet-spot
 * streak per position and dimension. Finishing the block may then drop bonus loot from three bonus
 * tables in front of the struck face. Any other block only gets particles and a sound. All of this
 * state lives in the player's persistent data.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.compat.lootr.LootrCompat;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ModLootTables;
import it.callefen.modular_backpacks.registry.SoundRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundUseAncientSievePacket(BlockPos pos, Direction face, boolean sweetSpot)
        implements CustomPacketPayload {
    /**
     * Strain and last-use game time are kept per player. Strain only changes in this handler when
     * a stroke is made.
     */
    private static final String WATER_SIEVE_STRAIN_TAG = "ModularBackpacksWaterSieveStrain";
    private static final String WATER_SIEVE_LAST_USE_TAG = "ModularBackpacksWaterSieveLastUse";
    /**
     * Targets are rolled uniformly from 25 to 35 inclusive, since nextInt(11) yields 0 to 10.
     */
    private static final int WATER_SIEVE_MIN_ROLL = 25;
    private static final int WATER_SIEVE_MAX_ROLL = 35;
    /**
     * At this cap, water strokes only make a weak splash until strain has eased off.
     */
    private static final int WATER_SIEVE_MAX_STRAIN = 2000;
    /**
     * Each extracted item adds 20 strain. The same divisor turns strain into extra strokes for the
     * next target, for example 400 strain adds 20 strokes.
     */
    private static final int WATER_SIEVE_STRAIN_PER_USE = 20;
    /**
     * Strain stays put until 200 ticks have passed since the last stroke, then drops by 1 for
     * every further 5 ticks.
     */
    private static final int WATER_SIEVE_REGEN_DELAY = 200;
    private static final String WATER_SIEVE_PROGRESS_TAG = "ModularBackpacksWaterSieveProgress";
    private static final String WATER_SIEVE_TARGET_TAG = "ModularBackpacksWaterSieveTarget";
    private static final String ARCHAEOLOGY_SWEET_POS_TAG = "ModularBackpacksSieveSweetPos";
    private static final String ARCHAEOLOGY_SWEET_SCORE_TAG = "ModularBackpacksSieveSweetScore";
    /**
     * Sweet-spot score is capped at 7, and the bonus chance is (score + 1) / 7, so a score of 6 or
     * more already gives certainty.
     */
    private static final int ARCHAEOLOGY_SWEET_SCORE_MAX = 7;
    /**
     * The water roll splits into 1% rare, the next 15% uncommon, and the remaining 84% common.
     */
    private static final float WATER_RARE_CHANCE = 0.01f;
    private static final float WATER_UNCOMMON_CHANCE = 0.15f;
    /**
     * The bonus roll splits into 5% rare, the next 25% uncommon, and the remaining 70% common.
     */
    private static final float BONUS_RARE_CHANCE = 0.05f;
    private static final float BONUS_UNCOMMON_CHANCE = 0.25f;

    public static final Type<ServerboundUseAncientSievePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "use_ancient_sieve"));

    public static final StreamCodec<FriendlyByteBuf, ServerboundUseAncientSievePacket> STREAM_CODEC = StreamCodec.of(
            ServerboundUseAncientSievePacket::encode,
            ServerboundUseAncientSievePacket::decode
    );

    /**
     * The fields are written as position, face enum ordinal, then sweet-spot flag, and decode must
     * read them in that order.
     */
    private static void encode(FriendlyByteBuf buffer, ServerboundUseAncientSievePacket packet) {
        buffer.writeBlockPos(packet.pos);
        buffer.writeEnum(packet.face);
        buffer.writeBoolean(packet.sweetSpot);
    }

    private static ServerboundUseAncientSievePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundUseAncientSievePacket(
                buffer.readBlockPos(),
                buffer.readEnum(Direction.class),
                buffer.readBoolean()
        );
    }

    public static void handle(ServerboundUseAncientSievePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!BackpackItem.hasAncientSieveModule(player)) {
                return;
            }

            Level level = player.level();

            // closerThan is a strict squared-distance test between block positions, so targets
            // exactly seven blocks away are rejected.
            if (!player.blockPosition().closerThan(packet.pos, 7)) {
                return;
            }

            BlockState state = level.getBlockState(packet.pos);

            // ── Water sieve ──
            if (state.getFluidState().is(FluidTags.WATER)) {
                long currentTime = level.getGameTime();
                CompoundTag data = player.getPersistentData();
                int strain = data.getInt(WATER_SIEVE_STRAIN_TAG);
                long lastUseTime = data.getLong(WATER_SIEVE_LAST_USE_TAG);

                // Regenerate strain if enough time has passed
                if (lastUseTime > 0 && currentTime - lastUseTime > WATER_SIEVE_REGEN_DELAY) {
                    long ticksSinceRegen = currentTime - lastUseTime - WATER_SIEVE_REGEN_DELAY;
                    int regenAmount = (int) Math.min(strain, ticksSinceRegen / 5);
                    strain = Math.max(0, strain - regenAmount);
                }

                if (strain >= WATER_SIEVE_MAX_STRAIN) {
                    // Too strained: only a weak splash, no progress
                    data.putLong(WATER_SIEVE_LAST_USE_TAG, currentTime);
                    level.playSound(
                            null,
                            packet.pos,
                            SoundEvents.BOAT_PADDLE_WATER,
                            SoundSource.BLOCKS,
                            0.25f,
                            0.6f
                    );
                    return;
                }

                // Progress accumulation: roll a target, accumulate strokes, drop on reaching target
                int progress = data.getInt(WATER_SIEVE_PROGRESS_TAG);
                // A missing target tag reads as 0, so the first stroke ever, or one after corrupt
                // data, rolls a fresh target without strain added.
                int target = data.getInt(WATER_SIEVE_TARGET_TAG);
                if (target <= 0) {
                    target = WATER_SIEVE_MIN_ROLL + player.getRandom().nextInt(WATER_SIEVE_MAX_ROLL - WATER_SIEVE_MIN_ROLL + 1);
                }
                // A sweet-spot stroke counts as three ordinary ones.
                progress += packet.sweetSpot ? 3 : 1;
                boolean gotRoll = progress >= target;
                if (gotRoll) {
                    progress = 0;
                    // The strain used here is the value before this extraction adds its 20. For
                    // example, strain 600 gives a new target of 55 to 65.
                    target = WATER_SIEVE_MIN_ROLL + player.getRandom().nextInt(WATER_SIEVE_MAX_ROLL - WATER_SIEVE_MIN_ROLL + 1)
                            + (strain / WATER_SIEVE_STRAIN_PER_USE);
                }
                data.putInt(WATER_SIEVE_PROGRESS_TAG, progress);
                data.putInt(WATER_SIEVE_TARGET_TAG, target);
                if (gotRoll) {
                    // Strain only increases when an item is actually extracted
                    strain = Math.min(WATER_SIEVE_MAX_STRAIN, strain + WATER_SIEVE_STRAIN_PER_USE);
                }
                // The regenerated strain is written even when no item is extracted, so time-based
                // easing is not lost.
                data.putInt(WATER_SIEVE_STRAIN_TAG, strain);
                data.putLong(WATER_SIEVE_LAST_USE_TAG, currentTime);

                level.playSound(
                        null,
                        packet.pos,
                        gotRoll ? SoundRegistry.SIFT.get() : SoundEvents.BUCKET_FILL,
                        SoundSource.BLOCKS,
                        gotRoll ? 1.0f : 0.15f,
                        gotRoll ? 1.0f : 1.5f
                );

                if (!gotRoll || !(level instanceof ServerLevel serverLevel)) {
                    return;
                }

                // A single float picks the tier by cumulative thresholds: below 0.01 is rare,
                // below 0.16 is uncommon, and anything else is common.
                float roll = player.getRandom().nextFloat();
                if (roll < WATER_RARE_CHANCE) {
                    rollWaterTable(serverLevel, player, packet.pos, ModLootTables.ANCIENT_SIEVE_WATER_RARE);
                } else if (roll < WATER_RARE_CHANCE + WATER_UNCOMMON_CHANCE) {
                    rollWaterTable(serverLevel, player, packet.pos, ModLootTables.ANCIENT_SIEVE_WATER_UNCOMMON);
                } else {
                    rollWaterTable(serverLevel, player, packet.pos, ModLootTables.ANCIENT_SIEVE_WATER_COMMON);
                }
                return;
            }

            BlockEntity blockEntity = level.getBlockEntity(packet.pos);
            // A solid block that is not brushable only gets cosmetic feedback, and no state is
            // changed.
            if (!(blockEntity instanceof BrushableBlockEntity) && !LootrCompat.isBrushable(blockEntity)) {
                if (level instanceof ServerLevel serverLevel) {
                    Vec3 center = Vec3.atCenterOf(packet.pos);
                    Direction face = packet.face;
                    // Offsetting 0.52 along the face normal puts the particles just outside the
                    // struck surface instead of inside the block.
                    double x = center.x + face.getStepX() * 0.52;
                    double y = center.y + face.getStepY() * 0.52;
                    double z = center.z + face.getStepZ() * 0.52;
                    serverLevel.sendParticles(
                            new BlockParticleOption(ParticleTypes.BLOCK, state),
                            x,
                            y,
                            z,
                            8,
                            0.18,
                            0.18,
                            0.18,
                            0.02
                    );
                }

                level.playSound(
                        null,
                        packet.pos,
                        SoundEvents.BRUSH_GENERIC,
                        SoundSource.BLOCKS,
                        0.45f,
                        0.9f + player.getRandom().nextFloat() * 0.2f
                );
                return;
            }

            // As with a brush, the block is changed only where the player may build.
            if (!player.mayBuild() || !level.mayInteract(player, packet.pos)) return;
            // brush returns true on the stroke that finishes the block. That single stroke is the
            // only chance for bonus loot.
            boolean completed;
            if (blockEntity instanceof BrushableBlockEntity brushable) {
                completed = brushable.brush(level.getGameTime(), player, packet.face);
            } else {
                completed = LootrCompat.brush(blockEntity, level.getGameTime(), player, packet.face);
            }

            CompoundTag data = player.getPersistentData();
            // The key joins the packed position with the dimension id, so the same coordinates in
            // another dimension count as a different target.
            String currentPosKey = packet.pos().asLong() + ":" + level.dimension().location();
            String lastPosKey = data.getString(ARCHAEOLOGY_SWEET_POS_TAG);
            int sweetScore = data.getInt(ARCHAEOLOGY_SWEET_SCORE_TAG);

            // Moving to a different block resets the streak to 0 before this stroke is counted.
            if (!currentPosKey.equals(lastPosKey)) {
                sweetScore = 0;
                data.putString(ARCHAEOLOGY_SWEET_POS_TAG, currentPosKey);
            }

            // Strokes that miss the sweet spot keep the current score instead of lowering it.
            if (packet.sweetSpot) {
                sweetScore = Math.min(ARCHAEOLOGY_SWEET_SCORE_MAX, sweetScore + 1);
            }
            data.putInt(ARCHAEOLOGY_SWEET_SCORE_TAG, sweetScore);

            // For example, score 0 gives 1/7 (about 14%), score 3 gives 4/7, and score 7 would
            // give 8/7, which min caps at 1.
            float bonusChance = Math.min(1f, (sweetScore + 1) / (float) ARCHAEOLOGY_SWEET_SCORE_MAX);
            if (completed && player.getRandom().nextFloat() < bonusChance && level instanceof ServerLevel serverLevel) {
                // Bonus items appear 0.55 blocks beyond the block centre on the struck face, so
                // they spawn just outside the block.
                Vec3 dropPos = Vec3.atCenterOf(packet.pos)
                        .add(packet.face.getStepX() * 0.55, packet.face.getStepY() * 0.55, packet.face.getStepZ() * 0.55);

                float roll = player.getRandom().nextFloat();
                if (roll < BONUS_RARE_CHANCE) {
                    rollBonusTable(serverLevel, packet.pos, dropPos, ModLootTables.ANCIENT_SIEVE_BONUS_RARE);
                } else if (roll < BONUS_RARE_CHANCE + BONUS_UNCOMMON_CHANCE) {
                    rollBonusTable(serverLevel, packet.pos, dropPos, ModLootTables.ANCIENT_SIEVE_BONUS_UNCOMMON);
                } else {
                    rollBonusTable(serverLevel, packet.pos, dropPos, ModLootTables.ANCIENT_SIEVE_BONUS_COMMON);
                }

                level.playSound(null, dropPos.x, dropPos.y, dropPos.z, SoundRegistry.SIFT.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            }

            // Clearing after completion means the next block starts with a streak of zero, even if
            // its key is the same.
            if (completed) {
                data.remove(ARCHAEOLOGY_SWEET_POS_TAG);
                data.remove(ARCHAEOLOGY_SWEET_SCORE_TAG);
            }

            if (level instanceof ServerLevel serverLevel) {
                Vec3 center = Vec3.atCenterOf(packet.pos);
                Direction face = packet.face;
                double x = center.x + face.getStepX() * 0.52;
                double y = center.y + face.getStepY() * 0.52;
                double z = center.z + face.getStepZ() * 0.52;
                serverLevel.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, state),
                        x,
                        y,
                        z,
                        8,
                        0.18,
                        0.18,
                        0.18,
                        0.02
                );
            }

            level.playSound(
                    null,
                    packet.pos,
                    SoundEvents.BRUSH_SAND,
                    SoundSource.BLOCKS,
                    completed ? 1.2f : 0.8f,
                    0.9f + player.getRandom().nextFloat() * 0.2f
            );
        });
    }

    /**
     * Player inventory receives the loot. A stack that does not fully fit is dropped at the player
     * as whatever is left after addItem. The player and their luck are passed so that table
     * conditions can use them.
     */
    private static void rollWaterTable(ServerLevel level, ServerPlayer player, BlockPos pos, ResourceKey<LootTable> tableKey) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);

        for (ItemStack result : table.getRandomItems(params)) {
            if (!player.addItem(result)) {
                player.drop(result, false);
            }
        }
    }

    /**
     * Bonus loot carries only an origin, with no entity or luck, and every stack is spilled into
     * the world at dropPos.
     */
    private static void rollBonusTable(ServerLevel level, BlockPos originPos, Vec3 dropPos, ResourceKey<LootTable> tableKey) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(originPos))
                .create(LootContextParamSets.CHEST);

        for (ItemStack result : table.getRandomItems(params)) {
            Containers.dropItemStack(level, dropPos.x, dropPos.y, dropPos.z, result);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
