// Stand-in for Serene Seasons' SeasonHelper: a world's season, from its day time.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

public final class SeasonHelper {
    /** Serene Seasons' default length of a sub-season: 8 days. A year is 12 of them, from early spring. */
    public static final long SUB_SEASON_TICKS = 8 * 24000L;

    private SeasonHelper() {}

    public static State getSeasonState(Level level) {
        return new State((int) (Math.floorMod(level.getDayTime(), 12 * SUB_SEASON_TICKS) / SUB_SEASON_TICKS));
    }

    /** Where a world is in the year. */
    public static final class State {
        private final int subSeason;

        State(int subSeason) { this.subSeason = subSeason; }

        public Season.SubSeason getSubSeason() { return Season.SubSeason.values()[subSeason]; }

        public Season getSeason() { return getSubSeason().getSeason(); }
    }
}
