/*
 * Contract of three listener setters, plus calls taking an ad and a string, only a string, or
 * nothing.
 */
package com.applovin.adview;

public interface d {
    void a(com.applovin.c.i listener);

    void a(com.applovin.c.b listener);

    void a(com.applovin.c.c listener);

    void a(com.applovin.c.a_2 ad, String str);

    void a();

    void a(String str);
}
