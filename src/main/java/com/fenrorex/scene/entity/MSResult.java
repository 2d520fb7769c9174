/*
 * Holds a parsed tag-analysis response. fastjson fills it in MicrosoftOCRScene.parseResult, which
 * reads only the tag list and ignores the request id and metadata.
 */
package com.fenrorex.scene.entity;

import java.util.List;
import java.util.UUID;

public class MSResult {
    private UUID      requestId;//请求id
    private MSMetadata metadata;//metadata 数据
    private List<MSTag>  tags;//内容标签结果数据

    public UUID getRequestId() {
        return requestId;
    }

    public void setRequestId(UUID requestId) {
        this.requestId = requestId;
    }

    public MSMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(MSMetadata metadata) {
        this.metadata = metadata;
    }

    public List<MSTag> getTags() {
        return tags;
    }

    public void setTags(List<MSTag> tags) {
        this.tags = tags;
    }
}
