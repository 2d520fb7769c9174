package com.fenrorex.educate.children.main.bean;

/**
 * One banner of the home page: the address of its picture.
 */
public class BannerBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
