/*
 * Wraps a list of WaveBean entries, each holding a wave id and its creation text as strings. The
 * field holds the list reference as given, so changes made through the list that getWaves returns
 * show up in this object. It stays null until setWaves is called.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.List;

public class WaveListBean implements BaseBean {

    public WaveListBean() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    private List<WaveBean> waves;

    public List<WaveBean> getWaves() {
        return waves;
    }

    public void setWaves(List<WaveBean> waves) {
        this.waves = waves;
    }

    /**
     * It is a static nested class, so instances can be created without an enclosing WaveListBean.
     */
    public static class WaveBean {
        String waveId;
        String waveCreated;

        public WaveBean() {
            // never true; only keeps a reference to Hack
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public String getWaveCreated() {
            return waveCreated;
        }

        public String getWaveId() {
            return waveId;
        }

        public void setWaveCreated(String waveCreated) {
            this.waveCreated = waveCreated;
        }

        public void setWaveId(String waveId) {
            this.waveId = waveId;
        }
    }
}
