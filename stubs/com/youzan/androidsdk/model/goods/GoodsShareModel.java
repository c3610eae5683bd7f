/* Stand-in for the YouZan shop SDK's share data, filled from the page's share request. */
package com.youzan.androidsdk.model.goods;

public class GoodsShareModel {
    private final String link;
    private final String title;
    private final String desc;

    public GoodsShareModel(String link, String title, String desc) {
        this.link = link;
        this.title = title;
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
