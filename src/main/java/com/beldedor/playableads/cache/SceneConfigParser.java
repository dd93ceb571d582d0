/*
 * Turns a JSON configuration string into a Screen holding a list of AdInfo items, each with an
 * optional banner, background music and scene stages. parse reads the top-level fields and walks
 * the "ads" array. It delegates stages to parseScenes and image and touchable-area arrays to
 * parseImages and parseTouchableAreas, which parseScenes also uses. Each field is read only when
 * its key is present, so missing keys leave the model defaults. A JSONException thrown by a helper
 * propagates up to parse, which prints it and returns the partly filled Screen.
 */
package com.beldedor.playableads.cache;

import java.util.ArrayList;
import java.util.List;

import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.model.Asset;
import com.beldedor.playableads.scene.model.BackgroundMusic;
import com.beldedor.playableads.scene.model.Gesture;
import com.beldedor.playableads.scene.model.Group;
import com.beldedor.playableads.scene.model.PlayableScene;
import com.beldedor.playableads.scene.model.Screen;
import com.beldedor.playableads.scene.model.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the configCache JSON def to screen model.
 */
class SceneConfigParser {

    /**
     * Items are collected in a local list and assigned to screen.items only after the whole array
     * parses. If any value has the wrong type, for example a non-numeric "adId", the exception
     * skips that assignment, so screen.items keeps its default while top-level fields set before
     * the failure remain.
     */
    public static Screen parse(String def) {
        Screen screen = new Screen();
        List<AdInfo> items = new ArrayList<AdInfo>();
        try {
            // Invalid JSON makes this constructor throw, so the returned Screen keeps only its
            // default values.
            JSONObject jsScreen = new JSONObject(def);
            // screenRadioH, screenRadioW and videoRadio are read as doubles, "ver" as a string,
            // and the other top-level keys as ints.
            if (jsScreen.has("log_level")) {
                screen.logLevel = jsScreen.getInt("log_level");
            }
            if (jsScreen.has("adType")) {
                screen.id = jsScreen.getInt("adType");
            }
            if (jsScreen.has("screenRadioH")) {
                screen.screenRadioH = jsScreen.getDouble("screenRadioH");
            }
            if (jsScreen.has("screenRadioW")) {
                screen.screenRadioW = jsScreen.getDouble("screenRadioW");
            }
            if (jsScreen.has("videoRadio")) {
                screen.videoRadio = jsScreen.getDouble("videoRadio");
            }
            if (jsScreen.has("code")) {
                screen.code = jsScreen.getInt("code");
            }
            if (jsScreen.has("productId")) {
                screen.productId = jsScreen.getInt("productId");
            }
            if (jsScreen.has("channelId")) {
                // Keys and fields are paired by this code, not by name: "channelId" fills
                // frameCount and "ver" fills videoUrl.
                screen.frameCount = jsScreen.getInt("channelId");
            }
            if (jsScreen.has("ver")) {
                screen.videoUrl = jsScreen.getString("ver");
            }
            if (jsScreen.has("ads")) {
                // getJSONArray throws if "ads" holds something other than an array, which aborts
                // the whole parse.
                JSONArray jsItems = jsScreen.getJSONArray("ads");
                // If "ads" is absent or empty, screen.items becomes an empty list.
                if (jsItems != null && jsItems.length() > 0) {
                    for (int i = 0; i < jsItems.length(); i++) {
                        JSONObject jsItem = jsItems.getJSONObject(i);
                        AdInfo item = new AdInfo();
                        if (jsItem.has("orientation")) {
                            item.orientation = jsItem.getInt("orientation");
                        }
                        if (jsItem.has("storeId")) {
                            item.storeId = jsItem.getString("storeId");
                        }
                        if (jsItem.has("adId")) {
                            item.adId = jsItem.getInt("adId");
                        }
                        if (jsItem.has("name")) {
                            item.resourceName = jsItem.getString("name");
                        }
                        if (jsItem.has("resourceUrl")) {
                            item.resourceUrl = jsItem.getString("resourceUrl");
                        }
                        if (jsItem.has("resourceSize")) {
                            item.resourceSize = jsItem.getString("resourceSize");
                        }
                        if (jsItem.has("packageName")) {
                            item.packageName = jsItem.getString("packageName");
                        }
                        if (jsItem.has("platform")) {
                            item.platform = jsItem.getString("platform");
                        }
                        if (jsItem.has("redirectUrl")) {
                            item.clickUrl = jsItem.getString("redirectUrl");
                        }
                        if (jsItem.has("impressionLogUrl")) {
                            // Only a JSON array is accepted; a single string or other value is
                            // skipped, and an empty array leaves impressionUrls at its default
                            // rather than setting an empty list.
                            if (jsItem.get("impressionLogUrl") instanceof JSONArray) {
                                JSONArray jsImpressionUrls = jsItem.getJSONArray("impressionLogUrl");
                                if (jsImpressionUrls != null && jsImpressionUrls.length() > 0) {
                                    List<String> urls = new ArrayList<String>();
                                    for (int j = 0; j < jsImpressionUrls.length(); j++) {
                                        urls.add(jsImpressionUrls.getString(j));
                                    }
                                    item.impressionUrls = urls;
                                }
                            }
                        }
                        if (jsItem.has("clickLogUrl")) {
                            // Same rule as impressionLogUrl: non-array values are skipped and an
                            // empty array leaves clickTrackUrls unset.
                            if (jsItem.get("clickLogUrl") instanceof JSONArray) {
                                JSONArray jsClickUrls = jsItem.getJSONArray("clickLogUrl");
                                if (jsClickUrls != null && jsClickUrls.length() > 0) {
                                    List<String> urls = new ArrayList<String>();
                                    for (int j = 0; j < jsClickUrls.length(); j++) {
                                        urls.add(jsClickUrls.getString(j));
                                    }
                                    item.clickTrackUrls = urls;
                                }
                            }
                        }
                        // The timing keys map to differently named fields: minTimes to
                        // initialSeconds, maxTimes to totalSeconds, rewardTimes to
                        // closeDelaySeconds and ttl to expireSeconds. getInt throws on a value it
                        // cannot read as a number, which ends the whole parse.
                        if (jsItem.has("minTimes")) {
                            item.initialSeconds = jsItem.getInt("minTimes");
                        }
                        if (jsItem.has("maxTimes")) {
                            item.totalSeconds = jsItem.getInt("maxTimes");
                        }
                        if (jsItem.has("rewardTimes")) {
                            item.closeDelaySeconds = jsItem.getInt("rewardTimes");
                        }
                        if (jsItem.has("ttl")) {
                            item.expireSeconds = jsItem.getInt("ttl");
                        }
                        // A "banner" that is not an object makes getJSONObject throw. Its
                        // touchable areas go into banner.sections, while scenes put theirs into
                        // groups.
                        if (jsItem.has("banner")) {
                            PlayableScene banner = new PlayableScene();
                            JSONObject jsBanner = jsItem.getJSONObject("banner");
                            if (jsBanner.has("images")) {
                                banner.assets = parseImages(jsBanner.getJSONArray("images"));
                            }
                            if (jsBanner.has("touchableArea")) {
                                banner.sections = parseTouchableAreas(jsBanner.getJSONArray("touchableArea"));
                            }
                            item.scene = banner;
                        }
                        if (jsItem.has("backgroundMusic")) {
                            // getJSONObject throws for a non-object value, so bgm is built only
                            // from an object; its loop is read as an int, not a boolean.
                            JSONObject jsBgm = jsItem.getJSONObject("backgroundMusic");
                            if (jsBgm != null) {
                                BackgroundMusic bgm = new BackgroundMusic();
                                if (jsBgm.has("loop")) {
                                    bgm.loop = jsBgm.getInt("loop");
                                }
                                if (jsBgm.has("source")) {
                                    bgm.url = jsBgm.getString("source");
                                }
                                if (jsBgm.has("sourceId")) {
                                    bgm.sourceId = jsBgm.getInt("sourceId");
                                }
                                item.music = bgm;
                            }
                        }
                        if (jsItem.has("scenes")) {
                            item.stages = parseScenes(jsItem.getJSONArray("scenes"));
                        }
                        // Each array entry yields exactly one AdInfo, even when none of its keys
                        // is present.
                        items.add(item);
                    }
                }
            }
            screen.items = items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return screen;
    }

    /**
     * Builds one Stage per array element in array order, and an empty array gives an empty list.
     * Keys are paired with fields by this code: identity to index, nextScene to duration, loop to
     * skippable, video to targetUrl, audio to label, isBgmPlaying to closable and isBannerShowing
     * to autoClose.
     */
    private static List<Stage> parseScenes(JSONArray jsScenes) throws JSONException {
        List<Stage> scenes = new ArrayList<Stage>();
        if (jsScenes != null && jsScenes.length() > 0) {
            for (int i = 0; i < jsScenes.length(); i++) {
                JSONObject jsScene = jsScenes.getJSONObject(i);
                Stage scene = new Stage();
                if (jsScene.has("identity")) {
                    scene.index = jsScene.getInt("identity");
                }
                if (jsScene.has("nextScene")) {
                    scene.duration = jsScene.getInt("nextScene");
                }
                if (jsScene.has("loop")) {
                    // getBoolean also accepts the strings "true" and "false" in any case, but
                    // throws for other values such as 1.
                    scene.skippable = jsScene.getBoolean("loop");
                }
                if (jsScene.has("video")) {
                    scene.targetUrl = jsScene.getString("video");
                }
                if (jsScene.has("audio")) {
                    scene.label = jsScene.getString("audio");
                }
                if (jsScene.has("isBgmPlaying")) {
                    scene.closable = jsScene.getBoolean("isBgmPlaying");
                }
                if (jsScene.has("isBannerShowing")) {
                    scene.autoClose = jsScene.getBoolean("isBannerShowing");
                }
                if (jsScene.has("touchableArea")) {
                    scene.groups = parseTouchableAreas(jsScene.getJSONArray("touchableArea"));
                }
                if (jsScene.has("images")) {
                    scene.assets = parseImages(jsScene.getJSONArray("images"));
                }
                scenes.add(scene);
            }
        }
        return scenes;
    }

    /**
     * Returns one Asset per element in order, and an empty array gives an empty list; a non-object
     * element throws and ends the parse.
     */
    private static List<Asset> parseImages(JSONArray jsImages) throws JSONException {
        List<Asset> assets = new ArrayList<Asset>();
        if (jsImages != null && jsImages.length() > 0) {
            for (int i = 0; i < jsImages.length(); i++) {
                Asset asset = new Asset();
                JSONObject jsImage = jsImages.getJSONObject(i);
                if (jsImage.has("identity")) {
                    asset.type = jsImage.getInt("identity");
                }
                if (jsImage.has("w")) {
                    asset.width = jsImage.getDouble("w");
                }
                if (jsImage.has("h")) {
                    asset.height = jsImage.getDouble("h");
                }
                if (jsImage.has("y")) {
                    asset.y = jsImage.getDouble("y");
                }
                if (jsImage.has("x")) {
                    asset.x = jsImage.getDouble("x");
                }
                if (jsImage.has("name")) {
                    asset.url = jsImage.getString("name");
                }
                // When both "name" and "image" are present, "image" wins because it is assigned
                // last; for example, {"name":"a.png","image":"b.png"} gives url "b.png".
                if (jsImage.has("image")) {
                    asset.url = jsImage.getString("image");
                }
                // scaleType is stored in order, just as identity above is stored in type.
                if (jsImage.has("scaleType")) {
                    asset.order = jsImage.getInt("scaleType");
                }
                assets.add(asset);
            }
        }
        return assets;
    }

    /**
     * Reads touchable areas into Group objects with position and size as doubles. For example,
     * {"x":0.1,"y":0.2,"w":0.5,"h":0.3} gives a group at 0.1,0.2 sized 0.5 by 0.3. Missing keys
     * keep the model defaults.
     */
    private static List<Group> parseTouchableAreas(JSONArray jsGroups) throws JSONException {
        List<Group> groups = new ArrayList<Group>();
        if (jsGroups != null && jsGroups.length() > 0) {
            for (int i = 0; i < jsGroups.length(); i++) {
                Group group = new Group();
                JSONObject jsGroup = jsGroups.getJSONObject(i);
                if (jsGroup.has("identity")) {
                    group.index = jsGroup.getInt("identity");
                }
                if (jsGroup.has("w")) {
                    group.width = jsGroup.getDouble("w");
                }
                if (jsGroup.has("h")) {
                    group.height = jsGroup.getDouble("h");
                }
                if (jsGroup.has("y")) {
                    group.y = jsGroup.getDouble("y");
                }
                if (jsGroup.has("x")) {
                    group.x = jsGroup.getDouble("x");
                }
                // hotspots is set only when "gestures" is present: present but empty gives an
                // empty list, and absent leaves the default.
                if (jsGroup.has("gestures")) {
                    List<Gesture> hotspots = new ArrayList<Gesture>();
                    JSONArray jsHotspots = jsGroup.getJSONArray("gestures");
                    if (jsHotspots != null && jsHotspots.length() > 0) {
                        for (int j = 0; j < jsHotspots.length(); j++) {
                            JSONObject jsHotspot = jsHotspots.getJSONObject(j);
                            Gesture hotspot = new Gesture();
                            // Each gesture's nextScene becomes its action and its type becomes its
                            // direction.
                            if (jsHotspot.has("nextScene")) {
                                hotspot.action = jsHotspot.getInt("nextScene");
                            }
                            if (jsHotspot.has("type")) {
                                hotspot.direction = jsHotspot.getInt("type");
                            }
                            hotspots.add(hotspot);
                        }
                    }
                    group.hotspots = hotspots;
                }
                groups.add(group);
            }
        }
        return groups;
    }
}
