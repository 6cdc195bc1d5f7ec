/*
 * Intercepts every non-abstract overload of AudioSystem.setDeviceConnectionState and parses its
 * arguments into a device, state and codec. USB output events go to UsbAudioCardRegistry and
 * Bluetooth output events go to BluetoothAudioHook. Input connections are judged by
 * AudioDeviceMatcher, and a blocked one returns a status without running the real method. Connect
 * events for trackable inputs are kept in trackedInputs with an argument snapshot and whether they
 * were blocked. The two reconcile functions re-judge those entries against a new config or call
 * state and replay the stored call with the state flipped, keeping blockedByUs in step. install
 * must run first so replays can use the ORIGIN invoker, and thread-local guards keep replays and
 * nested calls from being judged again.
 */
package io.github.dalvario.phonemicguard.hook

import io.github.dalvario.phonemicguard.config.HookConfigStore
import io.github.dalvario.phonemicguard.config.ModuleConfig
import io.github.libxposed.api.XposedInterface
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

/**
 * Entry point hook for AudioSystem.setDeviceConnectionState(...).
 *
 * Handles:
 * - USB audio output card registration (arrived/left)
 * - Input device gating (USB-IN / Bluetooth)
 * - Bluetooth call-guard (cellular call bypass)
 * - Hot-toggle reconciliation (disconnect/reconnect matched devices on config change)
 *
 * Every replay uses getInvoker().setType(ORIGIN) so it invokes the REAL
 * AudioSystem.setDeviceConnectionState directly, bypassing our interceptor.
 */
object AudioSystemHook {

    /**
     * Compared against the parsed state argument; any other value passes through without tracking
     * or registry changes.
     */
    private const val STATE_AVAILABLE = 1
    private const val STATE_UNAVAILABLE = 0

    /**
     * Written by install and read by replayOrigin to choose between the ORIGIN invoker and plain
     * reflection.
     */
    @Volatile private var moduleRef: XposedInterface? = null

    /** Stored connection events so we can replay disconnect+reconnect for hot-toggle. */
    data class TrackedInput(
        val key: String,
        val method: java.lang.reflect.Method,
        val argsSnapshot: Array<Any?>,
        val stateArgIndex: Int,
        val device: ParsedAudioDevice,
        @Volatile var blockedByUs: Boolean,
    )

    /**
     * Keyed by stableKey, so a later connect for the same device overwrites its entry and a
     * disconnect removes it. The interceptor thread and reconcile callers share it, which is why
     * it is a concurrent map and each entry is also locked during reconcile.
     */
    private val trackedInputs = ConcurrentHashMap<String, TrackedInput>()

    /**
     * ThreadLocal guard so that replaying the original call (for hot-toggle/reconcile)
     * does NOT re-enter our interceptor. Works together with ORIGIN invoker.
     */
    private val internalReplayGuard = object : ThreadLocal<Boolean>() {
        override fun initialValue() = false
    }

    /** Nesting depth of the interceptor on the current thread; nested calls pass straight through. */
    private val reentryDepth = object : ThreadLocal<Int>() {
        override fun initialValue() = 0
    }

    /**
     * stateArgIndex records where the state int sits so a replay can overwrite only that slot;
     * codecFormat is 0 when the call carries none.
     */
    data class ParsedInvocation(
        val device: ParsedAudioDevice,
        val stateArgIndex: Int,
        val state: Int,
        val codecFormat: Int,
    )

    /**
     * Tries three argument layouts in order and returns null when none fits, which makes the
     * interceptor pass the call through unchanged.
     */
    private fun parseInvocation(args: Array<Any?>): ParsedInvocation? {
        // New-style: (AudioDeviceAttributes, int state, [int codec, ...])
        if (args.size >= 2) {
            val attrs = args[0]
            if (attrs != null && attrs.javaClass.name == "android.media.AudioDeviceAttributes") {
                // A non-Int second argument rejects the call outright instead of falling through
                // to the later layouts.
                val state = args[1] as? Int ?: return null
                val codec = args.getOrNull(2) as? Int ?: 0
                return ParsedInvocation(AudioDeviceMatcher.parseFromAttributes(attrs), 1, state, codec)
            }
        }
        // Legacy-style: (int device, int state, String address, String name, [int codec])
        if (args.size >= 2 && args[0] is Int && args[1] is Int) {
            // Example: [type, 1, "addr", "name", 5] gives state 1 at index 1 and codec 5; a
            // missing address or name becomes null.
            val legacyType = args[0] as Int
            val address = args.getOrNull(2) as? String
            val name = args.getOrNull(3) as? String
            return ParsedInvocation(
                AudioDeviceMatcher.parseFromLegacyInt(legacyType, address, name),
                1, args[1] as Int, args.getOrNull(4) as? Int ?: 0,
            )
        }
        // Fallback scan
        for (i in args.indices) {
            val arg = args[i]
            if (arg != null && arg.javaClass.name == "android.media.AudioDeviceAttributes") {
                // Example: [x, attrs, "s", 0, 3] finds attrs at index 1 and the first Int after it
                // at index 3, so state 0 and codec 3. Attributes with no later Int are skipped and
                // the scan goes on.
                val stateIdx = (i + 1 until args.size).firstOrNull { args[it] is Int } ?: continue
                return ParsedInvocation(
                    AudioDeviceMatcher.parseFromAttributes(arg),
                    stateIdx, args[stateIdx] as Int, args.getOrNull(stateIdx + 1) as? Int ?: 0,
                )
            }
        }
        return null
    }

    /**
     * Core interception logic. Returns null for passthrough, or the status to return
     * to short-circuit blocked audio devices.
     *
     * Replay calls (via ORIGIN invoker) do NOT go through here.
     */
    private fun evaluateAndTrack(method: java.lang.reflect.Method, args: Array<Any?>): Int? {
        val invocation = parseInvocation(args) ?: return null
        val parsed = invocation.device
        val state = invocation.state
        // Read once so one event is judged against a single config.
        val cfg = HookConfigStore.INSTANCE.current()

        // ---- USB OUTPUT registration ----
        if (parsed.isUsbOutput) {
            // USB output events only update the card registry and always proceed; a state other
            // than 0 or 1 changes nothing.
            when (state) {
                STATE_AVAILABLE -> {
                    UsbAudioCardRegistry.registerOutputCard(parsed.address, "audio_sys_out")
                    if (cfg.verboseLog) {
                        HookDiagnostics.logInfo("USB output ON: ${parsed.summary()}", true)
                    }
                }
                STATE_UNAVAILABLE -> {
                    UsbAudioCardRegistry.unregisterOutputCard(parsed.address, "audio_sys_out")
                    if (cfg.verboseLog) HookDiagnostics.logInfo("USB output OFF: ${parsed.summary()}", true)
                }
            }
            return null
        }

        // ---- BLUETOOTH OUTPUT: route to BT connection-event handler ----
        if (parsed.isBluetooth && parsed.isOutput) {
            // Bluetooth output events also always proceed, with the codec passed on for that
            // handler.
            BluetoothAudioHook.INSTANCE.onBluetoothOutputConnectionEvent(parsed, state, invocation.codecFormat)
            return null
        }

        // ---- CENTRALIZED INPUT CONNECTION GATING ----
        if (!parsed.isInput) return null

        val key = parsed.stableKey()

        // A disconnect is never blocked, and dropping the entry keeps reconcile passes from
        // replaying a device that is gone.
        if (state == STATE_UNAVAILABLE) {
            trackedInputs.remove(key)
            if (cfg.verboseLog) HookDiagnostics.logInfo("Input disconnect pass-through: ${parsed.summary()}", true)
            return null
        }

        if (state != STATE_AVAILABLE) return null

        // The call state feeds the decision, so a Bluetooth input can be allowed only while a
        // cellular call is active.
        val cellularCall = BluetoothAudioHook.INSTANCE.isInCellularCall()
        val decision = AudioDeviceMatcher.evaluateInputConnection(parsed, cfg, UsbAudioCardRegistry, cellularCall)

        if (AudioDeviceMatcher.isTrackableManagedInput(parsed)) {
            // Only inputs the matcher treats as trackable are stored. The args are cloned so a
            // reused caller array cannot change later replays, and blockedByUs records whether the
            // real device state was suppressed.
            trackedInputs[key] = TrackedInput(key, method, args.clone(), invocation.stateArgIndex, parsed, decision.shouldBlock)
        }

        if (decision.shouldBlock) {
            // This status is returned in place of the real call, and it is chosen per device by
            // the matcher.
            val success = AudioDeviceMatcher.blockedReturnStatusFor(parsed)
            if (parsed.isBluetooth) HookDiagnostics.incrementBtBlocked() else HookDiagnostics.incrementBlocked()
            HookDiagnostics.logInfo("BLOCKED ${parsed.summary()} -> ${decision.reason} (ret=$success)", true)
            return success
        } else {
            if (parsed.isBluetooth) HookDiagnostics.incrementBtAllowed()
            // Allowed events are logged only in verbose mode, except the cellular-call bypass,
            // which is always logged.
            if (cfg.verboseLog || decision == FilterDecision.ALLOW_BT_CELLULAR_CALL) {
                HookDiagnostics.logInfo("ALLOWED ${parsed.summary()} -> ${decision.reason}", true)
            }
            return null
        }
    }

    /**
     * Uses ORIGIN invoker so the REAL AudioSystem.setDeviceConnectionState runs.
     *
     * The internalReplayGuard is set for safety (in case any framework code re-enters our hook).
     *
     * @return true if the replay actually executed (and thus caused a device state toggle).
     */
    private fun replayOrigin(input: TrackedInput, stateOverride: Int): Boolean = try {
        // Cloned again so the stored snapshot keeps its first state value for later replays in
        // either direction.
        val replayArgs = input.argsSnapshot.clone()
        replayArgs[input.stateArgIndex] = stateOverride

        // Set before the call and cleared in finally, so any re-entry of the hooked method on this
        // thread goes straight to the real method.
        internalReplayGuard.set(true)
        try {
            val module = moduleRef
            if (module != null) {
                module.getInvoker(input.method)
                    .setType(XposedInterface.Invoker.Type.ORIGIN)
                    .invoke(null, *replayArgs)
            } else {
                // Without a module reference the call goes through plain reflection and so enters
                // the interceptor, but the guard set above makes it proceed at once.
                input.method.isAccessible = true
                input.method.invoke(null, *replayArgs)
            }
        } finally {
            internalReplayGuard.set(false)
        }
        // True only means the call returned without throwing; its returned status is not
        // inspected.
        true
    } catch (t: Throwable) {
        // Any throwable, including one from the real method, is logged and reported as false, so
        // callers leave blockedByUs unchanged and a later pass can try again.
        HookDiagnostics.logError("reconcileHotToggle(${input.device.summary()})", t)
        false
    }

    fun install(module: XposedInterface, loader: ClassLoader) {
        moduleRef = module
        // Looks the class up in the given loader first, then with a null loader; if both fail,
        // nothing is hooked.
        val audioSystem = ReflectUtil.INSTANCE.findClassOrNull("android.media.AudioSystem", loader)
            ?: ReflectUtil.INSTANCE.findClassOrNull("android.media.AudioSystem", null)
            ?: run {
                HookDiagnostics.logInfo("AudioSystem class not found!", true)
                return
            }

        var hookCount = 0
        for (m in audioSystem.declaredMethods) {
            // Each matching overload gets its own hook, because parseInvocation handles their
            // differing argument layouts.
            if (m.name != "setDeviceConnectionState" ||
                Modifier.isAbstract(m.modifiers)
            ) continue

            // A failure on one overload is logged and the loop continues with the rest.
            runCatching {
                module.hook(m)
                    .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                    .intercept { chain: XposedInterface.Chain ->
                        if (internalReplayGuard.get() == true) return@intercept chain.proceed()

                        val depth = reentryDepth.get() ?: 0
                        // If the real method calls another hooked overload on this thread, the
                        // inner call proceeds unjudged, so one event is evaluated once; the
                        // finally block restores the depth.
                        if (depth > 0) return@intercept chain.proceed()
                        reentryDepth.set(depth + 1)
                        try {
                            // An exception during evaluation is logged and treated as a
                            // pass-through, so the real connection call still runs.
                            val result = runCatching { evaluateAndTrack(m, chain.args.toTypedArray()) }
                            result.exceptionOrNull()?.let {
                                HookDiagnostics.logError("AudioSystem.setDeviceConnectionState", it)
                            }
                            // A non-null status short-circuits the call, so the caller gets it and
                            // the real method never runs.
                            result.getOrNull() ?: chain.proceed()
                        } finally {
                            reentryDepth.set(depth)
                        }
                    }
                hookCount++
                val params = m.parameterTypes.joinToString(",") { it.simpleName }
                HookDiagnostics.recordHookPoint("AudioSystem.setDeviceConnectionState($params)")
            }.onFailure {
                HookDiagnostics.logError("hook AudioSystem.setDeviceConnectionState", it)
            }
        }

        // Zero hooks is only logged, and install still returns normally.
        if (hookCount == 0) {
            HookDiagnostics.logInfo("Warning: no AudioSystem.setDeviceConnectionState overload hooked", true)
        }
    }

    /**
     * Apply Bluetooth call-guard for a cellular call transition.
     *
     * Re-evaluates every tracked BT input against the given call-state and calls
     * [replayOrigin] (ORIGIN invoker path) only when the block state genuinely changed,
     * keeping `blockedByUs` in sync so a later reconcile pass does not double-replay
     * the same transition.
     *
     * Returns the number of devices whose state actually toggled.
     */
    fun reconcileBluetoothForCallState(inCall: Boolean): Int {
        // Read once so every device in this pass is judged against the same config.
        val config = HookConfigStore.INSTANCE.current()
        var toggled = 0

        // Non-Bluetooth entries are skipped, since only Bluetooth inputs have a call-dependent
        // decision here.
        trackedInputs.values.forEach { input ->
            if (!input.device.isBluetooth) return@forEach
            // Locking the entry keeps this pass and reconcileHotToggle from interleaving on one
            // device, so each check of blockedByUs stays paired with its update.
            synchronized(input) {
                val decision = AudioDeviceMatcher.evaluateInputConnection(
                    input.device, config, UsbAudioCardRegistry, inCall,
                )
                // Example: an input blocked at connect becomes allowed once inCall is true, so
                // state 1 is replayed, blockedByUs becomes false and the count becomes 1. When the
                // call ends, the other branch replays state 0. When the states already match,
                // nothing is replayed.
                if (!decision.shouldBlock && input.blockedByUs) {
                    // Cellular bypass: deliver a real (re)connect.
                    if (replayOrigin(input, STATE_AVAILABLE)) {
                        input.blockedByUs = false
                        toggled++
                        HookDiagnostics.logInfo("Call-guard RESTORED ${input.device.summary()} (cellular call)", true)
                    }
                } else if (decision.shouldBlock && !input.blockedByUs) {
                    // Call ended while this device should be blocked: drop it again.
                    if (replayOrigin(input, STATE_UNAVAILABLE)) {
                        input.blockedByUs = true
                        toggled++
                        HookDiagnostics.logInfo("Call-guard RE-BLOCKED ${input.device.summary()} (call ended)", true)
                    }
                }
            }
        }
        // Counts only replays that returned without throwing, in both directions.
        return toggled
    }

    /**
     * Called after config changes (hot-toggle).
     * Uses replayOrigin() (ORIGIN invoker path) for both directions so device state actually toggles,
     * then resets the hot forceUse state.
     *
     * Returns the number of devices whose state actually toggled.
     */
    fun reconcileHotToggle(config: ModuleConfig): Int {
        // When hot toggle is off this returns 0 with no replays and no forceUse reset.
        if (!config.hotToggleEnabled) return 0
        // The live call state keeps a Bluetooth input allowed by the cellular bypass from being
        // cut off during a call.
        val cellularCall = BluetoothAudioHook.INSTANCE.isInCellularCall()
        var reconnectCount = 0

        trackedInputs.values.forEach { input ->
            synchronized(input) {
                val decision = AudioDeviceMatcher.evaluateInputConnection(
                    input.device, config, UsbAudioCardRegistry, cellularCall,
                )
                // A newly blocked device gets a replayed disconnect and bumps the same block
                // counters as a fresh block at connect time.
                if (decision.shouldBlock && !input.blockedByUs) {
                    // Replay a disconnect through the real AudioSystem.setDeviceConnectionState.
                    val applied = replayOrigin(input, STATE_UNAVAILABLE)
                    if (applied) {
                        input.blockedByUs = true
                        reconnectCount++
                        if (input.device.isBluetooth) HookDiagnostics.incrementBtBlocked()
                        else HookDiagnostics.incrementBlocked()
                        HookDiagnostics.logInfo("Hot-toggle DISCONNECTED ${input.device.summary()}", true)
                    }
                } else if (!decision.shouldBlock && input.blockedByUs) {
                    val applied = replayOrigin(input, STATE_AVAILABLE)
                    if (applied) {
                        input.blockedByUs = false
                        reconnectCount++
                        HookDiagnostics.logInfo("Hot-toggle RESTORED ${input.device.summary()}", true)
                    }
                }
            }
        }

        // Runs after every replay, even when nothing toggled.
        BluetoothAudioHook.INSTANCE.applyHotForceUseReset(config)
        return reconnectCount
    }

    /** Snapshot of current tracked inputs with their block status (read-only). */
    fun snapshotTrackedInputs(): List<String> {
        // Each entry becomes its device summary plus a status label chosen by blockedByUs, in the
        // map's iteration order.
        return trackedInputs.values.map { input ->
            val status = if (input.blockedByUs) "已拦截" else "已放行"
            "${input.device.summary()} [$status]"
        }
    }
}
