/*
 * Keeps the client's view of six party ball slots for each player UUID and times a short grow or
 * shrink animation whenever a slot changes. setPartyBalls records a new target and a start tick
 * for each changed slot. getPartyBalls and getPartyBallScale then turn elapsed game time plus
 * partial tick into eased progress on every read. A removed ball stays visible until its shrink
 * ends, and getPartyBalls blanks it after that.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class CobblemonPartyBallClientState {

    private static final float ANIMATION_TICKS = 3.0f;

    private CobblemonPartyBallClientState() {}

    /**
     * displayBalls holds what is drawn and targetBalls the last id received. The two flags record
     * whether the slot starts and ends its animation showing a ball.
     */
    private static final class PartyBallRenderState {
        private final String[] displayBalls = new String[6];
        private final String[] targetBalls = new String[6];
        private final int[] startTicks = new int[6];
        private final boolean[] fromVisible = new boolean[6];
        private final boolean[] toVisible = new boolean[6];

        private PartyBallRenderState() {
            for (int i = 0; i < 6; i++) {
                displayBalls[i] = "";
                targetBalls[i] = "";
            }
        }
    }

    private static final Map<UUID, PartyBallRenderState> PARTY_BALLS = new HashMap<>();

    public static void setPartyBalls(UUID playerUuid, String[] incomingBalls) {
        if (playerUuid == null) {
            return;
        }

        PartyBallRenderState state = PARTY_BALLS.computeIfAbsent(playerUuid, id -> new PartyBallRenderState());
        int tick = getClientTick();

        for (int i = 0; i < 6; i++) {
            String newBall = i < incomingBalls.length && incomingBalls[i] != null ? incomingBalls[i] : "";
            String currentTarget = state.targetBalls[i];
            // Only a changed id restarts a slot's animation, so resending identical ids leaves
            // running animations alone. For an empty new id the old display id is kept so the
            // shrink still has a ball to draw.
            if (!newBall.equals(currentTarget)) {
                state.startTicks[i] = tick;
                state.fromVisible[i] = !state.displayBalls[i].isEmpty();
                state.toVisible[i] = !newBall.isEmpty();
                if (!newBall.isEmpty()) {
                    state.displayBalls[i] = newBall;
                }
                state.targetBalls[i] = newBall;
            }
        }
    }

    public static String[] getPartyBalls(UUID playerUuid) {
        PartyBallRenderState state = PARTY_BALLS.get(playerUuid);
        if (state == null) {
            return new String[6];
        }

        int tick = getClientTick();
        String[] result = new String[6];
        for (int i = 0; i < 6; i++) {
            float progress = getProgress(state, i, tick);
            // Reading also mutates state: a slot that has finished animating to empty has its
            // display id cleared here.
            if (!state.toVisible[i] && progress >= 1.0f) {
                state.displayBalls[i] = "";
            }
            result[i] = state.displayBalls[i];
        }
        return result;
    }

    public static float getPartyBallScale(UUID playerUuid, int slot) {
        PartyBallRenderState state = PARTY_BALLS.get(playerUuid);
        if (state == null || slot < 0 || slot >= 6) {
            return 1.0f;
        }

        int tick = getClientTick();
        float progress = getProgress(state, slot, tick);
        // A slot that changes from one ball to another has both flags true, so it skips both
        // animations and stays at scale 1.
        if (state.fromVisible[slot] && !state.toVisible[slot]) {
            return 1.0f - progress;
        }

        if (!state.fromVisible[slot] && state.toVisible[slot]) {
            // The sine bump adds at most 0.18. At progress 0.5 the scale is 0.5 + 0.18 = 0.68, and
            // at progress 1 it is exactly 1 because sin(pi) is 0.
            float overshoot = (float) Math.sin(progress * Math.PI) * 0.18f;
            return progress + overshoot;
        }

        return 1.0f;
    }

    public static void clear(UUID playerUuid) {
        PARTY_BALLS.remove(playerUuid);
    }

    private static float getProgress(PartyBallRenderState state, int slot, int tick) {
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // The elapsed fraction is clamped to 0..1 and then smoothstepped. For example, 0.75 ticks
        // in gives raw 0.25 and eased 0.15625, and 1.5 ticks in gives raw 0.5 and eased 0.5.
        float raw = Math.min(1.0f, Math.max(0.0f, (tick + partialTick - state.startTicks[slot]) / ANIMATION_TICKS));
        return raw * raw * (3.0f - 2.0f * raw);
    }

    private static int getClientTick() {
        if (Minecraft.getInstance().level == null) {
            return 0;
        }

        return (int) Minecraft.getInstance().level.getGameTime();
    }
}
