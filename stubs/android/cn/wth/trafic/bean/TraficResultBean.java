// Small replacement for cn.wth.trafic's TraficResultBean: the traffic counted for one app.
package cn.wth.trafic.bean;

public class TraficResultBean {

    private final float mobileNet;

    public TraficResultBean(float mobileNet) {
        this.mobileNet = mobileNet;
    }

    /** Bytes received plus sent by the app since boot. */
    public float getMobileNet() {
        return mobileNet;
    }
}
