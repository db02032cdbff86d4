package net.zalrolix.videoeditor.license

/**
 * The plan the app runs on: Free exports carry the watermark, Pro exports do not.
 */
enum class LicenseState { Free, Pro }
