/*
 * Sound cards that currently play audio over USB, keyed by ALSA card ("card=N"). Each card keeps
 * the set of sources that reported it, so it stays registered until every source has removed it.
 * AudioDeviceMatcher asks it whether a USB input shares its card with an output, which marks a
 * USB headset rather than a pure USB microphone.
 */
package io.github.dalvario.phonemicguard.hook

import java.util.concurrent.ConcurrentHashMap

object UsbAudioCardRegistry {
    private val cards = ConcurrentHashMap<String, MutableSet<String>>()

    fun registerOutputCard(address: String, source: String) {
        val key = AudioDeviceConstants.INSTANCE.extractAlsaCardKey(address) ?: return
        cards.computeIfAbsent(key) { ConcurrentHashMap.newKeySet() }.add(source)
    }

    fun unregisterOutputCard(address: String, source: String) {
        val key = AudioDeviceConstants.INSTANCE.extractAlsaCardKey(address) ?: return
        cards.computeIfPresent(key) { _, sources -> sources.apply { remove(source) }.takeIf { it.isNotEmpty() } }
    }

    fun hasOutputForAddress(address: String): Boolean {
        val key = AudioDeviceConstants.INSTANCE.extractAlsaCardKey(address) ?: return false
        return cards.containsKey(key)
    }

    fun snapshotCards(): List<String> = cards.entries.sortedBy { it.key }.map { "${it.key} (${it.value.sorted().joinToString(",")})" }
}
