/*
 * Picks one network interface's six-byte hardware address and formats it as uppercase hex pairs
 * joined by colons.
 */
package io.nn.neun

import java.net.NetworkInterface

/**
 * Facts about this device that logins send.
 */
class DeviceInfo {
    /**
     * The hardware address of wlan0, else eth0, else the first interface that has one, as
     * "AA:BB:CC:DD:EE:FF"; "02:00:00:00:00:00" (what Android reports when it hides it) if none.
     */
    fun getMacAddress(): String {
        val interfaces = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.hardwareAddress?.size == 6 }
        val chosen = interfaces.firstOrNull { it.name == "wlan0" }
            ?: interfaces.firstOrNull { it.name == "eth0" }
            ?: interfaces.firstOrNull()
        // Each byte is formatted as unsigned, so the byte -86 prints as "AA".
        return chosen?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: "02:00:00:00:00:00"
    }
}
