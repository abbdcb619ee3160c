// Small replacement for cn.wth.trafic's TraficUtil, using android.net.TrafficStats. Android only
// gives per-uid totals over all networks without extra permissions, so the "mobile" figure is the
// app's total received + sent bytes since boot (0 where the device does not count them).
package cn.wth.trafic.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.wth.trafic.bean.TraficResultBean;

public class TraficUtil {

    public static Map<String, TraficResultBean> getTraficInfo(Context context, List<String> packageNames) {
        Map<String, TraficResultBean> result = new HashMap<String, TraficResultBean>();
        for (String packageName : packageNames) {
            try {
                int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
                long received = Math.max(0, TrafficStats.getUidRxBytes(uid));
                long sent = Math.max(0, TrafficStats.getUidTxBytes(uid));
                result.put(packageName, new TraficResultBean(received + sent));
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // not installed: no entry
            }
        }
        return result;
    }
}
