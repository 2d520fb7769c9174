package com.fenrorex.educate.children.main.bean;

/**
 * One group shown on the home page: its name, picture and group (room) number.
 */
public class GroupBean {

    private String name;
    private String url;
    private String groupNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }
}
