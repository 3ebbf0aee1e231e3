package org.ta.easy.instances;

/**
 * Order parcels the ordinal and writes null as CASH, so the order of these constants must match on
 * both sides.
 */
public enum PaymentType {
    CASH,//Наличный
    PAY_CARD,//Банковская карта
    CASHLESS//Безнал
}
