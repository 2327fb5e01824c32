/*
 * Holds the display and pricing data for one paywall screen, built through the nested Builder and
 * passed between Android components as a Parcelable. build copies each builder field into a fresh
 * instance created by the private constructor. After that only price, spec size and file size can
 * change. The parcel writes the channel as its offer code and restores it through
 * PayWallChannel.getByValue, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.obnevio.paywall.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import androidx.annotation.Keep;

import java.text.NumberFormat;

@Keep
public final class PayWallInfo implements Parcelable {

    private PayWallChannel channel;
    /**
     * Appended verbatim after the channel's offer code by getChannelOfferCode; null means no
     * suffix.
     */
    private String channelSuffix;
    private float price;
    private String imgUrl;
    private String thumbUrl;
    private String title;
    private String desc;
    private String btnTitle;
    private String btnDesc;
    private String specSize;
    private String fileSize;
    private String extra;
    private float imageRation;
    private String protocol;
    /**
     * Set only through the builder and not part of the parcel format, so an instance read back
     * from a parcel has this and priceSpannable as null.
     */
    private SpannableString protocolSpannable;
    private SpannableString priceSpannable;
    private String detail;
    private boolean showDetail = true;

    public String getBtnDesc() {
        return btnDesc;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public PayWallChannel getChannel() {
        return channel;
    }

    //渠道号，附加可选后缀
    public String getChannelOfferCode() {
        // With no channel the result is an empty string whatever the suffix. Example: PEANUT_FONT
        // with suffix "_x" yields "peanuts_font_x", and with a null suffix just "peanuts_font".
        if (channel == null) {
            return "";
        }
        if (channelSuffix == null) {
            return channel.offerCode;
        } else {
            return channel.offerCode + channelSuffix;
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public String getFileSize() {
        return fileSize;
    }

    public float getImageRation() {
        return imageRation;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPrice() {
        // Formats with the default-locale NumberFormat, so separators follow the device locale;
        // for example 1234.5f gives "1,234.5" in an English locale, and digits beyond three
        // fraction places are rounded.
        return NumberFormat.getInstance().format(price);
    }

    public SpannableString getPriceSpannable() {
        return priceSpannable;
    }

    public String getProtocol() {
        return protocol;
    }

    public SpannableString getProtocolSpannable() {
        return protocolSpannable;
    }

    public String getSpecSize() {
        return specSize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setSpecSize(String specSize) {
        this.specSize = specSize;
    }

    public boolean useEverCoin() {
        // Any nonzero price, negative included, counts as using the coin; only exactly 0 does not.
        return price != 0;
    }

    /**
     * Private so that instances come only from the Builder or from the Parcel constructor.
     */
    private PayWallInfo() {
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Precondition: channel must be set, because its offer code is read here without a null
        // check.
        dest.writeString(channel.offerCode);
        dest.writeFloat(price);
        dest.writeString(imgUrl);
        dest.writeString(thumbUrl);
        dest.writeString(title);
        dest.writeString(btnTitle);
        dest.writeString(btnDesc);
        dest.writeString(desc);
        dest.writeString(specSize);
        dest.writeString(fileSize);
        dest.writeString(protocol);
        dest.writeString(extra);
        dest.writeFloat(imageRation);
        dest.writeString(detail);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (showDetail ? 1 : 0));
    }

    protected PayWallInfo(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them; reordering either side
        // shifts every later value.
        channel = PayWallChannel.getByValue(in.readString());
        price = in.readFloat();
        imgUrl = in.readString();
        thumbUrl = in.readString();
        title = in.readString();
        btnTitle = in.readString();
        btnDesc = in.readString();
        desc = in.readString();
        specSize = in.readString();
        fileSize = in.readString();
        protocol = in.readString();
        extra = in.readString();
        imageRation = in.readFloat();
        detail = in.readString();
        // Any byte other than 1 reads as false.
        showDetail = in.readByte() == 1;
    }

    /**
     * Required by the Parcelable contract so Android can recreate single instances and arrays of
     * this type.
     */
    public static final Creator<PayWallInfo> CREATOR = new Creator<PayWallInfo>() {
        @Override
        public PayWallInfo createFromParcel(Parcel in) {
            return new PayWallInfo(in);
        }

        @Override
        public PayWallInfo[] newArray(int size) {
            return new PayWallInfo[size];
        }
    };

    //付费墙渠道号
    public enum PayWallChannel {
        /**
         * This constant and PEANUT_MOULD share one offer code, so getByValue maps that code back
         * to this constant, the first in declaration order; a PEANUT_MOULD instance therefore
         * comes out of a parcel as UPGRADE_ACCOUNT_TEMPLATE.
         */
        UPGRADE_ACCOUNT_TEMPLATE("peanuts_templates"),
        PEANUT_MOULD("peanuts_templates"),
        PEANUT_FONT("peanuts_font"),
        PEANUT_LONG_PICTURE("peanuts_sharenote_background"),
        PEANUT_BACKGROUND("peanuts_EverHub_homepage_background"),
        PEANUT_MATERIAL_LIBRARY("peanuts_libary_pic");

        /**
         * Scans values() in declaration order. A null or unknown code matches nothing, because
         * equals with a non-matching or null argument is false, and falls back to
         * PEANUT_BACKGROUND instead of returning null.
         */
        public static PayWallChannel getByValue(String value) {
            for (PayWallChannel e : PayWallChannel.values()) {
                if (e.offerCode.equals(value)) {
                    return e;
                }
            }
            return PEANUT_BACKGROUND;
        }

        private final String offerCode;


        PayWallChannel(String offerCode) {
            this.offerCode = offerCode;
        }

        public String getOfferCode() {
            return offerCode;
        }
    }

    @Keep
    public static class Builder {
        private PayWallChannel channel;
        private String channelSuffix;
        private float price;
        private String imgUrl;
        private String thumbUrl;
        private String title;
        private String desc;
        private String specSize;
        private String fileSize;
        private String extra;
        private float imageRation;
        private String protocol;
        private SpannableString protocolSpannable;
        private SpannableString priceSpannable;
        private String detail;
        private String btnTitle;
        private String btnDesc;
        private boolean showDetail = true;

        /**
         * Each call creates a new PayWallInfo, so one builder can produce several independent
         * instances. The spannable references are assigned, so those objects are shared between
         * builder and instance.
         */
        public PayWallInfo build() {
            PayWallInfo instance = new PayWallInfo();
            instance.channel = channel;
            instance.channelSuffix = channelSuffix;
            instance.price = price;
            instance.imgUrl = imgUrl;
            instance.thumbUrl = thumbUrl;
            instance.title = title;
            instance.btnTitle = btnTitle;
            instance.btnDesc = btnDesc;
            instance.desc = desc;
            instance.specSize = specSize;
            instance.fileSize = fileSize;
            instance.extra = extra;
            instance.imageRation = imageRation;
            instance.protocol = protocol;
            instance.protocolSpannable = protocolSpannable;
            instance.priceSpannable = priceSpannable;
            instance.detail = detail;
            instance.showDetail = showDetail;
            return instance;
        }

        public Builder btnDesc(String btnDesc) {
            this.btnDesc = btnDesc;
            return this;
        }

        public Builder btnTitle(String btnTitle) {
            this.btnTitle = btnTitle;
            return this;
        }

        public Builder channel(PayWallChannel channel) {
            this.channel = channel;
            return this;
        }

        public Builder channelSuffix(String channelSuffix) {
            this.channelSuffix = channelSuffix;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder fileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder imageRation(float imageRation) {
            this.imageRation = imageRation;
            return this;
        }

        public Builder imgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public Builder price(float price) {
            this.price = price;
            return this;
        }

        public Builder priceSpannable(SpannableString priceSpannable) {
            this.priceSpannable = priceSpannable;
            return this;
        }

        public Builder protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder protocolSpannable(SpannableString protocolSpannable) {
            this.protocolSpannable = protocolSpannable;
            return this;
        }

        public Builder showDetail(boolean showDetail) {
            this.showDetail = showDetail;
            return this;
        }

        public Builder specSize(String specSize) {
            this.specSize = specSize;
            return this;
        }

        public Builder thumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }
}
