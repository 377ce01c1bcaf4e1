/*
 * Launches the editor on Windows by tagging the singleton application with the Windows platform
 * before passing it to startApplication.
 */
package com.dalvara.pe;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

public class WinStarter extends Starter {
    public static void main(String[] args) {
        AbstractApplication app = com.dalvara.pe.core.PADEditApplication.getInstance();
        app.setPlatform(AbstractApplication.Platform.WINDOWS);
        startApplication(app);
    }
}
