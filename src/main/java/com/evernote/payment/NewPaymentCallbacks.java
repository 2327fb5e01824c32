/*
 * Plugs one held target into three listener roles: note-save completion, SKU selection and task
 * category expansion. The SKU and category callbacks cast the target to a payment or task fragment
 * and hand every argument to a static handler. The save callback instead treats the target as an
 * optional one-argument function. An instance should only be registered for the role that matches
 * its target's type.
 */
package com.evernote.payment;

import logging3.Timber;
import app.functional.UnaryFunction;

import com.evernote.paymentNew.SkuListAdapter;
import com.evernote.task.model.TaskCategoryInfo;
import com.evernote.task.ui.binder.TaskCategoryBinder;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.evernote.util.QuickSendNoteSaver;

public final class NewPaymentCallbacks implements SkuListAdapter.OnSkuSelectListener, TaskCategoryBinder.CategoryExpandListener, QuickSendNoteSaver.SaveCallback {
    public final Object $target;

    public NewPaymentCallbacks(Object obj) {
        this.$target = obj;
    }

    @Override
    public void onSaveFinish(String error, String noteGuid, boolean done) {
        UnaryFunction unaryFunction = (UnaryFunction) this.$target;
        // Log the save result at info level
        if (Timber.isLoggable(4, null)) {
            Timber.log(4, null, null, "preset createPresetNote saved note, error="
                    + error + ", noteGuid=" + noteGuid + ", done=" + done);
        }
        // A null target is allowed in the save role, and then the result is only logged. The error
        // string is logged but never passed on; only the note GUID reaches the function.
        if (unaryFunction != null) {
            unaryFunction.invoke(noteGuid);
        }
    }

    @Override
    public void onSkuSelected(int i, boolean z, boolean z2, ServiceLevelSkuData serviceLevelSkuData, ServicePeriodSkuData servicePeriodSkuData) {
        NewPaymentFragment.applySkuSelection((NewPaymentFragment) this.$target, i, z, z2, serviceLevelSkuData, servicePeriodSkuData);
    }

    @Override
    public void onExpandChanged(TaskCategoryInfo taskCategoryInfo, boolean z) {
        TaskFragment.onCategoryChanged((TaskFragment) this.$target, taskCategoryInfo, z);
    }
}
