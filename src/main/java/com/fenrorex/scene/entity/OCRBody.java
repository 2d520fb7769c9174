/*
 * Carries one image-analysis request into an IOCRScene. The path is either an http address or a
 * local file, and the language state sets the request language in MicrosoftOCRScene. The session
 * number is passed back with each onError call, so callers can match errors to requests.
 */
package com.fenrorex.scene.entity;

import com.fenrorex.scene.language.LanguageState;
import com.fenrorex.universal.entity.scene.SceneConfig;

import java.util.List;

public class OCRBody {
    private String               path;//图片路径
    private LanguageState        languageState;//语言类型
    private List<SceneConfig> configs;
    /**
     * Plain int, so it is 0 if never set.
     */
    private int session;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public LanguageState getLanguageState() {
        return languageState;
    }

    public void setLanguageState(LanguageState languageState) {
        this.languageState = languageState;
    }

    public List<SceneConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<SceneConfig> configs) {
        this.configs = configs;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
