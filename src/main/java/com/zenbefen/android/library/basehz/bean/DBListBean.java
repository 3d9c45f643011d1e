/*
 * Plain row for one cached response, matching DBDetailBean field for field; it has no logic, and
 * url is the value lookups match on.
 */
package com.zenbefen.android.library.basehz.bean;

/**
 * 接口返回数据的缓存，按 url 存取。
 */
public class DBListBean {

    /**
     * int key, 0 until set; the other fields are null until set.
     */
    private int id;
    private String url;
    private String data;
    /**
     * The time is held as text, so comparing ages means parsing it first.
     */
    private String save_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
