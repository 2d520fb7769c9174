/*
 * Holds the three lists of one response, a banner list and two group lists, each with a plain
 * getter and setter and no checks, so any of them may be null until set.
 */
package com.fenrorex.educate.children.main.bean;

import java.util.List;

public class MonoBean {
    private List<BannerBean> randomList;
    private List<GroupBean> groupOneList;
    private List<GroupBean> groupTwoList;

    public List<BannerBean> getRandomList() {
        return randomList;
    }

    public void setRandomList(List<BannerBean> randomList) {
        this.randomList = randomList;
    }

    public List<GroupBean> getGroupOneList() {
        return groupOneList;
    }

    public void setGroupOneList(List<GroupBean> groupOneList) {
        this.groupOneList = groupOneList;
    }

    public List<GroupBean> getGroupTwoList() {
        return groupTwoList;
    }

    public void setGroupTwoList(List<GroupBean> groupTwoList) {
        this.groupTwoList = groupTwoList;
    }
}
