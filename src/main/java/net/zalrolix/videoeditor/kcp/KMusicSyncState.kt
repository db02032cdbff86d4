/*
 * Bundles the endpoint, last sync time and status text into one value.
 */
package net.zalrolix.videoeditor.kcp

data class KMusicSyncState(val endpoint: String, val lastSyncMs: Long, val status: String)
