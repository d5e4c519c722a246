/*
 * Splits an Int into four big-endian bytes by masking each byte in place, then shifting it down.
 */
package com.garnotec.nexo.utils.extensions

// Big-endian: most significant byte first
fun Int.toBytes(): ByteArray {
    val bytes = ByteArray(4)
    bytes[3] = (this and 0xFF).toByte()
    bytes[2] = (0xFF shl 8 and this ushr 8).toByte()
    bytes[1] = (0xFF shl 16 and this ushr 16).toByte()
    bytes[0] = (0xFF shl 24 and this ushr 24).toByte()
    return bytes
}
