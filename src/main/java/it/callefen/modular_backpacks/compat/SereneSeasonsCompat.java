/*
 * Reads the current season from the sereneseasons mod through reflection and maps it to one of
 * four lowercase names, or to null. It first tries the state's sub-season and then its season,
 * passing each through parseSeasonName. If the mod is missing, the level is null, or any lookup
 * fails, the result is null.
 */
package it.callefen.modular_backpacks.compat;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public class SereneSeasonsCompat {

    private static final String MODID = "sereneseasons";

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    public static String getCurrentSeason(Level level) {
        if (!isLoaded() || level == null)
            return null;

        try {
            Class<?> helperClass = Class.forName("sereneseasons.api.season.SeasonHelper");
            Method getSeasonState = helperClass.getMethod("getSeasonState", Level.class);
            Object seasonState = getSeasonState.invoke(null, level);

            if (seasonState == null)
                return null;

            try {
                // The sub-season is tried first. A missing method, or a value no name matches,
                // falls through to getSeason.
                Method getSubSeason = seasonState.getClass().getMethod("getSubSeason");
                Object subSeason = getSubSeason.invoke(seasonState);
                String parsed = parseSeasonName(subSeason);
                if (parsed != null)
                    return parsed;
            } catch (NoSuchMethodException ignored) {
            }

            try {
                Method getSeason = seasonState.getClass().getMethod("getSeason");
                Object season = getSeason.invoke(seasonState);
                return parseSeasonName(season);
            } catch (NoSuchMethodException ignored) {
            }
        } catch (Throwable t) {
        }

        return null;
    }

    private static String parseSeasonName(Object seasonObj) {
        if (seasonObj == null)
            return null;

        // The text is lowercased with Locale.ROOT so the result does not depend on the user's
        // locale. Matching is by substring in a fixed order, and the first match wins; for
        // example, "EARLY_SPRING" becomes "early_spring" and maps to "spring".
        String raw = seasonObj.toString().toLowerCase(Locale.ROOT);
        if (raw.contains("spring"))
            return "spring";
        if (raw.contains("summer"))
            return "summer";
        // Both "autumn" and "fall" map to the same name.
        if (raw.contains("autumn") || raw.contains("fall"))
            return "autumn";
        if (raw.contains("winter"))
            return "winter";
        return null;
    }
}
