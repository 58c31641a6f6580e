/*
 * Formats a count of seconds as hours:minutes:seconds, each part padded to at least two digits,
 * with hours not wrapped at 24.
 */
package com.melderia.doctoronline.course_download;

public class TimeUtil {

    /**
     * 转换成时:分:秒
     *
     * @param t 秒数
     * @return 时:分:秒 格式的字符串
     */
    public static String seconds2HH_mm_ss(long t) {
        long h = 0;
        long m = 0;
        long s = 0;
        // Seconds left over after whole hours. For example, 3725 gives temp 125, so h=1, m=2, s=5
        // and "01:02:05"; 125 takes the else branch and gives "00:02:05".
        long temp = t % 3600;
        if (t >= 3600) {
            h = t / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    m = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            m = t / 60;
            if (t % 60 != 0) {
                s = t % 60;
            }
        }
        String dh = h < 10 ? "0" + h : h + "";
        String dm = m < 10 ? "0" + m : m + "";
        String ds = s < 10 ? "0" + s : s + "";
        return dh + ":" + dm + ":" + ds;
    }

}
