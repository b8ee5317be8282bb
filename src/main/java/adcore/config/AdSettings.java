/*
 * Parses the App settings JSON once, in the constructor, into final fields. These are a timeout,
 * maps of provider configs, slots, float views and web pages keyed by their JSON keys, and two
 * string lists. Each map entry is built by its config class from its own JSON object. Slots hold
 * their sources in array order, which ConfigManager later filters and rotates through. Missing
 * sections give empty maps, while missing lists stay null.
 */
package adcore.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端下发的App配置：广告平台、广告位及其广告源、浮窗、网页和弹窗页面
 */
public class AdSettings {

    /**
     * Defaults to 5000 when the key is absent.
     */
    public final long timeout;
    /**
     * Entries are kept in the order keys() yields them from the JSON object.
     */
    public final Map<String, ProviderConfig> providerConfigs = new LinkedHashMap<>();
    public final Map<String, SlotInfo> slots = new LinkedHashMap<>();
    public final Map<String, FloatViewConfig> floatViews = new LinkedHashMap<>();
    public final Map<String, WebPageConfig> webPages = new LinkedHashMap<>();
    public final List<String> dialogPages;
    public final List<String> dialogActivityNames;

    public AdSettings(JSONObject json) {
        timeout = json.optLong("timeout", 5000);
        // A missing or non-object section gives null, and keys(null) is empty, so the loop is
        // skipped. A key whose value isn't an object passes null to the config constructor, which
        // throws NullPointerException; ConfigManager catches this as an unreadable config.
        JSONObject providers = json.optJSONObject("providers");
        for (String key : keys(providers)) {
            providerConfigs.put(key, new ProviderConfig(providers.optJSONObject(key)));
        }
        JSONObject slotsJson = json.optJSONObject("slots");
        for (String key : keys(slotsJson)) {
            slots.put(key, new SlotInfo(slotsJson.optJSONObject(key)));
        }
        JSONObject floatJson = json.optJSONObject("floatViews");
        for (String key : keys(floatJson)) {
            floatViews.put(key, new FloatViewConfig(floatJson.optJSONObject(key)));
        }
        JSONObject webJson = json.optJSONObject("webPages");
        for (String key : keys(webJson)) {
            webPages.put(key, new WebPageConfig(webJson.optJSONObject(key)));
        }
        // Unlike the maps, these lists stay null when the key is absent, so callers can tell
        // absent from empty.
        dialogPages = strings(json.optJSONArray("dialogPages"));
        dialogActivityNames = strings(json.optJSONArray("dialogActivityNames"));
    }

    public long getTimeout() {
        return timeout;
    }

    public Map<String, ProviderConfig> getProviderConfigs() {
        return providerConfigs;
    }

    public SlotInfo getSlotInfo(String sid) {
        return slots.get(sid);
    }

    public Map<String, FloatViewConfig> getFloatViews() {
        return floatViews;
    }

    public Map<String, WebPageConfig> getWebPages() {
        return webPages;
    }

    public List<String> getDialogPages() {
        return dialogPages;
    }

    public List<String> getDialogActivityNames() {
        return dialogActivityNames;
    }

    /**
     * Collects the key names in iteration order. A null object gives an empty list, not null.
     */
    public static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        return keys;
    }

    //配置中没有的列表为null
    public static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optString turns non-string items into text and missing ones into an empty string, so
            // [1, "a"] becomes ["1", "a"].
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * 广告平台的初始化参数
     */
    public static class ProviderConfig {

        public final String appId;

        public ProviderConfig(JSONObject json) {
            // An absent appId reads as an empty string.
            this.appId = json.optString("appId");
        }

        public String getAppId() {
            return appId;
        }
    }

    /**
     * 广告位：类型和按顺序排列的广告源
     */
    public static class SlotInfo {

        public final String type;
        public final List<AdSource> sources = new ArrayList<>();

        public SlotInfo(JSONObject json) {
            this.type = json.optString("type");
            JSONArray array = json.optJSONArray("sources");
            // Sources stay in array order, and a missing array leaves the list empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                sources.add(new AdSource(array.optJSONObject(i)));
            }
        }

        public String getType() {
            return type;
        }

        public List<AdSource> getSources() {
            return sources;
        }
    }

    /**
     * 广告源：平台、平台的广告位id、价格，以及是否参与竞价
     */
    public static class AdSource {

        public final String providerName;
        public final String placementId;
        public final int ecpm;
        public final boolean bidding;

        public AdSource(JSONObject json) {
            this.providerName = json.optString("provider");
            this.placementId = json.optString("placementId");
            // Absent values read as ecpm 0 and bidding false, so a source without the flag counts
            // as a normal, rotating source.
            this.ecpm = json.optInt("ecpm");
            this.bidding = json.optBoolean("bidding");
        }

        public String getProviderName() {
            return providerName;
        }

        public String getPlacementId() {
            return placementId;
        }

        public int getEcpm() {
            return ecpm;
        }

        public boolean isBidding() {
            return bidding;
        }
    }
}
