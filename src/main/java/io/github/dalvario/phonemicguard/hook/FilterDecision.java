/*
 * Lists each outcome of the microphone filter, pairing a block flag with a human-readable reason
 * for logs or display. Every ALLOW_* constant carries false and every BLOCK_* constant carries
 * true, so getShouldBlock alone decides whether a device is filtered.
 */
package io.github.dalvario.phonemicguard.hook;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FilterDecision {
    ALLOW_DISABLED(false, "模块总开关已关闭"),
    ALLOW_BLUETOOTH(false, "蓝牙麦拦截未开启（放行）"),
    ALLOW_BT_CELLULAR_CALL(false, "蜂窝通话自动放行蓝牙麦"),
    ALLOW_OUTPUT(false, "输出设备放行"),
    ALLOW_OTHER_INPUT(false, "非目标输入设备放行"),
    ALLOW_35MM_DISABLED(false, "未启用 3.5mm 拦截"),
    ALLOW_USB_DISABLED(false, "未启用 Type-C 拦截"),
    ALLOW_PURE_USB_MIC(false, "纯 USB 外置麦克风（无放音通道）放行"),

    BLOCK_35MM(true, "拦截 3.5mm/模拟耳机麦"),
    BLOCK_USB_HEADSET(true, "拦截 Type-C 数字耳机麦"),
    BLOCK_USB_COMBO_DEVICE(true, "拦截 Type-C 转接线/复合耳机麦"),
    BLOCK_PURE_USB_MIC(true, "拦截纯 USB 外置麦克风（已开启全拦）"),
    BLOCK_BT_SCO(true, "拦截经典蓝牙耳机麦 (SCO/A2DP)"),
    BLOCK_BT_BLE(true, "拦截蓝牙 LE Audio 耳机麦");

    /**
     * Built once from values(), so getEntries hands out the same shared collection on each call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    private final boolean shouldBlock;

    private final String reason;

    private FilterDecision(boolean shouldBlock, String reason) {
        this.shouldBlock = shouldBlock;
        this.reason = reason;
    }

    public final boolean getShouldBlock() { return shouldBlock; }

    public final String getReason() { return reason; }

    public static EnumEntries getEntries()  {
        return ENTRIES;
    }
}
