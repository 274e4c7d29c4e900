package io.nn.neun

/**
 * The splash screen's overlay slot: SplashActivity keeps one and nothing shows an overlay, so it
 * carries no behaviour.
 */
class SplashOverlay
