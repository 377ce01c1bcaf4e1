/*
 * Launches the editor on OS X: keeps the RootPane UI out of the Quaqua look and feel, marks the
 * singleton application as OS X, then passes it to startApplication.
 */
package com.dalvara.pe;

import ch.randelshofer.quaqua.QuaquaManager;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.util.Arrays;
import java.util.HashSet;

public class MacStarter extends Starter {
    public static void main(String[] args) {
        QuaquaManager.setExcludedUIs(new HashSet<>(Arrays.asList(new String[]{"RootPane"})));
        com.dalvara.pe.core.PADEditApplication app = com.dalvara.pe.core.PADEditApplication.getInstance();
        app.setPlatform(AbstractApplication.Platform.OS_X);
        startApplication(app);
    }
}
