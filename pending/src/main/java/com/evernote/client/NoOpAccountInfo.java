package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;

import logging2.Logger2;

import app.image.Attachment2;
import app.image.ServiceLevel;
import app.image.SuperVipChannel;
import app.image.User;
import app.image.UserPhone;

import login.LoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  AccountInfo object to be used when no account information is available.
 */
final class NoOpAccountInfo extends AccountInfo2 {

    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    private static final Logger2 LOG = Logger2.forTag(NoOpAccountInfo.class.getSimpleName());

    private final SyncStatus helper;

    private NoOpAccountInfo() {
        super(0);
        setAccount(AccountNoOp.INSTANCE);
        helper = new SyncStatus(getAccount(), -1, 2);
    }

    @Override
    public String getAuthToken2() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public boolean isBusinessUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getIntByKey(String key) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getUserId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setBooleanByKey(String key, boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagByKey(String key, boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setListViewState(@NonNull SyncStatus state) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongValue() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getSyncCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSyncEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongValueA(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlag(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getIntValueA() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntValueB() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringValueA() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagC() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongValueC(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagA(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearStateC() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringValueB() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public int getIntValueC() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringValueC() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagForType(int type) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagD(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagD(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearStateD() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongValueE() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntValueE() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringValueE() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagE() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringE(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringF() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntF() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public @NonNull String getStringFValue() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public boolean isFlagF() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagF(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagF(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsF(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getIntG() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntG0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongG() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setLongG(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsG(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntG(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringH() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public int getIntH() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringHValue() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagH() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagH(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagH(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagH2(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public @NonNull String getStringI() {
        LOG.warn("Called on no-op account info", null);
        return "https://cscan.notes.example/cardagain";
    }

    @Override
    public String getStringI0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringI1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagI() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsI(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsI2(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagI(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringJ() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongJ() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringJ1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagJ() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean updateNoteFlag(User user, boolean updateThumbNailsImmediately) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringJ(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntJ(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringK() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongByKey(String key) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringK1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagK() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsK(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagK(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagK(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getIntL() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringL() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void addPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongByKey(String key, long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagP5(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagL() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagL(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntL(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongL(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringM() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongM() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagM1() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagM2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringM(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongM(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearStateM() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringN() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getNotebook() {
        LOG.warn("Called on no-op PeanutsLevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isFlagN1() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasKeyN(String key) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCounts(int sharedCount, int sharedNotebookCount, int noteCount, int advancedSearchCount, int businessNoteCount, int businessSharedNotebookCount, int businessNotebookCount, int notebookCount, int tagCount, int savedSearchCount, int linkedNotebookCount) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringN(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagN(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringO() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongO() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagO() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void resetO() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongO(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagO(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringP() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringP0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagP1() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagP(boolean value) {

    }

    @Override
    public String getStringQ() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntQ() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setNotebook(ServiceLevel level) {
        LOG.warn("Called on no-op account AI level info", null);
    }

    @Override
    public void setFlagsQ(boolean serviceLevel, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongQ(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagQ(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongR() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagR() {
        LOG.warn("Called on no-op account info", null);
        return BootstrapManager.getInstance().isChinaProfile();
    }

    @Override
    public void setMaintenanceTask(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookR(ServiceLevel level) {
        LOG.warn("Called on no-op account peanuts level info", null);
    }

    @Override
    public void setIntFlagR(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongS() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringS() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagS() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongFlagS(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntByKey(String key, int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagS2(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagS(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringT() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongT() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagT() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringT(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringT2(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagT(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagT(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongU() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntU() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagU() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringU(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBytes(byte[] bytes) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntU(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringV() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongV() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagV() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagV(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsV(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagV(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringV(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagW() {
        return false;
    }

    @Override
    public long getLongW() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagW1() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntFlagW(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringW(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagW(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagW2(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagX() {
        return false;
    }

    @Override
    public List<String> getStringListX() {
        return new ArrayList<>();
    }

    @Override
    public boolean isFlagX1() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntFlagX(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagX(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongX(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagX2(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringYByIndex(int index) {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getNotebookY() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isMaintenanceTaskDone(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    protected void setStringFlagY(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsY(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagY(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsY2(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringZ() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public List<Pair<String, String>> getAccountInfoPairs() {
        LOG.warn("Called on no-op account info", null);
        return Collections.emptyList();
    }

    @Override
    public boolean isFlagZ1() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringIntFlagZ(String string, int intFlags, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringZ(String value) {
        LOG.warn("Called on np-op account info", null);
    }

    @Override
    public void setStringZ2(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongZ(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagA() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagA2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagA3(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagA4(boolean value) {
        LOG.warn("Called on np-op account info", null);
    }

    @Override
    public void setLongPairA(long firstValue, long secondValue) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagA(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagB() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringB() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongB() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagB2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntB(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagB4(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongPairB(long first, long second, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagB(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagC2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagC0() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringC() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagC22() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntFlagC(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagC4(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagC(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringC(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagD() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringD() {
        LOG.warn("Called on np-op account info", null);
        return null;
    }

    @Override
    public @NonNull ServiceLevel getNotebookD() {
        LOG.warn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isFlagD2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagD(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsD(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringListD(List<String> value) {
    }

    @Override
    public void setStringFlagD2(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagE2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagE0() {
        LOG.warn("Called on np-op account info", null);
        return false;
    }

    @Override
    public int getIntE1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagE22() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringE3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsE(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookFlagE(ServiceLevel level, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringE6(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagF0() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringF1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagF2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongF3(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsF4(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagF6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagF00() {
        return false;
    }

    @Override
    public boolean isFlagG0() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getIntG00() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringG1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagG2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void addAttachment(Attachment2 attachment) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsG4(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringListG(List<String> value) {
    }

    @Override
    public void setStringFlagG6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagH0() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringH0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongH1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagH2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringH3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsH4(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntH5(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagH6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    protected void initialize(Context context) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongI0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringI1b() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagI2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongI3(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagI4(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringsI(String... value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongI6(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearJ() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongJ0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongJ1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagJ2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagJ3(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagJ4(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagJ5(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringJ6(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void addMaintenanceTask(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongK0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongK1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagK2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntK3(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagK4(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagK5(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagK6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearL() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagL0() {
        return false;
    }

    @Override
    public SuperVipChannel getUserSettings() {
        return null;
    }

    @Override
    public boolean isFlagL2() {
        return false;
    }

    @Override
    public void setStringL3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsL4(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookFlagL(ServiceLevel level, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagL6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearM() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongM0() throws Exception {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringM1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasKeyM(String key) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagM3(boolean value) {

    }

    @Override
    public void setFlagM4(boolean value) {

    }

    @Override
    public void setStringFlagM5(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagM6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagN() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringN0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @NonNull
    @Override
    public SyncStatus getStatsN() {
        LOG.warn("Called on no-op account info", null);
        return helper;
    }

    @Override
    public boolean isFlagN2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagN3(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagN4(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagN5(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagN6(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public ServiceLevel getNotebookO() {
        LOG.warn("Called on no-op AILevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public String getStringO0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongO1() {
        return 0;
    }

    @Override
    public boolean isFlagO2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsO3(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringO4(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagO5(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringO6(String value) {

    }

    @Override
    public long getLongP0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongP1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagP2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsP3(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagP4(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagP5(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsP6(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLongQ() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public LoginInfo getAccountStats() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongQ1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagQ2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsQ3(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringQ4(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearQ5() {

    }

    @Override
    public void setFlagsQ6(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringR() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public @NonNull String getStringR0() {
        LOG.warn("Called on no-op account info", null);
        return "https://notes.example";
    }

    @Override
    public long getLongR1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagR2() {
        return false;
    }

    @Override
    public void setFlagR3(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongR4(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagR5(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void removePrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringS0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongS0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntS1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagS2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagS3(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagS4(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagS5(boolean value) {

    }

    @Override
    public int getIntT() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringT0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringT1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagT2() {
        return false;
    }

    @Override
    public void setStringT3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagT4(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsT5(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getIntU0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringU0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringU1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagU2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagU3(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagU4(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagsU5(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringV0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongV0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setFlagsV2(boolean value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlagV3(int value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongV4(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagV5(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getIntW() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongW0() {
        return 0;
    }

    @Override
    public int getIntW1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagW2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringFlagW3(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagW4(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlagW5(long value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getStringX() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getNotebookX() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringX1() {
        return null;
    }

    @Override
    public boolean isFlagX2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringX3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFlagX4(boolean value) {

    }

    @Override
    public void setFlagX5(boolean value) {

    }

    @Override
    public int getIntY() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongY0() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntY1() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagY2() {
        return false;
    }

    @Override
    public void setStringY3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringY4(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserSettings(SuperVipChannel userSettings) {

    }

    @Nullable
    @Override
    public String getStringZ0() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringZ00() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringZ1() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagZ2() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringZ3(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringZ4(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStringFlagZ5(String value, boolean setFlag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLongValueB(long value) {

    }

    @Override
    public void setLongE(long value) {

    }

    @Override
    public void setIntE(int value) {

    }

    @Override
    public boolean isFlagG() {
        return true;
    }

    @Override
    public String getStringL1() {
        return null;
    }

    @Override
    public void setFlagO3(boolean value) {

    }

    @Nullable
    @Override
    public boolean isFlagQ() {
        return false;
    }

    @Override
    public void setSyncSettings(UserPhone syncSettings) {

    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public List<String> getStringListA() {
        return null;
    }
}
