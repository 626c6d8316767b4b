// Stand-in for the Appnext ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
