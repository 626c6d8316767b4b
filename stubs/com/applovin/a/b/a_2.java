// Stand-in declaration for the AppLovin SDK, so that the app's com.applovin files compile; nothing of the SDK is rebuilt.
package com.applovin.a.b;

public class a_2 implements com.applovin.c.a_2 {
}
