/*
 * Wraps one NewCircleMessageEntity, set in the constructor and read back through getEntity; the
 * class has no setter.
 */
package com.fenrorex.asmack.holder;

import com.fenrorex.asmack.entity.NewCircleMessageEntity;

public class CircleMessageHolder {

    private NewCircleMessageEntity entity;

    public CircleMessageHolder(NewCircleMessageEntity entity) {
        this.entity = entity;
    }

    public NewCircleMessageEntity getEntity() {
        return entity;
    }
}
