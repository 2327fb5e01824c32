package com.evernote.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.obnevio.R;

import buildinfo.BuildInfo;

import java.util.concurrent.Callable;

public class InformationActivity extends EvernoteActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_layout);
        final TextView messageView=(TextView)findViewById(R.id.mesg);
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {
                String s = FileUtils2.readRawResourceText(getApplicationContext(), R.raw.notice).toString();
                // The raw text uses plain line breaks, which HTML parsing would collapse, so each
                // one becomes a <br/> first.
                s = s.replace("\n", "<br/>");
                String copyRightTimes = "Copyright 2007-"+getCopyRightYear(InformationActivity.this)+" Northwind";
                s = s.replaceFirst("Copyright 2007-2019 Northwind", copyRightTimes);
                // When CrashReporter reports Nougat or later, the overload that takes a flags
                // argument is used, with 0 as the flags; older versions get the single-argument
                // form.
                return CrashReporter.isNougatOrLater() ?
                        Html.fromHtml(s, 0) : Html.fromHtml(s);
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturnItem("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence s) throws Exception {
                messageView.setText(s);
            }
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted as a page view each time the screen becomes visible, not only when it is
        // created.
        Tracker.trackPageView("/attributions");
    }

    static String getCopyRightYear(InformationActivity informationActivity) {
        final String copyRightYear = BuildInfo.getInstance(Evernote.getAppContext()).getSectionValue(BuildInfo.Section.BUILD, BuildInfo.Key.COPYRIGHT_YEAR);
        LOGGER.debug("getCopyRightYear from ReleaseProperties :" + (copyRightYear == null ? "null" : copyRightYear), null);
        // Fixed year used when the release properties provide none
        String year = "2021";
        if (copyRightYear == null || copyRightYear.equals("null")) {
            LOGGER.info("getCopyRightYear from stable value :" + year, null);
            return year;
        }
        return copyRightYear;
    }
}
