/*
 * Holds SharedPreferences key names, grouped by the preferences file named in each
 * NoteSPAnnotation: notes_preferences, speech_preferences and bill_tips. Every key is marked
 * supportFBE = true and given a numeric type of 1, 2 or 4. @Keep stops code shrinking from
 * removing or renaming the fields and their annotations.
 */
package com.vivo.notes.sharedpreferences;

import androidx.annotation.Keep;

import com.vivo.notes.easyshare.annotation.NoteSPAnnotation;

public class SharedPreferencesConstant {
    /**
     * Unlike the keys, this value is neither final nor annotated, so any code can reassign it at
     * runtime.
     */
    public static int DEFAULT_VERSION = 5100;

    // ****************************************** SharedPreference **************************************
    /**
     * 自动账单开关状态
     */
    @NoteSPAnnotation(name = "notes_preferences", supportFBE = true, type = 4)
    @Keep
    public static final String SP_AUTO_BILL_SWITCH_STATUS = "sp_auto_bill_switch_status";
    /**
     * 列表排序
     */
    @NoteSPAnnotation(name = "notes_preferences", supportFBE = true, type = 1)
    @Keep
    public static final String LIST_SORT_ORDER = "list_sort_order";
    /**
     * 列表展示类型
     */
    @NoteSPAnnotation(name = "notes_preferences", supportFBE = true, type = 1)
    @Keep
    public static final String LIST_DISPLAY_STYLE = "list_display_style";

    /**
     * 语音储存状态
     */
    @NoteSPAnnotation(name = "speech_preferences", supportFBE = true, type = 2)
    @Keep
    public static final String SPEECH_STORE_ENABLE = "speech_store_enable";
    /**
     * 语音地址信息获取状态
     */
    @NoteSPAnnotation(name = "speech_preferences", supportFBE = true, type = 2)
    @Keep
    public static final String SPEECH_LOCATION_SHOW = "speech_location_show";

    /**
     * 账单提示每日提醒设置
     */
    @NoteSPAnnotation(name = "bill_tips", supportFBE = true, type = 4)
    @Keep
    public static final String BILL_DAILY_ALARM_TIME = "bill_daily_alarm_time";

    /**
     *  账单提示每日是否提醒
     */
    @NoteSPAnnotation(name = "bill_tips", supportFBE = true, type = 2)
    @Keep
    public static final String IS_BILL_DAILY_ALARM_OPEN = "is_bill_daily_alarm_open";
}
