package com.fenrorex.asmack.event;

/**
 * Posted on the RxBus; carries nothing.
 */
public class RefreshEvent {
}
