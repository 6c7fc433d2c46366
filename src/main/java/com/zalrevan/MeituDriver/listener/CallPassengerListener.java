/*
 * Single-method callback that hands a phone string to its implementer.
 */
package com.zalrevan.MeituDriver.listener;

/**
 * 呼叫乘客
 *
 */
public interface CallPassengerListener {
    void call(String phone);
}
