package com.evladex.officetalk.util;

import java.util.Calendar;

public class TimeUtil
{
    /**
     * The hour of the day on the device clock, 0 to 23.
     */
    public static int getCurrentHour()
    {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
