/*
 * Creates ad-platform adapters by reflection from a fixed name-to-class map and caches each one,
 * so a platform name yields the same adapter on every later call. Names missing from the map, or
 * classes that fail to load or instantiate, give null.
 */
package adcore.core;

import adcore.constant.ProviderNames;
import adcore.log.Logger;
import adcore.provider.AdProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 按平台名创建平台适配器，每个平台只创建一次；App中没有该平台的适配器时返回null
 */
public final class ProviderFactory {

    public static final Map<String, String> CLASS_NAMES = new HashMap<>();
    public static final Map<String, AdProvider> providers = new HashMap<>();

    static {
        CLASS_NAMES.put(ProviderNames.GDT, "adcore.provider.gdt.GdtProvider");
    }

    private ProviderFactory() {
    }

    public static synchronized AdProvider getProvider(String name) {
        AdProvider provider = providers.get(name);
        String className = CLASS_NAMES.get(name);
        // A failed load is not cached, so a later call for the same name tries reflection again.
        if (provider == null && className != null) {
            try {
                provider = (AdProvider) Class.forName(className).newInstance();
                providers.put(name, provider);
            } catch (Exception | LinkageError e) {
                Logger.debug("ProviderFactory", "no provider " + name + ": " + e);
            }
        }
        return provider;
    }
}
