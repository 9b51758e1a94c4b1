/*
 * Static helpers that turn compact digit timestamps (yyyyMMddHHmmss) into shifted dates, day
 * labels, relative or absolute display text, and millisecond differences. Each date method slices
 * fixed positions (0-4 year, 4-6 month, 6-8 day, then hour, minute, second) and subtracts one from
 * the month because GregorianCalendar months are 0-based. Display words come from string resources
 * in the passed Context. The class holds no state, so its methods are independent and can be
 * called in any order.
 */
package com.evladex.officetalk.util;

import android.content.Context;

import com.evladex.officetalk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ConvertUtil
{

    /**
     * Returns the parsed value, or 0 when str is null or parsing throws (for example "12a" or "
     * 7"), so a real "0" and bad input give the same result.
     */
    public static int parseInt(String str)
    {
        if (str != null)
        {
            try
            {
                return Integer.parseInt(str);
            }
            catch (Exception e)
            {
            }
        }

        return 0;
    }

    /**
     * Moves the date in the first eight characters back seven days and returns it at midnight as a
     * 14-digit string. Input that is null, empty or shorter than 14 returns null, even though only
     * eight characters are read. Example: day 03, when the previous month has 31 days, becomes day
     * 27 of that month, with time "000000".
     */
    public static String getAlarmToString(String strAlarmDate)
    {
        String result = null;
        if (strAlarmDate != null && !strAlarmDate.equals("") && strAlarmDate.length() >= 14)
        {
            // Non-digits here throw NumberFormatException to the caller; the check above only
            // guards length.
            int alarmDateYear = Integer.valueOf(strAlarmDate.substring(0, 4));
            int alarmDateMonth = Integer.valueOf(strAlarmDate.substring(4, 6)) - 1;
            int alarmDateDay = Integer.valueOf(strAlarmDate.substring(6, 8));

            GregorianCalendar calAlarmDate = new GregorianCalendar(alarmDateYear, alarmDateMonth, alarmDateDay, 0, 0, 0);
            // add() on DATE carries across month and year ends, which subtracting from the day
            // number alone would not.
            calAlarmDate.add(Calendar.DATE, -7);
            int year = calAlarmDate.get(Calendar.YEAR);
            int month = calAlarmDate.get(Calendar.MONTH);
            int day = calAlarmDate.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // The Date constructor takes year minus 1900 and a 0-based month, so the calendar
            // fields go in unchanged, and hours, minutes and seconds are zero.
            Date date = new Date(year - 1900, month, day);
            result = df.format(date);
        }
        return result;
    }

    /**
     * Compares only the first eight characters of each string. The same day gives the today label,
     * and a write date one day before current gives the yesterday label. Anything else, older or
     * even later than current, gives year, month and day with their labels. Null, empty or
     * under-eight-character input returns null.
     */
    public static String AlarmTime(Context context, String strWriteDate, String strCurrentDate)
    {
        String strMsgTime = null;
        if (strWriteDate != null && strCurrentDate != null && !strWriteDate.equals("") && !strCurrentDate.equals("") && strWriteDate.length() >= 8 && strCurrentDate.length() >= 8)
        {
            int writeDateYear = Integer.valueOf(strWriteDate.substring(0, 4));
            int writeDateMonth = Integer.valueOf(strWriteDate.substring(4, 6)) - 1;
            int writeDateDay = Integer.valueOf(strWriteDate.substring(6, 8));

            int currentDateYear = Integer.valueOf(strCurrentDate.substring(0, 4));
            int currentDateMonth = Integer.valueOf(strCurrentDate.substring(4, 6)) - 1;
            int currentDateDay = Integer.valueOf(strCurrentDate.substring(6, 8));

            GregorianCalendar calWriteDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, 0, 0, 0);
            GregorianCalendar calCurrentDate = new GregorianCalendar(currentDateYear, currentDateMonth, currentDateDay, 0, 0, 0);
            // The clone is moved one day forward so that a match with the current date means the
            // write date was the day before; for example, a write on a month's last day matches a
            // current date on the 1st of the next month.
            GregorianCalendar calYesterDayDate = (GregorianCalendar) calWriteDate.clone();
            calYesterDayDate.add(Calendar.DATE, 1);

            long longWriteDate = calWriteDate.getTimeInMillis();
            long longWriteOverDate = calYesterDayDate.getTimeInMillis();
            long longCurrentDate = calCurrentDate.getTimeInMillis();
            if (longWriteDate == longCurrentDate)
            {
                strMsgTime = context.getString(R.string.label_today_alim);
            }
            else if (longWriteOverDate == longCurrentDate)
            {
                strMsgTime = context.getString(R.string.label_yesterday_alim);
            }
            else
            {
                StringBuilder strDate = new StringBuilder();
                strDate.append(writeDateYear);
                strDate.append(context.getString(R.string.label_year) + " ");
                strDate.append(writeDateMonth + 1);
                strDate.append(context.getString(R.string.label_month) + " ");
                strDate.append(writeDateDay);
                strDate.append(context.getString(R.string.label_day));
                strMsgTime = strDate.toString();
            }
        }
        return strMsgTime;
    }

    /**
     * Builds a relative time text. Both strings need at least 14 digits, and there is no null or
     * length check: short input throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public static String convertSocialTime(Context context, String strWriteDate, String strCurrentDate)
    {
        int writeDateYear = Integer.valueOf(strWriteDate.substring(0, 4));
        int writeDateMonth = Integer.valueOf(strWriteDate.substring(4, 6)) - 1;
        int writeDateDay = Integer.valueOf(strWriteDate.substring(6, 8));
        int writeDateHour = Integer.valueOf(strWriteDate.substring(8, 10));
        int writeDateMin = Integer.valueOf(strWriteDate.substring(10, 12));
        int writeDateSec = Integer.valueOf(strWriteDate.substring(12, 14));

        int currentDateYear = Integer.valueOf(strCurrentDate.substring(0, 4));
        int currentDateMonth = Integer.valueOf(strCurrentDate.substring(4, 6)) - 1;
        int currentDateDay = Integer.valueOf(strCurrentDate.substring(6, 8));
        int currentDateHour = Integer.valueOf(strCurrentDate.substring(8, 10));
        int currentDateMin = Integer.valueOf(strCurrentDate.substring(10, 12));
        int currentDateSec = Integer.valueOf(strCurrentDate.substring(12, 14));

        String strMsgTime = null;
        GregorianCalendar calWriteDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, writeDateHour, writeDateMin, writeDateSec);
        GregorianCalendar calCurrentDate = new GregorianCalendar(currentDateYear, currentDateMonth, currentDateDay, currentDateHour, currentDateMin, currentDateSec);

        GregorianCalendar tempMinuteDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, writeDateHour, writeDateMin, writeDateSec);
        tempMinuteDate.add(Calendar.MINUTE, 1);
        GregorianCalendar tempHourDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, writeDateHour, writeDateMin, writeDateSec);
        tempHourDate.add(Calendar.HOUR_OF_DAY, 1);
        GregorianCalendar tempDayDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, writeDateHour, writeDateMin, writeDateSec);
        tempDayDate.add(Calendar.DATE, 1);
        GregorianCalendar tempWeekDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, writeDateHour, writeDateMin, writeDateSec);
        tempWeekDate.add(Calendar.DATE, 7);

        int type = 0;


        // The smallest window is checked first, so the first match wins. Under a minute gives type
        // 1, and a current time earlier than the write time also lands here. Under an hour gives
        // type 2 and under a day type 3; anything else stays 0 and falls to the default branch.
        if (calCurrentDate.compareTo(tempMinuteDate) < 0)   type = 1;
        else if (calCurrentDate.compareTo(tempHourDate) < 0)    type = 2;
        else if (calCurrentDate.compareTo(tempDayDate) < 0) type = 3;


        // Subtracting each write field lets add() borrow from the next larger field, so for gaps
        // under a day HOUR_OF_DAY and MINUTE hold the elapsed hours and minutes. Example: write
        // 10:05:40, current 10:47:10. Minutes give 47-5=42, then seconds 10-40 borrow one, leaving
        // MINUTE 41 for 41 min 30 s.
        calCurrentDate.add(Calendar.YEAR, -calWriteDate.get(Calendar.YEAR));
        calCurrentDate.add(Calendar.MONTH, -calWriteDate.get(Calendar.MONTH));
        calCurrentDate.add(Calendar.DAY_OF_MONTH, -calWriteDate.get(Calendar.DAY_OF_MONTH));
        calCurrentDate.add(Calendar.HOUR_OF_DAY, -calWriteDate.get(Calendar.HOUR_OF_DAY));
        calCurrentDate.add(Calendar.MINUTE, -calWriteDate.get(Calendar.MINUTE));
        calCurrentDate.add(Calendar.SECOND, -calWriteDate.get(Calendar.SECOND));
        String week = null;
        switch (type)
        {
            case 1:
                strMsgTime = context.getString(R.string.label_just_sec);
                break;
            case 2:
                strMsgTime = String.valueOf(calCurrentDate.get(Calendar.MINUTE));
                strMsgTime += context.getString(R.string.label_just_min);
                break;
            case 3:
                strMsgTime = String.valueOf(calCurrentDate.get(Calendar.HOUR_OF_DAY));
                strMsgTime += context.getString(R.string.label_just_hour);
                break;
            default:
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the labels below.
                switch (calWriteDate.get(Calendar.DAY_OF_WEEK))
                {
                    case 1:
                        week = context.getString(R.string.label_sun);
                        break;
                    case 2:
                        week = context.getString(R.string.label_mon);
                        break;
                    case 3:
                        week = context.getString(R.string.label_tues);
                        break;
                    case 4:
                        week = context.getString(R.string.label_wed);
                        break;
                    case 5:
                        week = context.getString(R.string.label_thur);
                        break;
                    case 6:
                        week = context.getString(R.string.label_fri);
                        break;
                    case 7:
                        week = context.getString(R.string.label_sat);
                        break;
                }

                String hour;
                if (calWriteDate.get(Calendar.HOUR_OF_DAY) < 10)
                    hour = "0" + calWriteDate.get(Calendar.HOUR_OF_DAY);
                else
                    hour = "" + calWriteDate.get(Calendar.HOUR_OF_DAY);
                String minute;
                if (calWriteDate.get(Calendar.MINUTE) < 10)
                    minute = "0" + calWriteDate.get(Calendar.MINUTE);
                else
                    minute = "" + calWriteDate.get(Calendar.MINUTE);
                // Left to right, the month index and 1 are added as integers before any string
                // joins, so the month shows 1-based, giving text like "3.5(week) 09:07" with month
                // and day unpadded.
                strMsgTime = calWriteDate.get(Calendar.MONTH) + 1 + "." + calWriteDate.get(Calendar.DATE) + "(" + week + ") " + hour + ":" + minute;
                break;
        }

        return strMsgTime;
    }

    /**
     * Formats a 14-digit timestamp as yyyy.M.d(week) HH:mm, with the same unchecked input rules as
     * convertSocialTime.
     */
    public static String convertNormalTime(Context context, String strWriteDate)
    {
        int writeDateYear = Integer.valueOf(strWriteDate.substring(0, 4));
        int writeDateMonth = Integer.valueOf(strWriteDate.substring(4, 6)) - 1;
        int writeDateDay = Integer.valueOf(strWriteDate.substring(6, 8));
        int writeDateHour = Integer.valueOf(strWriteDate.substring(8, 10));
        int writeDateMin = Integer.valueOf(strWriteDate.substring(10, 12));
        int writeDateSec = Integer.valueOf(strWriteDate.substring(12, 14));

        GregorianCalendar calWriteDate = new GregorianCalendar(writeDateYear, writeDateMonth, writeDateDay, writeDateHour, writeDateMin, writeDateSec);

        String week = null;
        switch (calWriteDate.get(Calendar.DAY_OF_WEEK))
        {
            case 1:
                week = context.getString(R.string.label_sun);
                break;
            case 2:
                week = context.getString(R.string.label_mon);
                break;
            case 3:
                week = context.getString(R.string.label_tues);
                break;
            case 4:
                week = context.getString(R.string.label_wed);
                break;
            case 5:
                week = context.getString(R.string.label_thur);
                break;
            case 6:
                week = context.getString(R.string.label_fri);
                break;
            case 7:
                week = context.getString(R.string.label_sat);
                break;
        }

        String hour;
        if (calWriteDate.get(Calendar.HOUR_OF_DAY) < 10)
            hour = "0" + calWriteDate.get(Calendar.HOUR_OF_DAY);
        else
            hour = "" + calWriteDate.get(Calendar.HOUR_OF_DAY);
        String minute;
        if (calWriteDate.get(Calendar.MINUTE) < 10)
            minute = "0" + calWriteDate.get(Calendar.MINUTE);
        else
            minute = "" + calWriteDate.get(Calendar.MINUTE);

        // The parentheses are needed because the expression is already a String after the year, so
        // without them index 2 would print as "21".
        return calWriteDate.get(Calendar.YEAR) + "." + (calWriteDate.get(Calendar.MONTH) + 1) + "." + calWriteDate.get(Calendar.DATE) + "(" + week + ") " + hour + ":" + minute;
    }

    /**
     * Returns the current instant as yyyyMMddHHmmss in the formatter's default zone, the device's.
     * The calendar round trip reads back the same instant, so it leaves the value unchanged.
     * Callers must handle ParseException because of the signature.
     */
    public static String getKoreaTimeToUtc() throws ParseException
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentDate = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
        currentDate = cal.getTime();
        String strCurrentDate = df.format(currentDate);

        return strCurrentDate;
    }

    /**
     * Returns now minus target in milliseconds, so a target one minute old gives 60000. The target
     * is parsed in the same default zone that getKoreaTimeToUtc formats in. Null, empty or
     * under-12-character input returns 0, and so does a logged parse failure, which can't be told
     * from an exact match.
     */
    public static long getCurrentToTimeDiff(String target)
    {
        long result = 0;
        if (target != null && !target.equals("") && target.length() >= 12)
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date currentDate = new Date();
            GregorianCalendar cal = new GregorianCalendar();
            try
            {
                cal.setTime(currentDate);
                currentDate = cal.getTime();
                Date targetDate = df.parse(target);
                long curTick = currentDate.getTime();
                long targetTick = targetDate.getTime();
                result = curTick - targetTick;
            }
            catch (Exception ex)
            {
                LogWrite.e("ConvertUtil", "getCurrentToTimeDiff Exception=" + ex.getMessage());
                return result;
            }
        }

        return result;
    }

}
