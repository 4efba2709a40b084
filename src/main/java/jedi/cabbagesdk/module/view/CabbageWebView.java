/*
 * Overrides only the pay result hook, so every code and message the inherited page reports goes
 * straight to the CabbageSDK singleton's doCpPayCallback.
 */
package jedi.cabbagesdk.module.view;

import garmevik.jedigames.platform.GarmeVikWebView;

import jedi.cabbagesdk.module.CabbageSDK;

/**
 * The aggregator's pay page: the platform's pay page, reporting to the game through CabbageSDK.
 */
public class CabbageWebView extends GarmeVikWebView {
    @Override
    protected void payCallback(int code, String msg) {
        CabbageSDK.getsInst().doCpPayCallback(code, msg);
    }
}
