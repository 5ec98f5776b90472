/*
 * A META filter item that also carries a time range string and an initial active flag; the
 * constants give three day-part ranges written as start##-##end.
 */
package com.norbera.common.DataSources;

public class TimeFilterItem extends FilterItem {
    final public static String TIME_MORNING = "00:00:00##-##11:59:59";
    final public static String TIME_AFTERNOON = "12:00:00##-##16:59:59";
    final public static String TIME_EVENING = "17:00:00##-##23:59:59";

    final public String mTimeValue;

    public TimeFilterItem(String name, String value, int id, String timeValue, boolean active) {
        super(name, value, id, Type.META);
        mTimeValue = timeValue;
        mActive = active;
    }
}
