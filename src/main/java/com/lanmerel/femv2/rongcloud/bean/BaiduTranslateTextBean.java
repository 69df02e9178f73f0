package com.lanmerel.femv2.rongcloud.bean;

import java.util.List;

/**
 * Reply of the web text translation API: one trans_result entry per translated sentence, dst
 * being the translation. transResultConcat is local: the sentences joined by the caller.
 */
public class BaiduTranslateTextBean {
    private List<TransResultBean> trans_result;
    private transient String transResultConcat;

    public List<TransResultBean> getTrans_result() {
        return trans_result;
    }

    public String getTransResultConcat() {
        return transResultConcat;
    }

    public void setTransResultConcat(String transResultConcat) {
        this.transResultConcat = transResultConcat;
    }

    public static class TransResultBean {
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
