/*
 * Collects hook activity counters, registered hook points and a bounded in-memory log. It packs
 * these, together with device, framework and Bluetooth codec details, into one status Bundle.
 * Until attachFramework is called, messages reach only the local buffer and are not forwarded to
 * the Xposed framework. The counters and hook list use concurrent types, while the log deque is
 * guarded by synchronizing on the deque itself.
 */
package io.github.dalvario.phonemicguard.hook

import android.os.Build
import android.os.Bundle
import android.util.Log
import io.github.libxposed.api.XposedInterface
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object HookDiagnostics {

    private const val TAG = "PhoneMicGuard"
    /**
     * This is the log capacity: once 60 entries are held, each new line drops the oldest.
     */
    private const val MAX_LOGS = 60

    /**
     * Volatile so that a framework attached on one thread is seen by loggers on other threads.
     */
    @Volatile private var framework: XposedInterface? = null

    private val wiredBlockedCount = AtomicInteger(0)
    private val btBlockedCount = AtomicInteger(0)
    private val btScoPreventedCount = AtomicInteger(0)
    private val downgradedCount = AtomicInteger(0)
    private val btAllowedCount = AtomicInteger(0)

    private val hookPoints = CopyOnWriteArrayList<String>()
    private val logBuffer = ArrayDeque<String>(MAX_LOGS)
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private val timeFmt = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue() = SimpleDateFormat("HH:mm:ss", Locale.US)
    }

    fun attachFramework(fw: XposedInterface) = run { framework = fw }
    fun incrementBlocked() { wiredBlockedCount.incrementAndGet() }
    fun incrementBtBlocked() { btBlockedCount.incrementAndGet() }
    fun incrementBtScoPrevented() { btScoPreventedCount.incrementAndGet() }
    fun incrementDowngraded() { downgradedCount.incrementAndGet() }
    fun incrementBtAllowed() { btAllowedCount.incrementAndGet() }

    fun recordHookPoint(desc: String) {
        // A repeated description is stored once, but every call still writes a log line.
        if (desc !in hookPoints) hookPoints.add(desc)
        logInfo("Hook ready: $desc", verbosePlatform = true)
    }

    fun logInfo(msg: String, verbosePlatform: Boolean = false) {
        val stamped = "${timeFmt.get()?.format(Date())} $msg"
        synchronized(logBuffer) {
            if (logBuffer.size >= MAX_LOGS) logBuffer.removeFirst()
            logBuffer.addLast(stamped)
        }
        // Lines go to the framework only when verbosePlatform is set, and a failing framework log
        // call is caught so it does not propagate to the caller.
        if (verbosePlatform) runCatching { framework?.log(Log.INFO, TAG, msg) }
    }

    fun logError(context: String, t: Throwable) {
        val msg = "ERR[$context]: ${t.javaClass.simpleName}: ${t.message}"
        // The buffered copy is not forwarded here, so the error reaches the framework once,
        // through the call below with the throwable attached.
        logInfo(msg, verbosePlatform = false)
        runCatching { framework?.log(Log.ERROR, TAG, msg, t) }
    }

    fun toStatusBundle(trackedInputs: List<String>): Bundle {
        // The copy is taken under the lock, so the Bundle gets a stable list while other threads
        // keep logging.
        val logs = synchronized(logBuffer) { ArrayList(logBuffer) }
        val fw = framework
        // The plain "libxposed" label is used both when no framework is attached and when reading
        // its properties throws.
        val fwSummary = if (fw != null) {
            runCatching {
                "${fw.frameworkName} ${fw.frameworkVersion} (API ${fw.apiVersion})"
            }.getOrElse { "libxposed" }
        } else "libxposed"
        val btSnapshot = BluetoothAudioHook.INSTANCE.queryLatestCodecSnapshot()

        return Bundle().apply {
            putBoolean("active", true)
            putInt("sdk_int", Build.VERSION.SDK_INT)
            putInt("api_version", runCatching { fw?.apiVersion ?: 0 }.getOrDefault(0))
            putString("framework_summary", fwSummary)
            putString(
                "device_info",
                "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE} / API ${Build.VERSION.SDK_INT})"
            )
            putInt("blocked_count", wiredBlockedCount.get())
            putInt("bt_blocked_count", btBlockedCount.get())
            putInt("bt_sco_prevented_count", btScoPreventedCount.get())
            putInt("downgraded_count", downgradedCount.get())
            putInt("bt_allowed_count", btAllowedCount.get())
            // The codec snapshot is nested using the keys that BluetoothCodecSnapshot.fromBundle
            // reads back.
            putBundle("bt_codec_bundle", btSnapshot.toBundle())
            putStringArrayList("hook_points", ArrayList(hookPoints))
            putStringArrayList("usb_output_cards", ArrayList(UsbAudioCardRegistry.snapshotCards()))
            putStringArrayList("tracked_inputs", ArrayList(trackedInputs))
            putStringArrayList("logs", logs)
        }
    }
}
