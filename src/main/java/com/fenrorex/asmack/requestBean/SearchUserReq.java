package com.fenrorex.asmack.requestBean;

import java.util.List;

/**
 * Request body of a user search: type of search and the ids or words.
 */
public class SearchUserReq {

    private String type;
    private List<String> monoids;

    public SearchUserReq() {
    }

    public SearchUserReq(String type, List<String> monoids) {
        this.type = type;
        this.monoids = monoids;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getMonoids() {
        return monoids;
    }

    public void setMonoids(List<String> monoids) {
        this.monoids = monoids;
    }
}
