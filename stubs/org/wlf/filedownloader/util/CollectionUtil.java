// Stand-in for org.wlf:FileDownloader's util.CollectionUtil (the library is not served here).
package org.wlf.filedownloader.util;

import java.util.List;

public class CollectionUtil {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
