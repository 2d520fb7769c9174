/*
 * Holds one OCRConfig per language under ocr; the list is null until set.
 */
package com.fenrorex.universal.entity.ocr;

import java.util.List;

/**
 * Root of mono_ocr_config.json.
 */
public class OCRBean {
    private List<OCRConfig> ocr;

    public List<OCRConfig> getOcr() {
        return ocr;
    }

    public void setOcr(List<OCRConfig> ocr) {
        this.ocr = ocr;
    }
}
