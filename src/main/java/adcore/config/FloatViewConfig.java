/*
 * Holds one float view's image address and, when the JSON has a page object, the page it opens.
 * Without a page object, page is null.
 */
package adcore.config;

import org.json.JSONObject;

/**
 * 浮窗广告位的配置：浮窗图片和点击后打开的页面
 */
public class FloatViewConfig {

    public final String imageUrl;
    public final WebPageConfig page;

    public FloatViewConfig(JSONObject json) {
        this.imageUrl = json.optString("image");
        JSONObject page = json.optJSONObject("page");
        this.page = page == null ? null : new WebPageConfig(page);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public WebPageConfig getPage() {
        return page;
    }
}
