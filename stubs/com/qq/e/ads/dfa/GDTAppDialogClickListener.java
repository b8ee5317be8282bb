package com.qq.e.ads.dfa;

/** Stand-in for the GDT SDK's install-dialog listener. */
public interface GDTAppDialogClickListener {

    void onButtonClick(int which);
}
