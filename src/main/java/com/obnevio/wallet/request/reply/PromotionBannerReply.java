package com.obnevio.wallet.request.reply;

/**
 * Reply with the promotion banner: code is "SUCCESS" when one is present.
 */
public class PromotionBannerReply {
    public String code;
    public Banner banner;

    public static class Banner {
        public String bannerContent;
        public String bannerLink;
    }
}
