package com.fenrorex.universal.entity.scene;

/**
 * A scene (photo tagging) provider of mono_scene_config.json.
 */
public class SceneConfig {
    private int provider;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }
}
