package com.lanmerel.femv2.rongcloud.bean;

/**
 * Reply to a verification code request: code "SUCCESS" when the code was sent, message the text
 * to show, data the sequence id the code carries and, when the server asks for one, a Base64
 * captcha picture.
 */
public class CaptchaV3ResultBean {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Never null, so callers can read the data fields of a reply without data.
     */
    public DataBean getData() {
        if (data == null) {
            data = new DataBean();
        }
        return data;
    }

    public static class DataBean {
        private String sequence;
        private String captchaImg;

        public String getSequence() {
            return sequence;
        }

        public String getCaptchaImg() {
            return captchaImg;
        }
    }
}
