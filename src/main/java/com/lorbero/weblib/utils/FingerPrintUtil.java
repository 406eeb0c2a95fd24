/*
 * Runs one fingerprint recognition through FingerprintManagerCompat after three device checks,
 * passing each system callback on to the caller's listener unchanged. The cancellation signal sits
 * in a static field, so only one recognition is tracked at a time. A second callFingerPrint
 * replaces the signal, and cancel then stops only the newer one.
 */
package com.lorbero.weblib.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * 指纹识别：检查设备条件后开始识别，结果通过 OnCallBackListener 返回
 */
public class FingerPrintUtil {

    /**
     * The signal of the recognition in progress, null when none runs.
     */
    private static CancellationSignal mCancellationSignal;

    /**
     * Reports the first unmet condition (no hardware, no secure lock screen, no enrolled
     * fingerprint) and stops there; otherwise calls onAuthenticationStart and starts recognition.
     */
    public static void callFingerPrint(final OnCallBackListener listener, Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        if (!manager.isHardwareDetected()) {
            listener.onSupportFailed();
            return;
        }
        // A missing keyguard service counts as an insecure device, so this check cannot throw on
        // null.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            listener.onInsecurity();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            listener.onEnrollFailed();
            return;
        }
        listener.onAuthenticationStart();
        mCancellationSignal = new CancellationSignal();
        // No crypto object is passed, so a success only confirms an enrolled fingerprint and
        // unlocks no key.
        manager.authenticate(null, 0, mCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                listener.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger was read but not recognised. Recognition keeps running, so this can
                // fire several times.
                listener.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                listener.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                listener.onAuthenticationSucceeded(result);
            }
        }, null);
    }

    /**
     * 取消正在进行的指纹识别
     */
    public static void cancel() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            // Cleared so that calling cancel again does nothing.
            mCancellationSignal = null;
        }
    }

    public interface OnCallBackListener {
        /** 设备没有指纹硬件 */
        void onSupportFailed();

        /** 设备没有设置安全锁屏 */
        void onInsecurity();

        /** 设备没有录入指纹 */
        void onEnrollFailed();

        /** 即将开始识别 */
        void onAuthenticationStart();

        /**
         * Final for this recognition; no further callbacks follow it.
         */
        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }
}
