// Stand-in for the NativeX ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId);
}
