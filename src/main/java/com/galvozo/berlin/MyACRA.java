package com.galvozo.berlin;

import android.app.Application;

import com.galvozo.berlin_demo.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports hold only the version code, package name, OS version and stack trace, and are sent
 * to the form URI after a toast.
 */
@ReportsCrashes (

        formUri = "https://wargames.example/bugreport.php", customReportContent = {
                ReportField.APP_VERSION_CODE, // VersionCode of app
                ReportField.PACKAGE_NAME, // PackageName of app
                ReportField.ANDROID_VERSION, // Device OS Version
                ReportField.STACK_TRACE
        },
        
		mode = ReportingInteractionMode.TOAST, // user will be notified if he hits a bug
        resToastText = R.string.crash_toast_text,
        
        forceCloseDialogAfterToast = true
		
        )


public class MyACRA extends Application {
	
        @Override
        public void onCreate() {

        // ACRA.init runs before super.onCreate so that its crash handler is in place as early as
        // possible during startup.
        ACRA.init(this);
        super.onCreate();
        }
}
