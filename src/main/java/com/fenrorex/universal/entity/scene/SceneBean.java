/*
 * Holds the list of SceneConfig entries in its config field, which stays null until it is set.
 */
package com.fenrorex.universal.entity.scene;

import java.util.List;

/**
 * Root of mono_scene_config.json.
 */
public class SceneBean {
    private List<SceneConfig> config;

    public List<SceneConfig> getConfig() {
        return config;
    }

    public void setConfig(List<SceneConfig> config) {
        this.config = config;
    }
}
