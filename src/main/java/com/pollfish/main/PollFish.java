package com.pollfish.main;

/**
 * The survey SDK's anchor class: its class loader is the one that finds the resources bundled
 * with the SDK on the class path (app.example.ResourceCacheTask looks them up through it).
 */
public final class PollFish {
    private PollFish() {
    }
}
