/*
 * Carries one imageUrl string behind a getter and setter; the value is stored as given, with no
 * check that it is a URL.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of an image message.
 */
public class ImageMessageBean implements Serializable {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
