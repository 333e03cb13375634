/*
 * Success and error pairs for each purchase step, printed by name through the enum's toString.
 */
package com.bellefen.store.common.event;

/**
 * The purchase steps the store logs.
 */
public enum StoreLogEvent {
    D_GET_PAY_INFO_SUCCESS,
    D_GET_PAY_INFO_ERROR,
    D_THIRD_PARTY_PAY_SUCCESS,
    D_THIRD_PARTY_PAY_ERROR,
    D_NOTIFY_SUCCESS,
    D_NOTIFY_ERROR,
    D_PURCHASE_SUCCESS,
    D_PURCHASE_ERROR
}
