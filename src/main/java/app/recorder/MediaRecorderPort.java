/*
 * Extends MediaRecorder with pause and resume calls that work where those methods are hidden or
 * live in a vendor extension class. Two static blocks run once at class load: the first looks up
 * resume and pause on MediaRecorder and pause and setHDRecordMode on the extension class, making
 * each accessible; the second reads a vendor feature flag for HD recording. Each lookup sits in
 * its own try, so a failure leaves only that field null and is logged. pauseRecording and
 * resumeRecording then choose at call time among the methods that were found.
 */
package app.recorder;

import android.media.MediaRecorder;

import app.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * simple solution for compatibility between different release.
 * MTK doesn't implement pause() in MediaRecorder.java,however, it has an
 * additional class com.mediatek.media.MediaRecorderEx.java.
 * The hidden methods are looked up and called via reflection.
 **/
public class MediaRecorderPort extends MediaRecorder {
    private static final String TAG = "SR/MediaRecorderPort";

    /**
     * Each of these stays null when its lookup fails; the recording methods test for null to pick
     * a path.
     */
    private static Method sResumeMethod = null;
    private static Method sPauseMethod = null;
    private static Method sPauseMethodEx = null;
    private static Method sSetHDRecordModeMethodEx = null;
    /**
     * Parameter list for the extension pause, which takes the recorder as its single argument.
     */
    private static final Class[] sPauseArgTypes = {MediaRecorder.class};

    static {
        try {
            LogUtils.debug(TAG, "<static>,load sResumeMethod");
            // The class is looked up again in each block, so a failure here affects only this
            // field.
            Class c = Class.forName("android.media.MediaRecorder");
            sResumeMethod = c.getDeclaredMethod("resume");
            if (sResumeMethod != null) {
                sResumeMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.error(TAG, "<static>,NoSuchMethodException: resume");
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, "<static>,ClassNotFoundException: " +
                    "android.media.MediaRecorder");
        }

        try {
            LogUtils.debug(TAG, "<static>,load sPauseMethod");
            Class c = Class.forName("android.media.MediaRecorder");
            // getDeclaredMethod also finds non-public methods, and setAccessible lets them be
            // invoked.
            sPauseMethod = c.getDeclaredMethod("pause");
            if (sPauseMethod != null) {
                sPauseMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.error(TAG, "<static>,NoSuchMethodException: pause");
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG,
                    "<static>,ClassNotFoundException: android.media.MediaRecorder");
        }

        try {
            LogUtils.debug(TAG, "<static>,load sPauseMethodEx");
            Class clsMRE = Class.forName("com.mediatek.media.MediaRecorderEx");
            // Asks for a pause that takes one MediaRecorder, matching sPauseArgTypes; any other
            // signature ends in NoSuchMethodException and leaves the field null.
            sPauseMethodEx = clsMRE.getDeclaredMethod("pause", sPauseArgTypes);
            if (sPauseMethodEx != null) {
                sPauseMethodEx.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.error(TAG, "<static>,NoSuchMethodException: pause");
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG,
                    "<static>,ClassNotFoundException: com.mediatek.media.MediaRecorderEx");
        }
        try {
            LogUtils.debug(TAG, "<static>,load sSetHDRecordModeMethodEx");
            Class mediatek_MediaRecorderEx = Class.forName("com.mediatek.media.MediaRecorderEx");
            Class[] mParemeters = new Class[]{android.media.MediaRecorder.class, int.class, boolean.class};
            sSetHDRecordModeMethodEx = mediatek_MediaRecorderEx.getDeclaredMethod("setHDRecordMode",
                    mParemeters);
            if (sSetHDRecordModeMethodEx != null) {
                LogUtils.debug(TAG, "<static>,load sSetHDRecordModeMethodEx = "
                        + sSetHDRecordModeMethodEx);
                sSetHDRecordModeMethodEx.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.error(TAG, "<static>,NoSuchMethodException: setHDRecordMode");
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG,
                    "<static>,ClassNotFoundException: com.mediatek.media.MediaRecorderEx");
        } catch (IllegalArgumentException e) {
            LogUtils.debug(TAG, "<static>,IllegalArgumentException = " + e);
            e.printStackTrace();
        } catch (RuntimeException e) {
            LogUtils.debug(TAG, "<static>,RuntimeException = " + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.debug(TAG, "<static>,Exception = " + e);
            e.printStackTrace();
        }

    }

    /**
     * constructor
     *
     */
    public MediaRecorderPort() {
        super();
    }

    /**
     * Method for pausing recording Work around implement, since mediatek
     * doesn't provide pause for normal use.
     *
     */
    public void pauseRecording(int outputfile_format) {
        // The MediaRecorder pause is preferred, the extension pause is tried only when that lookup
        // failed, and when neither was found the call does nothing.
        if (sPauseMethod != null) {
            try {
                LogUtils.debug(TAG, "<pause>,MediaRecoder.pause");
                // Failures inside pause arrive as InvocationTargetException and are rethrown as
                // IllegalStateException, so the caller can tell that recording did not pause.
                sPauseMethod.invoke(this);
            } catch (IllegalAccessException e) {
                LogUtils.error(TAG, "<pause>,IllegalAccessException = " + e);
            } catch (InvocationTargetException e) {
                LogUtils.error(TAG, "<pause>,InvocationTargetException = " + e);
                throw new IllegalStateException(e.getCause());
            } catch (IllegalArgumentException e) {
                LogUtils.error(TAG, "<pause>,IllegalArgumentException = " + e);
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "<pause>,NullPointerException = " + e);
            }
        } else if (sPauseMethodEx != null) {
            {
                try {
                    LogUtils.debug(TAG, "MediaRecorderEx.pause");
                    // The recorder is passed both as receiver and as the single argument. Unlike
                    // the first path, an InvocationTargetException here is only logged, so a
                    // failed pause is not reported to the caller.
                    sPauseMethodEx.invoke(this, new Object[]{this});
                } catch (IllegalAccessException e) {
                    LogUtils.error(TAG, "<pause>,IllegalAccessException = " + e);
                } catch (InvocationTargetException e) {
                    LogUtils.error(TAG, "<pause>,InvocationTargetException = "
                            + e);
                } catch (IllegalArgumentException e) {
                    LogUtils.error(TAG, "<pause>,IllegalArgumentException = "
                            + e);
                } catch (NullPointerException e) {
                    LogUtils.error(TAG, "<pause>,NullPointerException = " + e);
                }
            }
        }
    }

    /**
     * resume recording
     *
     */
    public void resumeRecording(int outputfile_format) {
        // Without the resume method, recording continues through start instead.
        if (sResumeMethod != null) {
            LogUtils.debug(TAG, "<resume>,MediaRecorder.resume()");
            try {
                sResumeMethod.invoke(this);
            } catch (IllegalAccessException e) {
                LogUtils.error(TAG, "<resume>,IllegalAccessException = " + e);
            } catch (InvocationTargetException e) {
                LogUtils.error(TAG,
                        "<resume>,InvocationTargetException = " + e);
                // A failure inside resume is rethrown as IllegalStateException carrying the
                // original cause, as in pauseRecording.
                throw new IllegalStateException(e.getCause());
            } catch (IllegalArgumentException e) {
                LogUtils.error(TAG,
                        "<resume>,IllegalArgumentException = " + e);
            } catch (NullPointerException e) {
                LogUtils.error(TAG, "<resume>,NullPointerException = " + e);
            }
        } else {
            LogUtils.debug(TAG, "<resume>,MediaRecorder.start()");
            super.start();
        }
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * This initializer must stay above the static block below: Java runs them in text order, so an
     * initializer placed after the block would reset the value read there to false.
     */
    private static boolean mSupportHDRec = false;

    static {
        try {
            LogUtils.debug(TAG, "<static>,com.mediatek.common.featureoption.FeatureOption");
            Class clazzFeatureOption = Class.forName("com.mediatek.common.featureoption.FeatureOption");
            // getBoolean receives this instance; for a static field Java ignores the object
            // argument.
            Object obj = clazzFeatureOption.newInstance();
            Field sSupportHDRec =
                    clazzFeatureOption.getField("MTK_AUDIO_HD_REC_SUPPORT");
            // Stays false when the class or field is missing or the class cannot be instantiated
            // or the field read.
            mSupportHDRec = sSupportHDRec.getBoolean(obj);
            LogUtils.debug(TAG, "<static>,load HDRECMODE_FIELD_NAME,mSupportHDRec = "
                    + mSupportHDRec);
        } catch (NoSuchFieldException e) {
            LogUtils.error(TAG, "<static>,NoSuchFieldException: MTK_AUDIO_HD_REC_SUPPORT");
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, "<static>,ClassNotFoundException: com.mediatek.common.featureoption.FeatureOption");
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
