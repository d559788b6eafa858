/*
 * Wraps the system vibrator service with static calls for a one-shot pulse, a repeating or single
 * waveform pattern, and cancel. Both vibrate methods do nothing when mShouldVibrate is false. They
 * use VibrationEffect from API 26 and fall back to the older calls below that.
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.util.Objects;

public class VibratorUtil {
    private static final String TAG = "[FMP]" + VibratorUtil.class.getSimpleName();

    /**
     * 定时执行
     */
    public static void Vibrate(Activity mContext, long milliseconds,boolean mShouldVibrate) {
        Vibrator vibrator;
        vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (mShouldVibrate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                Log.d(TAG, "--------------Vibrate()------------" + milliseconds + mShouldVibrate);
            } else {
                Objects.requireNonNull(vibrator).vibrate(milliseconds);
                Log.d(TAG, "--------------Vibrate()------------" + milliseconds + mShouldVibrate);
            }
        }
    }

    /**
     * 循环执行
     */
    public static void Vibrate(Activity mContext, long[] pattern, boolean repeat,boolean mShouldVibrate) {
        Vibrator vibrator;
        vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (mShouldVibrate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Repeat index 1 loops from the pattern's second entry, so the leading delay plays
                // once, and -1 plays the pattern once; for example {0, 500, 300} repeats 500 ms on
                // and 300 ms off until StopVibrate.
                VibrationEffect vibe = VibrationEffect.createWaveform(pattern, repeat ? 1 : -1);
                Objects.requireNonNull(vibrator).vibrate(vibe);
                Log.d(TAG, "--------------Vibrate()------------" + repeat + mShouldVibrate);
            } else {
                Log.d(TAG, "--------------Vibrate()------------" + repeat + mShouldVibrate);
                Objects.requireNonNull(vibrator).vibrate(pattern, repeat ? 1 : -1);
            }
        }
    }


    /**
     * 停止震动
     */
    public static void StopVibrate(Activity mContext) {    //停止震动
        // Cancels any vibration in progress, including a repeating pattern, which otherwise never
        // ends.
        Log.d(TAG, "--------------StopVibrate()------------");
        Vibrator vibrator;
        vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        Objects.requireNonNull(vibrator).cancel();
    }
}
