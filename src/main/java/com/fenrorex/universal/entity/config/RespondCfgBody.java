package com.fenrorex.universal.entity.config;

import java.util.List;

/**
 * Reply with the config files that changed.
 */
public class RespondCfgBody {
    private List<RespondCfgItem> result;

    public List<RespondCfgItem> getResult() {
        return result;
    }

    public void setResult(List<RespondCfgItem> result) {
        this.result = result;
    }
}
