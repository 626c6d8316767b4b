// Stand-in for the NativeX ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

public interface OnAdEventV2 {
    void onEvent(AdEvent event, AdInfo ad, String placement);
}
