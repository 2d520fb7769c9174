// Stand-in for Nuance SpeechKit 2.x (not served by any registry): ResultDeliveryType.
package com.ixnotec.speechkit;

public class ResultDeliveryType {
    public static final ResultDeliveryType FINAL = new ResultDeliveryType();
    public static final ResultDeliveryType PROGRESSIVE = new ResultDeliveryType();

    private ResultDeliveryType() {
    }
}
