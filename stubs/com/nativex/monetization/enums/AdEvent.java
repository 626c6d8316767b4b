// Stand-in for the NativeX ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_FILL, ERROR
}
