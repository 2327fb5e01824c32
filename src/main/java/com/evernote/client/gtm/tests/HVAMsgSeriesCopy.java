/*
 * Picks the copy text and analytics tag that the HVA message series uses for this device, based on
 * its CopyGroup in the HVA_MSG_SERIES_COPY experiment. A group with a fixed position or tag uses
 * it directly. A group without one falls back to a random number from 0 to 2, which is stored once
 * in hvaCopyPref and reused, so the choice stays the same until clearMixedCopyGroupPref removes
 * it.
 */
package com.evernote.client.gtm.tests;

import com.evernote.AppPreferences;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

import java.util.Random;

public class HVAMsgSeriesCopy extends ExperimentTest<CopyGroup> {

    /**
     * Exclusive upper bound for the stored random value, and the modulus that maps that value to a
     * CopyGroup index.
     */
    private static int RANDOM_NUM_BOUND = 3;

    public HVAMsgSeriesCopy() {
        super(ExperimentKey.HVA_MSG_SERIES_COPY, CopyGroup.class);
    }

    @Override
    public CopyGroup getDefaultGroup() {
        return CopyGroup.A_TAKE_ACTION;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public static void clearMixedCopyGroupPref(){
        // Removing the stored value makes the next setPositionIfNeeded call draw a fresh random
        // number.
        if(getEnabledGroup() == CopyGroup.D_MIXED_COPY){
            AppPreferences.hvaCopyPref.remove();
        }
    }

    private static CopyGroup getEnabledGroup(){
        return (CopyGroup) ExperimentManager.getGroup(ExperimentKey.HVA_MSG_SERIES_COPY);
    }

    public static String getString(String[] copyArray){
        // A null position means the stored random value is used as the index, so copyArray needs
        // at least three entries for such groups.
        Integer pos = getEnabledGroup().position;
        if(pos == null){
            setPositionIfNeeded();
            pos = AppPreferences.hvaCopyPref.getValue();
        }

        return copyArray[pos];
    }

    public static String getGaEventTag(){
        return getGaEventTag(getEnabledGroup());
    }

    public static String getGaEventTag(CopyGroup copyGroup){
        String tag = copyGroup.eventTag;
        if(tag == null){
            setPositionIfNeeded();
            int val = AppPreferences.hvaCopyPref.getValue();
            // Example: a stored value of 2 gives 2 % 3 = 2, so the tag of CopyGroup.values()[2] is
            // used.
            int enumPos = val % RANDOM_NUM_BOUND;
            tag = CopyGroup.values()[enumPos].eventTag;
        }

        return tag;
    }

    private static synchronized void setPositionIfNeeded(){
        if(!AppPreferences.hvaCopyPref.exists()){
            AppPreferences.hvaCopyPref.setValue(getRandomNumber());
        }
    }

    private static int getRandomNumber(){
        Random r = new Random();
        return r.nextInt(RANDOM_NUM_BOUND);
    }
}
