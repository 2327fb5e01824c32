package com.evernote.sharing.wechatminiprogram;

import androidx.annotation.Keep;

/**
 * The service's answer to the pre-share request of a note (/third/share/note/v1/preShare), read with Gson: the
 * WeChat mini-program card to send (WeChatMiniProgramShare). content.status 1 means ready, 6 still being made.
 */
@Keep
public class WeChatMiniProgramPreShareBean {

    public Content content;

    @Keep
    public static class Content {
        public int status;
        /** Shown to the user when the card can't be made (Chinese locales; enMessage otherwise). */
        public String message;
        public String enMessage;
        /** The card's picture; empty for the default one. */
        public String sharePic;
        public String title;
        public String description;
        public String webPageUrl;
        public int miniProgramType;
        public String miniAppId;
        public String sharePath;
    }
}
