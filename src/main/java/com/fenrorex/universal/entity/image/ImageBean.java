/*
 * Holds the Image entries under config; the list is null until set, and the class holds nothing
 * else.
 */
package com.fenrorex.universal.entity.image;

import java.util.List;

/**
 * Root of mono_image_config.json.
 */
public class ImageBean {
    private List<Image> config;

    public List<Image> getConfig() {
        return config;
    }

    public void setConfig(List<Image> config) {
        this.config = config;
    }
}
