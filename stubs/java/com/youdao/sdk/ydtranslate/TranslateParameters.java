/*
 * Stand-in for the Youdao translation SDK (com.youdao.sdk.ydtranslate.TranslateParameters): the
 * source and target language of a Translator, built with Builder. Unset languages are AUTO.
 */
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

public class TranslateParameters {
    private final Language from;
    private final Language to;

    private TranslateParameters(Builder builder) {
        this.from = builder.from;
        this.to = builder.to;
    }

    public Language getFrom() {
        return from;
    }

    public Language getTo() {
        return to;
    }

    public static class Builder {
        private Language from = Language.AUTO;
        private Language to = Language.AUTO;

        public Builder from(Language from) {
            this.from = from == null ? Language.AUTO : from;
            return this;
        }

        public Builder to(Language to) {
            this.to = to == null ? Language.AUTO : to;
            return this;
        }

        public TranslateParameters build() {
            return new TranslateParameters(this);
        }
    }
}
