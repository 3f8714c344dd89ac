package ir.quarivik.rahinodriver.utility;

/**
 * Date-picker callback; date is "Y/M/D" in the Persian calendar, month from 1, not zero-padded.
 */
public interface GetDate {
    void onDateSet(String date);
}
