// Stand-in declaration for the AppLovin SDK, so that the app's com.applovin files compile; nothing of the SDK is rebuilt.
package com.applovin.a.a;

public class s {
    public long g() {
        return 0;
    }

    public long h() {
        return 0;
    }
}
