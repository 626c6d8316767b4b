// Stand-in declaration for the AppLovin SDK, so that the app's com.applovin files compile; nothing of the SDK is rebuilt.
package com.applovin.a.b;

public enum h {
    b;

    public String a() {
        return name();
    }
}
