package com.lanmerel.femv2.model.other;

import java.util.List;

/**
 * Gson model of the splash-ads response: a status code and the list of ads. Field names match the
 * JSON keys, so they must not be renamed. The data list is also written to img.txt with Gson and
 * read back as a list of DataBean, so DataBean has to stay a static nested class.
 */
public class AdvertisementBean {

    private int code;
    private List<DataBean> data;

    /**
     * 200 means the request succeeded and data holds the ads.
     */
    public int getCode() {
        return code;
    }

    /**
     * Null when the response has no "data" key.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * One ad: the image to show, the page it opens, how many seconds it stays on screen and the
     * language it was requested for.
     */
    public static class DataBean {

        private String image_url;
        private String link;
        private int duration;
        private String language;

        public String getImage_url() {
            return image_url;
        }

        public String getLink() {
            return link;
        }

        /**
         * Display time in seconds; 0 when the key is missing.
         */
        public int getDuration() {
            return duration;
        }

        public String getLanguage() {
            return language;
        }
    }
}
