package com.minevex.libads;

/** Declared by InterstitialAdSlot for a provider this app does not create. */
class NexageAdListener {
}
