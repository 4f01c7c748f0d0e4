/*
 * Shows a no-title dialog with a don't-show-again check box and Later and Buy buttons. The check
 * box displays the inverse of the show_purchase flag and writes it back on every change. Buy
 * dismisses the dialog first, then starts billing on the main screen. It does this either directly
 * or by registering a one-shot lifecycle listener and bringing that screen to the front. On
 * dismissal, the host's app tour starts when the static flag allows it.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Offers the "remove_ads" upgrade. Buy runs MainDGDGActivity's billing flow; "don't show again"
 * clears the "main" pref show_purchase that gates the start-up prompt. When MainDGDGActivity asked
 * for it, dismissing this dialog opens the app tour.
 */
public class PurchaseDGDialog extends DialogFragment {

    public static PurchaseDGDialog newInstance() {
        return new PurchaseDGDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_dg_purchase, container, false);
        CheckBox cbDontShowAgain = v.findViewById(R.id.cbDontShowAgain);
        // A missing pref counts as true, so the box starts unchecked until the user opts out.
        cbDontShowAgain.setChecked(!requireContext().getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("show_purchase", true));
        cbDontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) ->
                buttonView.getContext().getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("show_purchase", !isChecked).apply());
        v.findViewById(R.id.btnLater).setOnClickListener(view -> dismiss());
        v.findViewById(R.id.btnBuy).setOnClickListener(view -> {
            // The activity is captured before dismiss because the fragment may be detached
            // afterwards, when requireActivity would throw.
            Activity host = requireActivity();
            dismiss();
            buyDG(host);
        });
        return v;
    }

    /**
     * Billing lives in MainDGDGActivity. From any other screen the main screen is brought back to
     * the front and the flow starts there once it resumes.
     */
    void buyDG(Activity host) {
        if (host instanceof MainDGDGActivity) {
            ((MainDGDGActivity) host).showPurchaseDialog();
            return;
        }
        Application application = host.getApplication();
        // The listener removes itself on the first resume of a MainDGDGActivity, so the billing
        // dialog is shown once per Buy press.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (activity instanceof MainDGDGActivity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    ((MainDGDGActivity) activity).showPurchaseDialog();
                }
            }

            @Override public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(@NonNull Activity activity) {}
            @Override public void onActivityPaused(@NonNull Activity activity) {}
            @Override public void onActivityStopped(@NonNull Activity activity) {}
            @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
            @Override public void onActivityDestroyed(@NonNull Activity activity) {}
        });
        // CLEAR_TOP together with SINGLE_TOP brings back an existing main screen, finishing the
        // activities above it, instead of creating a new instance. Its resume then fires the
        // listener registered above.
        host.startActivity(new Intent(host, MainDGDGActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The host is read before super.onDismiss, since the fragment can lose its activity once
        // dismissal completes.
        Activity host = getActivity();
        super.onDismiss(dialog);
        // The tour restarts from its first screen, index 0.
        if (MainDGDGActivity.shouldShowAppTourDialogOnPurchaseDialogDismiss && host instanceof MainDGDGActivity) {
            ((MainDGDGActivity) host).currentDemoScreen = 0;
            ((MainDGDGActivity) host).showAppTourDialog();
        }
    }
}
