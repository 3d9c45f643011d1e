/*
 * Holds one recommended app's fields as plain strings with getters and setters; mark1 defaults to
 * "0", so an app counts as not installed until it is set otherwise.
 */
package com.zenbefen.android.widget.umeng.recmd.bean;

/**
 * 推荐应用。mark1：是否已安装（"1"/"0"）；mark2：包名。
 */
public class AppsBean {

    private String id;
    private String desc;
    private String icon;
    private String icon_2;
    private String name;
    private String schemes;
    private String url;
    /**
     * Starts as "0", so getMark1 returns null only after an explicit setMark1(null).
     */
    private String mark1 = "0";
    private String mark2;

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon_2(String icon_2) {
        this.icon_2 = icon_2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchemes(String schemes) {
        this.schemes = schemes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returned as the text "1" or "0", not as a boolean, so callers compare strings.
     */
    public String getMark1() {
        return mark1;
    }

    public void setMark1(String mark1) {
        this.mark1 = mark1;
    }

    public String getMark2() {
        return mark2;
    }

    public void setMark2(String mark2) {
        this.mark2 = mark2;
    }
}
