/*
 * Holds a page's url and title from its JSON object; an absent key reads as an empty string. Being
 * Serializable, it can be placed in an Intent or Bundle extra.
 */
package adcore.config;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 网页广告位的配置：页面地址和标题
 */
public class WebPageConfig implements Serializable {

    public final String url;
    public final String title;

    public WebPageConfig(JSONObject json) {
        this.url = json.optString("url");
        this.title = json.optString("title");
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
