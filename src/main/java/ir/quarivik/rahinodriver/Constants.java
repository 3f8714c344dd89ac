/*
 * Defines the integer trip status codes, a table of display labels indexed by those codes, the two
 * sweep direction keys and a refresh action name. The class is abstract and has only static
 * members, so it is used only through static access.
 */
package ir.quarivik.rahinodriver;

public abstract class Constants {

    /**
     * The status codes run from 0 to 10 with no gaps, so each code is also the index of its label
     * in TRIP_STATUS.
     */
    public static final int TRIP_STATUS_ENTRY = 0;
    public static final int TRIP_STATUS_TRAVELLING = 1;
    public static final int TRIP_STATUS_TRAVEL_DONE = 2;
    public static final int TRIP_STATUS_TRAVEL_CANCEL_CUSTOMER = 3;
    public static final int TRIP_STATUS_TRAVEL_CANCEL_DRIVER = 4;
    public static final int TRIP_STATUS_NO_DRIVER = 5;
    public static final int TRIP_STATUS_PAYMENT_AWAITING = 6;
    public static final int TRIP_STATUS_START_AWAITING = 7;
    public static final int TRIP_STATUS_MOVE_DRIVER = 8;
    public static final int TRIP_STATUS_RETURN_AWAITING = 9;
    public static final int TRIP_STATUS_RETURN_START = 10;

    /**
     * Holds 11 labels in code order, so TRIP_STATUS[TRIP_STATUS_NO_DRIVER] reads element 5. A code
     * outside 0 to 10 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] TRIP_STATUS = new String[]{"در حال جستجوی سفیر", "راننده به مبدا رسیده است", "انجام شده", "لغو توسط مشتری",
            "لغو توسط راننده", "راننده ای یافت نشد", "در انتظار پیش پرداخت", "در انتظار شروع سفر", "راننده به سمت مسافران حرکت کرده است",
            "در انتظار شروع برگشت", "راننده به سمت مسافران حرکت کرده است (مسیر برگشت"};
    public static final String SWEEP_FORWARD = "forward";
    public static final String SWEEP_RETURN = "return";

    public final static String ACTION_REFRESH = "refresh";

}
