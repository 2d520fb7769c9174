/*
 * Generic, serializable callback that receives one event value through onEvent.
 */
package com.fenrorex.asmack.listener;

import java.io.Serializable;

public interface EventCallback<T> extends Serializable {
    void onEvent(T event);
}
