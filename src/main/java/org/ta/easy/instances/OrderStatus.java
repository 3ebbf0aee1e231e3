/*
 * Defines the states an order can be in and maps numeric status codes onto them. The code taken by
 * getByID is not the constant's ordinal: ORDER_CANCELED has ordinal 7 but code 11. Order writes
 * the ordinal to a Parcel, not this code.
 */
package org.ta.easy.instances;

public enum OrderStatus {
    CAR_SEARCH,
    CAR_ASSIGNED_NOT_CONFIRMED,
    CAR_CONFIRMED,
    CAR_ON_PLACE,
    CAR_ON_PLACE_CLIENT_NOTIFY,
    PASSENGER_IN_CAR,
    ORDER_COMPLETE,
    ORDER_CANCELED,
    ORDER_UNPAID,
    ORDER_PAY_FAILED,
    STRIPE_PAY_WAIT,
    UNKNOWN;

    /**
     * Codes 7, 8 and 10, and any other value including negatives, fall through to UNKNOWN.
     */
    public static OrderStatus getByID(int id) {
        switch (id) {
            case 0:
                return CAR_SEARCH;
            case 1:
                return CAR_ASSIGNED_NOT_CONFIRMED;
            case 2:
                return CAR_CONFIRMED;
            case 3:
                return CAR_ON_PLACE;
            case 4:
                return CAR_ON_PLACE_CLIENT_NOTIFY;
            case 5:
                return PASSENGER_IN_CAR;
            case 6:
                return ORDER_COMPLETE;
            case 9:
                return STRIPE_PAY_WAIT;
            case 11:
                return ORDER_CANCELED;
            case 12:
                return ORDER_UNPAID;
            case 13:
                return ORDER_PAY_FAILED;
        }
        return UNKNOWN;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    public boolean isComplete() {
        return this == ORDER_COMPLETE;
    }

    public boolean isCanceled() {
        return this == ORDER_CANCELED;
    }

    /**
     * ORDER_PAY_FAILED counts as unpaid too, so isUnpaid is true whenever isPaymentFailed is.
     */
    public boolean isUnpaid() {
        return this == ORDER_UNPAID || this == ORDER_PAY_FAILED;
    }

    public boolean isPaymentFailed() {
        return this == ORDER_PAY_FAILED;
    }

    /**
     * True from confirmation until the passenger is in the car; CAR_SEARCH,
     * CAR_ASSIGNED_NOT_CONFIRMED and every finished or unknown state give false.
     */
    public boolean isCarConfirmed() {
        return this == CAR_CONFIRMED || this == CAR_ON_PLACE || this == CAR_ON_PLACE_CLIENT_NOTIFY || this == PASSENGER_IN_CAR;
    }


    @Override
    public String toString() {
        return name();
    }

}
