package com.fenvetia.support;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.R;

/**
 * The resources the support views use, taken from the app's R, which aapt builds from the app's
 * and the support library's resources.
 */
public class SupportResources {

    static {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static class StyleableRes {
        public static final int[] AlertDialog = R.styleable.AlertDialog;
    }

    public static class AttrRes {
        public static final int alertDialogStyle = R.attr.alertDialogStyle;
    }

    public static class LayoutRes {
        public static final int alert_dialog_progress = R.layout.alert_dialog_progress;
        public static final int progress_dialog = R.layout.progress_dialog;
    }

    public static class IdRes {
        public static final int progress = R.id.progress;
        public static final int progress_number = R.id.progress_number;
        public static final int progress_percent = R.id.progress_percent;
        public static final int message = R.id.message;
    }
}
