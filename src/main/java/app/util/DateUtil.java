package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public abstract class DateUtil {

    public static String getToday() {
        return formatNow("yyyy-MM-dd");
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 从今天到指定日期的天数，过去的日期为负数
     */
    public static int daysFromToday(String date, String pattern) {
        try {
            Calendar target = Calendar.getInstance();
            target.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return (int) Math.round((target.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + date, e);
        }
    }
}
