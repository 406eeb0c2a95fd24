/*
 * Converts between seconds-based Unix timestamps, "yyyy-MM-dd HH:mm:ss" strings, Date and
 * Calendar, and formats Calendar values as Chinese chat and contact labels. Every conversion is a
 * static method that multiplies or divides by 1000 to move between seconds and the milliseconds
 * used by Date and Timestamp. The labels depend on calCompareToCal, which compares a date with the
 * current clock, so the same input can give a different label at a later time.
 */
package com.lorbero.weblib.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private  static String TAG ="TimeUtil";
    private static TimeUtil instance;

    /**
     * Creates the instance on first call; all methods are static, so the instance holds no state.
     */
    public static TimeUtil getInstance() {
        if (instance == null) {
            instance = new TimeUtil();
        }
        return instance;
    }

    //获取10位timestamp
    public static long getCurTimestamp10(){
        Calendar Cal = Calendar.getInstance();
        //换算成UNIX 时间戳（10位）
        long tempTs = Cal.getTimeInMillis()/1000L;
        return tempTs;
    }
    //字符串转10位时间戳
    public static long stringToTimestamp10(String time){
        long times = 0;
        try {
            // Timestamp.valueOf accepts only the JDBC form "yyyy-[m]m-[d]d hh:mm:ss[.f...]", read
            // in the default time zone, and throws IllegalArgumentException otherwise.
            Timestamp ts = Timestamp.valueOf(time);
            // The int cast keeps only 32 bits, so seconds outside the int range wrap before being
            // widened back to long.
            times = (int)(ts.getTime()/1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result of 0 means either a parse failure or a string that names exactly the epoch
        // second.
        if (times == 0){
            Log.e(TAG,"StringToTimestamp Failed.");
        }

        return times;
    }

    //将10位时间戳转为字符串时间戳
    public static String timestampToString10(long ts){
        Timestamp tempTs = new Timestamp(ts*1000);
        String tsStr = "";
        // Formats in the device's default time zone, so the same timestamp gives different strings
        // on devices in different zones.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            tsStr = df.format(tempTs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    //将10位时间戳转为日期格式
    public static Date timestampToDate10(long time) {
        Timestamp ts = new Timestamp(time*1000);
        Date date = new Date();
        try {
            // Timestamp extends Date, so the result is the Timestamp itself, with its nanosecond
            // field.
            date = ts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    //将日期格式转为10位时间戳
    public static Integer dateToTimestamp10(Date time) {
        Integer timestamp = 0;
        // A null Date throws NullPointerException here.
        Timestamp ts = new Timestamp(time.getTime());
        timestamp = (int)(ts.getTime()/1000);
        return timestamp;
    }

    /**
     * 比较系统当前时间与Calendar日期
     * @param cal 要比较的日期
     * @return 0:同一天，1:同一周，2:同一月，3:同一年，-1:不同年
     */
    public static int calCompareToCal(Calendar cal) {
        Calendar cur_cal = Calendar.getInstance();
        // Each level is checked only when the one above matched, so a day in the same calendar
        // week but the previous month returns 2, not 1. Future days in the current week also
        // return 1.
        if (cal.get(Calendar.YEAR) == cur_cal.get(Calendar.YEAR)) {
            if (cal.get(Calendar.MONTH) == cur_cal.get(Calendar.MONTH)) {
                if (cal.get(Calendar.WEEK_OF_MONTH) == cur_cal.get(Calendar.WEEK_OF_MONTH)) {
                    if (cal.get(Calendar.DAY_OF_MONTH) == cur_cal.get(Calendar.DAY_OF_MONTH)) {
                        return 0;
                    }else {
                        return 1;
                    }
                }else {
                    return 2;
                }
            }else {
                return 3;
            }
        }else {
            return -1;
        }
    }

    /**
     * 获取日期for中文的星期
     */
    public static String dayOfWeekToString(int dOW) {
        // Keys are Calendar.DAY_OF_WEEK values, 1 for SUNDAY through 7 for SATURDAY.
        switch (dOW) {
            case 1:
                return "周日";
            case 2:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                return "无效日期";
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getContactTime(Calendar mDate){

        // calCompareToCal is called again in each branch, reading the clock each time. Hours up to
        // 12 use the morning label, so 12:30 is morning and 13:05 prints as afternoon 01:05.
        if (calCompareToCal(mDate) == 0){
            if (mDate.get(Calendar.HOUR_OF_DAY) <=12){
                return String.format("早上%1$tI:%2$tM",mDate,mDate.getTime());

            }else {
                return String.format("下午%1$tI:%2$tM",mDate,mDate.getTime());
            }
        }else if (calCompareToCal(mDate) == 1){
            return dayOfWeekToString(mDate.get(Calendar.DAY_OF_WEEK));

        }else if (calCompareToCal(mDate) == -1){
            return mDate.get(Calendar.YEAR) + "/" + String.format("%1$tm/%2$td",mDate.getTime(),mDate.getTime());

        }else {
            return String.format("%1$tm月%2$td日",mDate.getTime(),mDate.getTime());
        }

    }

    @SuppressLint("DefaultLocale")
    public static String getChatTime(Calendar mDate){
        String time_str;
        // The time text is built for every case; only the date prefix depends on how far the date
        // is from now.
        if (mDate.get(Calendar.HOUR_OF_DAY) <=12){
            time_str = String.format("早上%1$tI:%2$tM",mDate,mDate.getTime());
        }else {
            time_str = String.format("下午%1$tI:%2$tM",mDate,mDate.getTime());
        }
        if (calCompareToCal(mDate) == 0){
            return time_str;
        }else if (calCompareToCal(mDate) == -1){
            return mDate.get(Calendar.YEAR) + "-" + String.format("%1$tm-%2$td",mDate.getTime(),mDate.getTime()) + " " + time_str;

        }else {
            return String.format("%1$tm-%2$td",mDate.getTime(),mDate.getTime()) + " " + time_str;
        }
    }

}
