/*
 * Answers ad questions from one JSON configuration: fetch downloads "adconfig" in the background
 * and stores it in the "ads" section under "config". Every getter reads that stored copy through
 * config(), which yields an empty object while none is kept, so each answer then falls back to its
 * default: no placements, switches off, no list ads. Placement entries are looked up by the
 * placement id's decimal text, and withAdRows combines the "listAds" spacing with adPlacement to
 * put ad rows into list snapshots.
 */
package com.dalronix.recipes.nativelib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * AdHelper's answers, from the ad configuration fetched from the server (kept on the device):
 * placements per placement id, and the splash, exit and foreground switches.
 */
final class Ads {
    private Ads() {
    }

    /**
     * The splash time passed to fetch, used only when the configuration has no "maxSplashTime"; it
     * stays 0 until fetch runs.
     */
    private static int maxSplashTime;

    static void fetch(int maxSplashTime) {
        Ads.maxSplashTime = maxSplashTime;
        Core.background(new Runnable() {
            @Override
            public void run() {
                JSONObject c = Core.get("adconfig");
                // Stored only when the request returned an object, so a failed fetch keeps the
                // last configuration saved on the device.
                if (c != null) Core.set("ads", "config", c);
            }
        });
    }

    private static JSONObject config() {
        JSONObject c = Core.section("ads").optJSONObject("config");
        return c != null ? c : new JSONObject();
    }

    static int maxSplashTime() {
        return config().optInt("maxSplashTime", maxSplashTime);
    }

    /**
     * Entries are keyed by the id's decimal text, e.g. placement 3 looks under "3"; a missing map
     * or key gives an empty array, never null.
     */
    private static JSONArray placementsOf(byte placementId) {
        JSONObject p = config().optJSONObject("placements");
        JSONArray a = p != null ? p.optJSONArray(String.valueOf(placementId)) : null;
        return a != null ? a : new JSONArray();
    }

    static boolean enabled(byte placementId) {
        return placementsOf(placementId).length() > 0;
    }

    static ArrayList<AdPlacement> placements(byte placementId) {
        ArrayList<AdPlacement> out = new ArrayList<>();
        JSONArray a = placementsOf(placementId);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            // Each entry becomes one AdPlacement in configuration order; the vendor number is
            // narrowed to a byte, and missing fields read as 0, "" or false.
            out.add(new AdPlacement(placementId, (byte) o.optInt("vendor"), o.optString("placementId"),
                    o.optBoolean("videoOnly"), isVariantA(placementId)));
        }
        return out;
    }

    static String adUnit(byte placementId) {
        JSONArray a = placementsOf(placementId);
        // Only the first configured entry counts; "" when the placement has none.
        return a.length() > 0 ? a.optJSONObject(0).optString("placementId") : "";
    }

    static byte vendor(byte placementId, byte vendorId) {
        JSONArray a = placementsOf(placementId);
        // Falls back to the caller's vendorId only when the placement has no entries.
        return a.length() > 0 ? (byte) a.optJSONObject(0).optInt("vendor") : vendorId;
    }

    static boolean isVariantA(byte placementId) {
        JSONArray b = config().optJSONArray("variantB");
        // A placement is variant B only if its id appears in "variantB"; with no such array every
        // placement is variant A.
        for (int i = 0; b != null && i < b.length(); i++) if (b.optInt(i) == placementId) return false;
        return true;
    }

    /** The switch and ad units of the splash, exiting or foreground ad. */
    static boolean switchOn(String name) {
        JSONObject s = config().optJSONObject(name);
        // A missing section and a missing "enabled" both read as off.
        return s != null && s.optBoolean("enabled");
    }

    static ArrayList<String> units(String name) {
        JSONObject s = config().optJSONObject(name);
        return Core.strings(s != null ? s.optJSONArray("placements") : null);
    }

    /**
     * The list of that type with ad rows of its placement put in where the configuration's
     * "listAds" says: one before the item at "first", then one before every "interval"-th item
     * after it; none while the placement is off.
     */
    static ArrayList<CompoundListItem> withAdRows(ArrayList<CompoundListItem> items, byte listType) {
        byte placementId = adPlacement(listType);
        JSONObject at = config().optJSONObject("listAds");
        int first = at != null ? at.optInt("first", -1) : -1;
        int interval = at != null ? at.optInt("interval") : 0;
        // The same list object comes back untouched unless the type maps to a placement, "first"
        // is present and not negative, "interval" is positive and the placement has entries; the
        // interval check also keeps the modulo below from dividing by zero.
        if (placementId < 0 || first < 0 || interval <= 0 || !enabled(placementId)) return items;
        ArrayList<CompoundListItem> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Example: first 2 and interval 3 over eight items put ads before items 2 and 5; no ad
            // follows the last item, and a list of first items or fewer gets none.
            if (i >= first && (i - first) % interval == 0)
                out.add(new CompoundListItem(CompoundListItem.TYPE_AD, null, null, placementId, null, null, null));
            out.add(items.get(i));
        }
        return out;
    }

    /** The ad placement of a list type's rows; -1 where its lists carry no ads. */
    private static byte adPlacement(byte type) {
        switch (type) {
            case 1: return AdHelper.PLACEMENT_ID_RECIPE_LIST;
            case 2: return AdHelper.PLACEMENT_ID_TIP_LIST;
            case 4: return AdHelper.PLACEMENT_ID_LIFE_STYLE_POST_LIST;
            case 5: return AdHelper.PLACEMENT_ID_KID_FRIENDLY_RECIPE_LIST;
            case 6: return AdHelper.PLACEMENT_ID_HEALTHY_RECIPE_LIST;
            case 7: return AdHelper.PLACEMENT_ID_VEGETARIAN_RECIPE_LIST;
            case 8: return AdHelper.PLACEMENT_ID_LESSON_LIST;
            case -1: return AdHelper.PLACEMENT_ID_SEARCH;
            case -3: return AdHelper.PLACEMENT_ID_DAILY_RECIPE;
            case -4: return AdHelper.PLACEMENT_ID_ALL_LIST;
            case -5: return AdHelper.PLACEMENT_ID_LOCK_SCREEN_TODAY;
            // Any other type, among them 0, 3 and -2, carries no ad rows.
            default: return -1;
        }
    }

    static boolean homeSpirit() {
        // False when the configuration lacks the flag.
        return config().optBoolean("homeSpirit");
    }
}
