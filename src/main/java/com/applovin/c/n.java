/*
 * Mutable options holder: each setter stores one field that a matching getter returns, and the
 * defaults are set when the object is created.
 */
package com.applovin.c;

public class n {
    private boolean a = false;
    private String d = f.c.c();
    private String e = (g.b.a() + "," + g.a.a() + "," + com.applovin.a.b.h.b.a());
    /**
     * -1 is what e() returns until a(long) is called.
     */
    private long c = -1L;
    /**
     * No code here writes f_2, so h() always returns false.
     */
    private boolean f_2 = false;
    private boolean b = false;

    public void a(long c) {
        this.c = c;
    }

    public void a(String d) {
        this.d = d;
    }

    public void a(boolean a) {
        this.a = a;
    }

    public void b(String e) {
        this.e = e;
    }

    public void b(boolean b) {
        this.b = b;
    }

    public boolean c() {
        return this.a;
    }

    public boolean d() {
        return this.b;
    }

    public long e() {
        return this.c;
    }

    public String f() {
        return this.d;
    }

    public String g() {
        return this.e;
    }

    public boolean h() {
        return this.f_2;
    }
}
