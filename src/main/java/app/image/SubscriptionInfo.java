/*
 * Holds one subscription record as a Thrift struct of nineteen numbered fields and moves it to and
 * from a Thrift protocol. Each primitive field has a presence flag in a shared boolean array,
 * while each object field counts as present when it is non-null. equals, the isSet methods,
 * validate and write all read presence from these two sources. read consumes fields until the stop
 * marker, stores each value whose type code matches, skips the rest, and then calls validate.
 * write calls validate first, emits the fields validate requires, adds each optional field only
 * when present, and ends with a stop byte.
 */
package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Fields are written in ascending id order from 1 to 19, but read accepts them in any order. The
 * class is Serializable and has no transient fields, so Java serialization carries the flag array
 * along with the values.
 */
public class SubscriptionInfo implements TBase<SubscriptionInfo>, java.io.Serializable
{
    /**
     * Each descriptor pairs a field name with its Thrift type code and numeric id. write passes
     * them to writeFieldBegin, while read matches incoming fields by id and type code only, never
     * by name.
     */
    private static final TField AUTOINCENTIVE_FIELD_DESC;
    private static final TField CURRENTLYSUBSCRIBED_FIELD_DESC;
    private static final TField CURRENTSKU_FIELD_DESC;
    private static final TField CURRENTTIME_FIELD_DESC;
    private static final TField HASETFREETRIAL_FIELD_DESC;
    private static final TField HASITUNESDISCOUNT_FIELD_DESC;
    private static final TField HASITUNESFREETRIAL_FIELD_DESC;
    private static final TField INCENTIVENAME_FIELD_DESC;
    private static final TField ISFREETRIAL_FIELD_DESC;
    private static final TField ITUNESRECEIPTREQUESTED_FIELD_DESC;
    private static final TField NOTICEEXPIRATIONDATE_FIELD_DESC;
    private static final TField NOTICETYPE_FIELD_DESC;
    private static final TField PREMIUMSTATUS_FIELD_DESC;
    private static final TField SERVICELEVELSELIGIBLEFORPURCHASE_FIELD_DESC;
    private static final TField SUBSCRIPTIONCANCELLATIONPENDING_FIELD_DESC;
    private static final TField SUBSCRIPTIONEXPIRATIONDATE_FIELD_DESC;
    private static final TField SUBSCRIPTIONPENDING_FIELD_DESC;
    private static final TField SUBSCRIPTIONRECURRING_FIELD_DESC;
    private static final TField VALIDUNTIL_FIELD_DESC;
    /**
     * Presence flags for the fourteen primitive fields, in field-id order with the object fields
     * skipped: slot 0 is currentTime (id 1), slot 6 is validUntil (id 9) and slot 13 is
     * noticeExpirationDate (id 19). A primitive's default value cannot signal absence, so this
     * array does. Its length of 14 must match both constructors.
     */
    private boolean[] __isset_vector;
    private boolean autoIncentive;
    private boolean currentlySubscribed;
    /**
     * currentSku, incentiveName, premiumStatus, noticeType and the service level set have no flag
     * slot; for these, null means unset.
     */
    private String currentSku;
    private long currentTime;
    private boolean hasETFreeTrial;
    private boolean hasItunesDiscount;
    private boolean hasItunesFreeTrial;
    private String incentiveName;
    private boolean isFreeTrial;
    private boolean itunesReceiptRequested;
    private long noticeExpirationDate;
    private NoticeType noticeType;
    private String premiumStatus;
    /**
     * This field holds a reference. The setter and getter share the caller's set, while read
     * replaces it with a new HashSet.
     */
    private Set<ServiceLevel> serviceLevelsEligibleForPurchase;
    private boolean subscriptionCancellationPending;
    private long subscriptionExpirationDate;
    private boolean subscriptionPending;
    private boolean subscriptionRecurring;
    private long validUntil;
    
    static {
        // The type codes follow Thrift's numbering: 2 is bool, 8 is i32, 10 is i64, 11 is string
        // and 14 is set. Field 18 uses code 8 because noticeType travels as its numeric value.
        CURRENTTIME_FIELD_DESC = new TField("currentTime", (byte)10, (short)1);
        CURRENTLYSUBSCRIBED_FIELD_DESC = new TField("currentlySubscribed", (byte)2, (short)2);
        SUBSCRIPTIONRECURRING_FIELD_DESC = new TField("subscriptionRecurring", (byte)2, (short)3);
        SUBSCRIPTIONEXPIRATIONDATE_FIELD_DESC = new TField("subscriptionExpirationDate", (byte)10, (short)4);
        SUBSCRIPTIONPENDING_FIELD_DESC = new TField("subscriptionPending", (byte)2, (short)5);
        SUBSCRIPTIONCANCELLATIONPENDING_FIELD_DESC = new TField("subscriptionCancellationPending", (byte)2, (short)6);
        SERVICELEVELSELIGIBLEFORPURCHASE_FIELD_DESC = new TField("serviceLevelsEligibleForPurchase", (byte)14, (short)7);
        CURRENTSKU_FIELD_DESC = new TField("currentSku", (byte)11, (short)8);
        VALIDUNTIL_FIELD_DESC = new TField("validUntil", (byte)10, (short)9);
        ITUNESRECEIPTREQUESTED_FIELD_DESC = new TField("itunesReceiptRequested", (byte)2, (short)10);
        AUTOINCENTIVE_FIELD_DESC = new TField("autoIncentive", (byte)2, (short)11);
        INCENTIVENAME_FIELD_DESC = new TField("incentiveName", (byte)11, (short)12);
        PREMIUMSTATUS_FIELD_DESC = new TField("premiumStatus", (byte)11, (short)13);
        ISFREETRIAL_FIELD_DESC = new TField("isFreeTrial", (byte)2, (short)14);
        HASITUNESDISCOUNT_FIELD_DESC = new TField("hasItunesDiscount", (byte)2, (short)15);
        HASITUNESFREETRIAL_FIELD_DESC = new TField("hasItunesFreeTrial", (byte)2, (short)16);
        HASETFREETRIAL_FIELD_DESC = new TField("hasETFreeTrial", (byte)2, (short)17);
        NOTICETYPE_FIELD_DESC = new TField("noticeType", (byte)8, (short)18);
        NOTICEEXPIRATIONDATE_FIELD_DESC = new TField("noticeExpirationDate", (byte)10, (short)19);
    }
    
    public SubscriptionInfo() {
        // Every flag starts false, so an instance built this way fails validate until currentTime,
        // currentlySubscribed, subscriptionRecurring, subscriptionPending,
        // subscriptionCancellationPending and the service level set have all been given.
        this.__isset_vector = new boolean[14];
    }
    
    /**
     * The set is created on first use, which also makes isSetServiceLevelsEligibleForPurchase
     * return true.
     */
    public void addToServiceLevelsEligibleForPurchase(final ServiceLevel serviceLevel) {
        if (this.serviceLevelsEligibleForPurchase == null) {
            this.serviceLevelsEligibleForPurchase = new HashSet<ServiceLevel>();
        }
        // Adding a level that is already present leaves the set unchanged, because HashSet ignores
        // duplicates.
        this.serviceLevelsEligibleForPurchase.add(serviceLevel);
    }
    
    @Override
    public boolean equals(final Object other) {
        // The type test comes first, so null and objects of other classes return false before the
        // identity shortcut is reached.
        if (!(other instanceof SubscriptionInfo)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        final SubscriptionInfo subscriptionInfo = (SubscriptionInfo)other;
        // The five required primitives are compared by value alone, without their flags. Two
        // instances whose currentTime flags differ but whose values match therefore pass this
        // check.
        if (this.currentTime != subscriptionInfo.currentTime) {
            return false;
        }
        if (this.currentlySubscribed != subscriptionInfo.currentlySubscribed) {
            return false;
        }
        if (this.subscriptionRecurring != subscriptionInfo.subscriptionRecurring) {
            return false;
        }
        // Each optional field follows one rule: equal when both are unset, unequal when only one
        // is set, and otherwise compared by value. The stale value of an unset field is ignored,
        // so clearing a flag takes that field out of equality.
        final boolean setSubscriptionExpirationDate = this.isSetSubscriptionExpirationDate();
        final boolean setSubscriptionExpirationDate2 = subscriptionInfo.isSetSubscriptionExpirationDate();
        if (setSubscriptionExpirationDate || setSubscriptionExpirationDate2) {
            if (!setSubscriptionExpirationDate || !setSubscriptionExpirationDate2 || this.subscriptionExpirationDate != subscriptionInfo.subscriptionExpirationDate) {
                return false;
            }
        }
        if (this.subscriptionPending != subscriptionInfo.subscriptionPending) {
            return false;
        }
        if (this.subscriptionCancellationPending != subscriptionInfo.subscriptionCancellationPending) {
            return false;
        }
        final boolean setServiceLevelsEligibleForPurchase = this.isSetServiceLevelsEligibleForPurchase();
        final boolean setServiceLevelsEligibleForPurchase2 = subscriptionInfo.isSetServiceLevelsEligibleForPurchase();
        if (setServiceLevelsEligibleForPurchase || setServiceLevelsEligibleForPurchase2) {
            // Both sets are non-null here, because presence for the set means non-null. Set.equals
            // does the comparison, so iteration order does not matter.
            if (!setServiceLevelsEligibleForPurchase || !setServiceLevelsEligibleForPurchase2 || !this.serviceLevelsEligibleForPurchase.equals(subscriptionInfo.serviceLevelsEligibleForPurchase)) {
                return false;
            }
        }
        final boolean setCurrentSku = this.isSetCurrentSku();
        final boolean setCurrentSku2 = subscriptionInfo.isSetCurrentSku();
        if (setCurrentSku || setCurrentSku2) {
            // Presence for strings means non-null, so calling equals on this side cannot hit a
            // null reference once both flags are true.
            if (!setCurrentSku || !setCurrentSku2 || !this.currentSku.equals(subscriptionInfo.currentSku)) {
                return false;
            }
        }
        final boolean setValidUntil = this.isSetValidUntil();
        final boolean setValidUntil2 = subscriptionInfo.isSetValidUntil();
        if (setValidUntil || setValidUntil2) {
            if (!setValidUntil || !setValidUntil2 || this.validUntil != subscriptionInfo.validUntil) {
                return false;
            }
        }
        final boolean setItunesReceiptRequested = this.isSetItunesReceiptRequested();
        final boolean setItunesReceiptRequested2 = subscriptionInfo.isSetItunesReceiptRequested();
        if (setItunesReceiptRequested || setItunesReceiptRequested2) {
            if (!setItunesReceiptRequested || !setItunesReceiptRequested2 || this.itunesReceiptRequested != subscriptionInfo.itunesReceiptRequested) {
                return false;
            }
        }
        final boolean setAutoIncentive = this.isSetAutoIncentive();
        final boolean setAutoIncentive2 = subscriptionInfo.isSetAutoIncentive();
        if (setAutoIncentive || setAutoIncentive2) {
            if (!setAutoIncentive || !setAutoIncentive2 || this.autoIncentive != subscriptionInfo.autoIncentive) {
                return false;
            }
        }
        final boolean setIncentiveName = this.isSetIncentiveName();
        final boolean setIncentiveName2 = subscriptionInfo.isSetIncentiveName();
        if (setIncentiveName || setIncentiveName2) {
            if (!setIncentiveName || !setIncentiveName2 || !this.incentiveName.equals(subscriptionInfo.incentiveName)) {
                return false;
            }
        }
        final boolean setPremiumStatus = this.isSetPremiumStatus();
        final boolean setPremiumStatus2 = subscriptionInfo.isSetPremiumStatus();
        if (setPremiumStatus || setPremiumStatus2) {
            if (!setPremiumStatus || !setPremiumStatus2 || !this.premiumStatus.equals(subscriptionInfo.premiumStatus)) {
                return false;
            }
        }
        final boolean setIsFreeTrial = this.isSetIsFreeTrial();
        final boolean setIsFreeTrial2 = subscriptionInfo.isSetIsFreeTrial();
        if (setIsFreeTrial || setIsFreeTrial2) {
            if (!setIsFreeTrial || !setIsFreeTrial2 || this.isFreeTrial != subscriptionInfo.isFreeTrial) {
                return false;
            }
        }
        final boolean setHasItunesDiscount = this.isSetHasItunesDiscount();
        final boolean setHasItunesDiscount2 = subscriptionInfo.isSetHasItunesDiscount();
        if (setHasItunesDiscount || setHasItunesDiscount2) {
            if (!setHasItunesDiscount || !setHasItunesDiscount2 || this.hasItunesDiscount != subscriptionInfo.hasItunesDiscount) {
                return false;
            }
        }
        final boolean setHasItunesFreeTrial = this.isSetHasItunesFreeTrial();
        final boolean setHasItunesFreeTrial2 = subscriptionInfo.isSetHasItunesFreeTrial();
        if (setHasItunesFreeTrial || setHasItunesFreeTrial2) {
            if (!setHasItunesFreeTrial || !setHasItunesFreeTrial2 || this.hasItunesFreeTrial != subscriptionInfo.hasItunesFreeTrial) {
                return false;
            }
        }
        final boolean setHasETFreeTrial = this.isSetHasETFreeTrial();
        final boolean setHasETFreeTrial2 = subscriptionInfo.isSetHasETFreeTrial();
        if (setHasETFreeTrial || setHasETFreeTrial2) {
            if (!setHasETFreeTrial || !setHasETFreeTrial2 || this.hasETFreeTrial != subscriptionInfo.hasETFreeTrial) {
                return false;
            }
        }
        final boolean setNoticeType = this.isSetNoticeType();
        final boolean setNoticeType2 = subscriptionInfo.isSetNoticeType();
        if (setNoticeType || setNoticeType2) {
            // noticeType is compared by equals on the stored values; both are non-null here
            // because presence means non-null.
            if (!setNoticeType || !setNoticeType2 || !this.noticeType.equals(subscriptionInfo.noticeType)) {
                return false;
            }
        }
        final boolean setNoticeExpirationDate = this.isSetNoticeExpirationDate();
        final boolean setNoticeExpirationDate2 = subscriptionInfo.isSetNoticeExpirationDate();
        // The last optional field folds the same rule into the return value. Both unset gives
        // true, only one set gives false, and both set with 5 and 5 gives true.
        return !setNoticeExpirationDate && !setNoticeExpirationDate2 || (setNoticeExpirationDate && setNoticeExpirationDate2 && this.noticeExpirationDate == subscriptionInfo.noticeExpirationDate);
    }
    
    public String getCurrentSku() {
        return this.currentSku;
    }
    
    /**
     * Returns the raw value even when the flag is false. For an instance built with the default
     * constructor this is 0, so use isSetCurrentTime to tell 0 from an unset field.
     */
    public long getCurrentTime() {
        return this.currentTime;
    }
    
    public String getIncentiveName() {
        return this.incentiveName;
    }
    
    public long getNoticeExpirationDate() {
        return this.noticeExpirationDate;
    }
    
    public NoticeType getNoticeType() {
        return this.noticeType;
    }
    
    public String getPremiumStatus() {
        return this.premiumStatus;
    }
    
    /**
     * Returns the stored set itself, so changes made through it alter this struct and change what
     * write will emit.
     */
    public Set<ServiceLevel> getServiceLevelsEligibleForPurchase() {
        return this.serviceLevelsEligibleForPurchase;
    }
    
    /**
     * An unset expiration date still reads as the last stored value or 0.
     * isSetSubscriptionExpirationDate is the only way to tell these cases apart.
     */
    public long getSubscriptionExpirationDate() {
        return this.subscriptionExpirationDate;
    }
    
    public long getValidUntil() {
        return this.validUntil;
    }
    
    public boolean isAutoIncentive() {
        return this.autoIncentive;
    }
    
    public boolean isCurrentlySubscribed() {
        return this.currentlySubscribed;
    }
    
    public boolean isHasETFreeTrial() {
        return this.hasETFreeTrial;
    }
    
    public boolean isHasItunesDiscount() {
        return this.hasItunesDiscount;
    }
    
    public boolean isHasItunesFreeTrial() {
        return this.hasItunesFreeTrial;
    }
    
    public boolean isIsFreeTrial() {
        return this.isFreeTrial;
    }
    
    public boolean isItunesReceiptRequested() {
        return this.itunesReceiptRequested;
    }
    
    /**
     * Each primitive isSet method reads its fixed slot in the flag array, while the object
     * variants test for null.
     */
    public boolean isSetAutoIncentive() {
        return this.__isset_vector[8];
    }
    
    public boolean isSetCurrentSku() {
        return this.currentSku != null;
    }
    
    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }
    
    public boolean isSetCurrentlySubscribed() {
        return this.__isset_vector[1];
    }
    
    public boolean isSetHasETFreeTrial() {
        return this.__isset_vector[12];
    }
    
    public boolean isSetHasItunesDiscount() {
        return this.__isset_vector[10];
    }
    
    public boolean isSetHasItunesFreeTrial() {
        return this.__isset_vector[11];
    }
    
    public boolean isSetIncentiveName() {
        return this.incentiveName != null;
    }
    
    public boolean isSetIsFreeTrial() {
        return this.__isset_vector[9];
    }
    
    public boolean isSetItunesReceiptRequested() {
        return this.__isset_vector[7];
    }
    
    public boolean isSetNoticeExpirationDate() {
        return this.__isset_vector[13];
    }
    
    public boolean isSetNoticeType() {
        return this.noticeType != null;
    }
    
    public boolean isSetPremiumStatus() {
        return this.premiumStatus != null;
    }
    
    public boolean isSetServiceLevelsEligibleForPurchase() {
        // A non-null but empty set still counts as present. It passes validate and is written with
        // a count of 0.
        return this.serviceLevelsEligibleForPurchase != null;
    }
    
    public boolean isSetSubscriptionCancellationPending() {
        return this.__isset_vector[5];
    }
    
    public boolean isSetSubscriptionExpirationDate() {
        return this.__isset_vector[3];
    }
    
    public boolean isSetSubscriptionPending() {
        return this.__isset_vector[4];
    }
    
    public boolean isSetSubscriptionRecurring() {
        return this.__isset_vector[2];
    }
    
    public boolean isSetValidUntil() {
        return this.__isset_vector[6];
    }
    
    public boolean isSubscriptionCancellationPending() {
        return this.subscriptionCancellationPending;
    }
    
    public boolean isSubscriptionPending() {
        return this.subscriptionPending;
    }
    
    public boolean isSubscriptionRecurring() {
        return this.subscriptionRecurring;
    }
    
    @Override
    public void read(final TProtocol protocol) throws TException {
        // A null protocol fails here with NullPointerException before anything is read. Existing
        // values are not cleared first, so reading into a used instance keeps any field the stream
        // does not send again.
        Objects.requireNonNull(protocol);
        while (true) {
            // Each pass reads one field header. The loop ends only through the stop branch or
            // through an exception from the protocol or from validate.
            final TField field = protocol.readFieldBegin();
            // a stop field ends the struct
            if (field.type == 0) {
                // validate runs after the last field. A stream that lacks a required field, such
                // as field 7, throws TProtocolException even though every field that did arrive
                // has been stored.
                this.validate();
                return;
            }
            switch (field.id) {
                default: {
                    // Unknown ids are consumed and discarded by TProtocolUtil.skip, with
                    // Integer.MAX_VALUE as the nesting limit, so fields this class does not know
                    // do not stop parsing.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 1: {
                    // A known id that arrives with a different type code is skipped like an
                    // unknown one, and the field's value and flag stay as they were.
                    if (field.type == 10) {
                        this.currentTime = protocol.readI64();
                        this.setCurrentTimeIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 2: {
                    if (field.type == 2) {
                        this.currentlySubscribed = protocol.readBool();
                        this.setCurrentlySubscribedIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 3: {
                    if (field.type == 2) {
                        this.subscriptionRecurring = protocol.readBool();
                        this.setSubscriptionRecurringIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 4: {
                    if (field.type == 10) {
                        this.subscriptionExpirationDate = protocol.readI64();
                        this.setSubscriptionExpirationDateIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 5: {
                    if (field.type == 2) {
                        this.subscriptionPending = protocol.readBool();
                        this.setSubscriptionPendingIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 6: {
                    if (field.type == 2) {
                        this.subscriptionCancellationPending = protocol.readBool();
                        this.setSubscriptionCancellationPendingIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 7: {
                    if (field.type == 14) {
                        final TSet setHeader = protocol.readSetBegin();
                        // The set is replaced rather than merged, with a capacity of twice the
                        // announced count. For 3 elements, a capacity of 6 lets the HashSet hold
                        // them without growing. No flag call is needed, because a non-null set
                        // already counts as present.
                        this.serviceLevelsEligibleForPurchase = new HashSet<ServiceLevel>(setHeader.size * 2);
                        for (int i = 0; i < setHeader.size; ++i) {
                            // Each element arrives as a raw i32 and goes through
                            // ServiceLevel.findByValue. Duplicates in the stream collapse into one
                            // entry, so the set can end up smaller than setHeader.size.
                            this.serviceLevelsEligibleForPurchase.add(ServiceLevel.findByValue(protocol.readI32()));
                        }
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 8: {
                    if (field.type == 11) {
                        // String fields need no flag call, because storing a non-null string is
                        // what marks them present.
                        this.currentSku = protocol.readString();
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 9: {
                    if (field.type == 10) {
                        this.validUntil = protocol.readI64();
                        this.setValidUntilIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 10: {
                    if (field.type == 2) {
                        this.itunesReceiptRequested = protocol.readBool();
                        this.setItunesReceiptRequestedIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 11: {
                    if (field.type == 2) {
                        this.autoIncentive = protocol.readBool();
                        this.setAutoIncentiveIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 12: {
                    if (field.type == 11) {
                        this.incentiveName = protocol.readString();
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 13: {
                    if (field.type == 11) {
                        this.premiumStatus = protocol.readString();
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 14: {
                    if (field.type == 2) {
                        this.isFreeTrial = protocol.readBool();
                        this.setIsFreeTrialIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 15: {
                    if (field.type == 2) {
                        this.hasItunesDiscount = protocol.readBool();
                        this.setHasItunesDiscountIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 16: {
                    if (field.type == 2) {
                        this.hasItunesFreeTrial = protocol.readBool();
                        this.setHasItunesFreeTrialIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 17: {
                    if (field.type == 2) {
                        this.hasETFreeTrial = protocol.readBool();
                        this.setHasETFreeTrialIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 18: {
                    if (field.type == 8) {
                        // The numeric value is mapped through NoticeType.findByValue, and that
                        // result is stored as is.
                        this.noticeType = NoticeType.findByValue(protocol.readI32());
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 19: {
                    if (field.type == 10) {
                        this.noticeExpirationDate = protocol.readI64();
                        this.setNoticeExpirationDateIsSet(true);
                        continue;
                    }
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    continue;
                }
            }
        }
    }
    
    /**
     * Each primitive setter stores the value and raises its flag in one step, so a later write
     * includes the field and equals compares it.
     */
    public void setAutoIncentive(final boolean autoIncentive) {
        this.autoIncentive = autoIncentive;
        this.setAutoIncentiveIsSet(true);
    }
    
    /**
     * Passing false clears presence but keeps the old value, which equals and write then ignore.
     * Passing true marks whatever value is stored as present.
     */
    public void setAutoIncentiveIsSet(final boolean autoIncentiveIsSet) {
        this.__isset_vector[8] = autoIncentiveIsSet;
    }
    
    /**
     * Passing null unsets the field, with the same effect as setCurrentSkuIsSet(false).
     */
    public void setCurrentSku(final String currentSku) {
        this.currentSku = currentSku;
    }
    
    /**
     * Only false has an effect, and it nulls the field. True cannot mark an absent string present,
     * so a value must be supplied through the setter.
     */
    public void setCurrentSkuIsSet(final boolean value) {
        if (!value) {
            this.currentSku = null;
        }
    }
    
    public void setCurrentTime(final long currentTime) {
        this.currentTime = currentTime;
        this.setCurrentTimeIsSet(true);
    }
    
    public void setCurrentTimeIsSet(final boolean currentTimeIsSet) {
        this.__isset_vector[0] = currentTimeIsSet;
    }
    
    public void setCurrentlySubscribed(final boolean currentlySubscribed) {
        this.currentlySubscribed = currentlySubscribed;
        this.setCurrentlySubscribedIsSet(true);
    }
    
    public void setCurrentlySubscribedIsSet(final boolean currentlySubscribedIsSet) {
        this.__isset_vector[1] = currentlySubscribedIsSet;
    }
    
    public void setHasETFreeTrial(final boolean hasETFreeTrial) {
        this.hasETFreeTrial = hasETFreeTrial;
        this.setHasETFreeTrialIsSet(true);
    }
    
    public void setHasETFreeTrialIsSet(final boolean hasETFreeTrialIsSet) {
        this.__isset_vector[12] = hasETFreeTrialIsSet;
    }
    
    public void setHasItunesDiscount(final boolean hasItunesDiscount) {
        this.hasItunesDiscount = hasItunesDiscount;
        this.setHasItunesDiscountIsSet(true);
    }
    
    public void setHasItunesDiscountIsSet(final boolean hasItunesDiscountIsSet) {
        this.__isset_vector[10] = hasItunesDiscountIsSet;
    }
    
    public void setHasItunesFreeTrial(final boolean hasItunesFreeTrial) {
        this.hasItunesFreeTrial = hasItunesFreeTrial;
        this.setHasItunesFreeTrialIsSet(true);
    }
    
    public void setHasItunesFreeTrialIsSet(final boolean hasItunesFreeTrialIsSet) {
        this.__isset_vector[11] = hasItunesFreeTrialIsSet;
    }
    
    public void setIncentiveName(final String incentiveName) {
        this.incentiveName = incentiveName;
    }
    
    public void setIncentiveNameIsSet(final boolean value) {
        if (!value) {
            this.incentiveName = null;
        }
    }
    
    public void setIsFreeTrial(final boolean isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
        this.setIsFreeTrialIsSet(true);
    }
    
    public void setIsFreeTrialIsSet(final boolean isFreeTrialIsSet) {
        this.__isset_vector[9] = isFreeTrialIsSet;
    }
    
    public void setItunesReceiptRequested(final boolean itunesReceiptRequested) {
        this.itunesReceiptRequested = itunesReceiptRequested;
        this.setItunesReceiptRequestedIsSet(true);
    }
    
    public void setItunesReceiptRequestedIsSet(final boolean itunesReceiptRequestedIsSet) {
        this.__isset_vector[7] = itunesReceiptRequestedIsSet;
    }
    
    public void setNoticeExpirationDate(final long noticeExpirationDate) {
        this.noticeExpirationDate = noticeExpirationDate;
        this.setNoticeExpirationDateIsSet(true);
    }
    
    public void setNoticeExpirationDateIsSet(final boolean noticeExpirationDateIsSet) {
        this.__isset_vector[13] = noticeExpirationDateIsSet;
    }
    
    /**
     * Storing null here unsets field 18, so write then leaves it out.
     */
    public void setNoticeType(final NoticeType noticeType) {
        this.noticeType = noticeType;
    }
    
    public void setNoticeTypeIsSet(final boolean value) {
        if (!value) {
            this.noticeType = null;
        }
    }
    
    public void setPremiumStatus(final String premiumStatus) {
        this.premiumStatus = premiumStatus;
    }
    
    public void setPremiumStatusIsSet(final boolean value) {
        if (!value) {
            this.premiumStatus = null;
        }
    }
    
    /**
     * The caller's set is stored without copying. Passing null unsets this required field, and
     * validate then fails.
     */
    public void setServiceLevelsEligibleForPurchase(final Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }
    
    /**
     * As with the other object fields, false nulls the set and true is ignored. After false,
     * validate fails until a set is supplied again.
     */
    public void setServiceLevelsEligibleForPurchaseIsSet(final boolean value) {
        if (!value) {
            this.serviceLevelsEligibleForPurchase = null;
        }
    }
    
    public void setSubscriptionCancellationPending(final boolean subscriptionCancellationPending) {
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        this.setSubscriptionCancellationPendingIsSet(true);
    }
    
    public void setSubscriptionCancellationPendingIsSet(final boolean subscriptionCancellationPendingIsSet) {
        this.__isset_vector[5] = subscriptionCancellationPendingIsSet;
    }
    
    public void setSubscriptionExpirationDate(final long subscriptionExpirationDate) {
        this.subscriptionExpirationDate = subscriptionExpirationDate;
        this.setSubscriptionExpirationDateIsSet(true);
    }
    
    public void setSubscriptionExpirationDateIsSet(final boolean subscriptionExpirationDateIsSet) {
        this.__isset_vector[3] = subscriptionExpirationDateIsSet;
    }
    
    public void setSubscriptionPending(final boolean subscriptionPending) {
        this.subscriptionPending = subscriptionPending;
        this.setSubscriptionPendingIsSet(true);
    }
    
    public void setSubscriptionPendingIsSet(final boolean subscriptionPendingIsSet) {
        this.__isset_vector[4] = subscriptionPendingIsSet;
    }
    
    public void setSubscriptionRecurring(final boolean subscriptionRecurring) {
        this.subscriptionRecurring = subscriptionRecurring;
        this.setSubscriptionRecurringIsSet(true);
    }
    
    public void setSubscriptionRecurringIsSet(final boolean subscriptionRecurringIsSet) {
        this.__isset_vector[2] = subscriptionRecurringIsSet;
    }
    
    public void setValidUntil(final long validUntil) {
        this.validUntil = validUntil;
        this.setValidUntilIsSet(true);
    }
    
    public void setValidUntilIsSet(final boolean validUntilIsSet) {
        this.__isset_vector[6] = validUntilIsSet;
    }
    
    /**
     * Checks only the six fields this struct requires; optional fields may be absent. The checks
     * run in field-id order, so the exception names the lowest-numbered missing field.
     */
    public void validate() throws TException {
        if (!this.isSetCurrentTime()) {
            // The struct text comes from Object.toString, which uses hashCode. Because hashCode
            // returns 0, the message ends with app.image.SubscriptionInfo@0.
            throw new TProtocolException("Required field 'currentTime' is unset! Struct:" + this.toString());
        }
        if (!this.isSetCurrentlySubscribed()) {
            throw new TProtocolException("Required field 'currentlySubscribed' is unset! Struct:" + this.toString());
        }
        if (!this.isSetSubscriptionRecurring()) {
            throw new TProtocolException("Required field 'subscriptionRecurring' is unset! Struct:" + this.toString());
        }
        if (!this.isSetSubscriptionPending()) {
            throw new TProtocolException("Required field 'subscriptionPending' is unset! Struct:" + this.toString());
        }
        if (!this.isSetSubscriptionCancellationPending()) {
            throw new TProtocolException("Required field 'subscriptionCancellationPending' is unset! Struct:" + this.toString());
        }
        if (!this.isSetServiceLevelsEligibleForPurchase()) {
            throw new TProtocolException("Required field 'serviceLevelsEligibleForPurchase' is unset! Struct:" + this.toString());
        }
    }
    
    @Override
    public void write(final TProtocol protocol) throws TException {
        // Validation runs before the null check. An incomplete struct therefore throws
        // TProtocolException even when the protocol is null, and nothing is written for it.
        this.validate();
        Objects.requireNonNull(protocol);
        // Fields 1 to 3 are written every time, field 4 only when flagged, then fields 5 to 7, and
        // then each optional field from 8 to 19 that is present.
        protocol.writeFieldBegin(SubscriptionInfo.CURRENTTIME_FIELD_DESC);
        protocol.writeI64(this.currentTime);
        protocol.writeFieldBegin(SubscriptionInfo.CURRENTLYSUBSCRIBED_FIELD_DESC);
        // This value is held until the end, where it is written as the stop marker after the last
        // field.
        final byte fieldStop = 0;
        // Booleans go out as a single byte through the binary protocol: 1 for true, 0 for false.
        byte currentlySubscribedValue;
        if (this.currentlySubscribed) {
            currentlySubscribedValue = 1;
        }
        else {
            currentlySubscribedValue = 0;
        }
        // write requires a TBinaryProtocol. Any other protocol type makes this cast throw
        // ClassCastException after field 1 and the header of field 2 have already been emitted.
        final TBinaryProtocol binaryProtocol = (TBinaryProtocol)protocol;
        binaryProtocol.writeByte(currentlySubscribedValue);
        protocol.writeFieldBegin(SubscriptionInfo.SUBSCRIPTIONRECURRING_FIELD_DESC);
        byte subscriptionRecurringValue;
        if (this.subscriptionRecurring) {
            subscriptionRecurringValue = 1;
        }
        else {
            subscriptionRecurringValue = 0;
        }
        binaryProtocol.writeByte(subscriptionRecurringValue);
        // An unflagged expiration date is left out entirely rather than written as 0, so a reader
        // sees it as unset.
        if (this.isSetSubscriptionExpirationDate()) {
            protocol.writeFieldBegin(SubscriptionInfo.SUBSCRIPTIONEXPIRATIONDATE_FIELD_DESC);
            protocol.writeI64(this.subscriptionExpirationDate);
        }
        protocol.writeFieldBegin(SubscriptionInfo.SUBSCRIPTIONPENDING_FIELD_DESC);
        byte subscriptionPendingValue;
        if (this.subscriptionPending) {
            subscriptionPendingValue = 1;
        }
        else {
            subscriptionPendingValue = 0;
        }
        binaryProtocol.writeByte(subscriptionPendingValue);
        protocol.writeFieldBegin(SubscriptionInfo.SUBSCRIPTIONCANCELLATIONPENDING_FIELD_DESC);
        byte cancellationPendingValue;
        if (this.subscriptionCancellationPending) {
            cancellationPendingValue = 1;
        }
        else {
            cancellationPendingValue = 0;
        }
        binaryProtocol.writeByte(cancellationPendingValue);
        // validate has already ensured the set is non-null, so this branch runs whenever write
        // gets this far.
        if (this.serviceLevelsEligibleForPurchase != null) {
            protocol.writeFieldBegin(SubscriptionInfo.SERVICELEVELSELIGIBLEFORPURCHASE_FIELD_DESC);
            final int size = this.serviceLevelsEligibleForPurchase.size();
            final TBinaryProtocol setProtocol = (TBinaryProtocol)protocol;
            // set header: element type (i32) followed by the element count
            setProtocol.writeByte((byte)8);
            // The count is the set's current size. For example, two levels give a header of type 8
            // and count 2, followed by two i32 values.
            setProtocol.writeI32(size);
            final Iterator<ServiceLevel> iterator = this.serviceLevelsEligibleForPurchase.iterator();
            while (iterator.hasNext()) {
                // Each level goes out as the i32 returned by getValue, which read maps back
                // through findByValue.
                protocol.writeI32(iterator.next().getValue());
            }
        }
        // Object fields are written only when non-null. An empty string is still present and is
        // written with length 0.
        if (this.isSetCurrentSku()) {
            protocol.writeFieldBegin(SubscriptionInfo.CURRENTSKU_FIELD_DESC);
            protocol.writeString(this.currentSku);
        }
        if (this.isSetValidUntil()) {
            protocol.writeFieldBegin(SubscriptionInfo.VALIDUNTIL_FIELD_DESC);
            protocol.writeI64(this.validUntil);
        }
        // Optional booleans follow the same flag rule as the other optional fields. A false value
        // is still written when its flag is set, so false and unset stay distinct on the wire.
        if (this.isSetItunesReceiptRequested()) {
            protocol.writeFieldBegin(SubscriptionInfo.ITUNESRECEIPTREQUESTED_FIELD_DESC);
            byte itunesReceiptRequestedValue;
            if (this.itunesReceiptRequested) {
                itunesReceiptRequestedValue = 1;
            }
            else {
                itunesReceiptRequestedValue = 0;
            }
            binaryProtocol.writeByte(itunesReceiptRequestedValue);
        }
        if (this.isSetAutoIncentive()) {
            protocol.writeFieldBegin(SubscriptionInfo.AUTOINCENTIVE_FIELD_DESC);
            byte autoIncentiveValue;
            if (this.autoIncentive) {
                autoIncentiveValue = 1;
            }
            else {
                autoIncentiveValue = 0;
            }
            binaryProtocol.writeByte(autoIncentiveValue);
        }
        if (this.isSetIncentiveName()) {
            protocol.writeFieldBegin(SubscriptionInfo.INCENTIVENAME_FIELD_DESC);
            protocol.writeString(this.incentiveName);
        }
        if (this.isSetPremiumStatus()) {
            protocol.writeFieldBegin(SubscriptionInfo.PREMIUMSTATUS_FIELD_DESC);
            protocol.writeString(this.premiumStatus);
        }
        if (this.isSetIsFreeTrial()) {
            protocol.writeFieldBegin(SubscriptionInfo.ISFREETRIAL_FIELD_DESC);
            byte isFreeTrialValue;
            if (this.isFreeTrial) {
                isFreeTrialValue = 1;
            }
            else {
                isFreeTrialValue = 0;
            }
            binaryProtocol.writeByte(isFreeTrialValue);
        }
        if (this.isSetHasItunesDiscount()) {
            protocol.writeFieldBegin(SubscriptionInfo.HASITUNESDISCOUNT_FIELD_DESC);
            byte hasItunesDiscountValue;
            if (this.hasItunesDiscount) {
                hasItunesDiscountValue = 1;
            }
            else {
                hasItunesDiscountValue = 0;
            }
            binaryProtocol.writeByte(hasItunesDiscountValue);
        }
        if (this.isSetHasItunesFreeTrial()) {
            protocol.writeFieldBegin(SubscriptionInfo.HASITUNESFREETRIAL_FIELD_DESC);
            byte hasItunesFreeTrialValue;
            if (this.hasItunesFreeTrial) {
                hasItunesFreeTrialValue = 1;
            }
            else {
                hasItunesFreeTrialValue = 0;
            }
            binaryProtocol.writeByte(hasItunesFreeTrialValue);
        }
        if (this.isSetHasETFreeTrial()) {
            protocol.writeFieldBegin(SubscriptionInfo.HASETFREETRIAL_FIELD_DESC);
            byte hasETFreeTrialValue;
            if (this.hasETFreeTrial) {
                hasETFreeTrialValue = 1;
            }
            else {
                hasETFreeTrialValue = 0;
            }
            binaryProtocol.writeByte(hasETFreeTrialValue);
        }
        // noticeType goes out as its numeric value, matching the i32 type code of field 18.
        if (this.isSetNoticeType()) {
            protocol.writeFieldBegin(SubscriptionInfo.NOTICETYPE_FIELD_DESC);
            protocol.writeI32(this.noticeType.getValue());
        }
        if (this.isSetNoticeExpirationDate()) {
            protocol.writeFieldBegin(SubscriptionInfo.NOTICEEXPIRATIONDATE_FIELD_DESC);
            protocol.writeI64(this.noticeExpirationDate);
        }
        // This byte ends the struct. read loops until it sees type code 0, so the fields above are
        // only complete once this byte has been written.
        binaryProtocol.writeByte(fieldStop);
    }
    
    /**
     * Sets the six required fields and raises their five flags, giving an instance that passes
     * validate as long as the set argument is non-null. The optional fields stay unset.
     */
    public SubscriptionInfo(final long currentTime, final boolean currentlySubscribed, final boolean subscriptionRecurring, final boolean subscriptionPending, final boolean subscriptionCancellationPending, final Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this();
        this.currentTime = currentTime;
        this.setCurrentTimeIsSet(true);
        this.currentlySubscribed = currentlySubscribed;
        this.setCurrentlySubscribedIsSet(true);
        this.subscriptionRecurring = subscriptionRecurring;
        this.setSubscriptionRecurringIsSet(true);
        this.subscriptionPending = subscriptionPending;
        this.setSubscriptionPendingIsSet(true);
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        this.setSubscriptionCancellationPendingIsSet(true);
        // The set is stored by reference and needs no flag, since a non-null set already counts as
        // present.
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }
    
    /**
     * Copies every value, including values whose flag is false, so the copy compares equal to the
     * source.
     */
    public SubscriptionInfo(final SubscriptionInfo subscriptionInfo) {
        this.__isset_vector = new boolean[14];
        final boolean[] __isset_vector = subscriptionInfo.__isset_vector;
        // Copying the whole flag array keeps presence identical, so optional fields that are unset
        // in the source stay unset here.
        System.arraycopy(__isset_vector, 0, this.__isset_vector, 0, __isset_vector.length);
        this.currentTime = subscriptionInfo.currentTime;
        this.currentlySubscribed = subscriptionInfo.currentlySubscribed;
        this.subscriptionRecurring = subscriptionInfo.subscriptionRecurring;
        this.subscriptionExpirationDate = subscriptionInfo.subscriptionExpirationDate;
        this.subscriptionPending = subscriptionInfo.subscriptionPending;
        this.subscriptionCancellationPending = subscriptionInfo.subscriptionCancellationPending;
        // The set is rebuilt as a new HashSet, so later additions or removals on either object's
        // set do not affect the other. The ServiceLevel elements themselves are shared.
        if (subscriptionInfo.isSetServiceLevelsEligibleForPurchase()) {
            final HashSet<ServiceLevel> serviceLevelsEligibleForPurchase = new HashSet<ServiceLevel>();
            final Iterator<ServiceLevel> iterator = subscriptionInfo.serviceLevelsEligibleForPurchase.iterator();
            while (iterator.hasNext()) {
                serviceLevelsEligibleForPurchase.add(iterator.next());
            }
            this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
        }
        if (subscriptionInfo.isSetCurrentSku()) {
            // Strings and the noticeType value are shared, not copied. A null source field leaves
            // this one null, which keeps it unset.
            this.currentSku = subscriptionInfo.currentSku;
        }
        // Primitive values are copied even when their flag is false; the flags copied above decide
        // whether they count.
        this.validUntil = subscriptionInfo.validUntil;
        this.itunesReceiptRequested = subscriptionInfo.itunesReceiptRequested;
        this.autoIncentive = subscriptionInfo.autoIncentive;
        if (subscriptionInfo.isSetIncentiveName()) {
            this.incentiveName = subscriptionInfo.incentiveName;
        }
        if (subscriptionInfo.isSetPremiumStatus()) {
            this.premiumStatus = subscriptionInfo.premiumStatus;
        }
        this.isFreeTrial = subscriptionInfo.isFreeTrial;
        this.hasItunesDiscount = subscriptionInfo.hasItunesDiscount;
        this.hasItunesFreeTrial = subscriptionInfo.hasItunesFreeTrial;
        this.hasETFreeTrial = subscriptionInfo.hasETFreeTrial;
        if (subscriptionInfo.isSetNoticeType()) {
            this.noticeType = subscriptionInfo.noticeType;
        }
        this.noticeExpirationDate = subscriptionInfo.noticeExpirationDate;
    }
    
    @Override
    public int hashCode() {
        // Returns the same constant for every instance, so any two equal instances also share a
        // hash code, as equals requires. This constant is also what Object.toString prints after
        // the @ sign in validate's messages.
        return 0;
    }
}
