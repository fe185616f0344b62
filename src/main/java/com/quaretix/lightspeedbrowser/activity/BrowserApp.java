/*
 * An empty Application subclass; the tracking tests require that the running app is one.
 */
package com.quaretix.lightspeedbrowser.activity;

import android.app.Application;

public class BrowserApp extends Application {
}
