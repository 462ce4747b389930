// Stand-in for the MSA device-id library entry point; there is no native part to load here, so it does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
        // nothing to initialise in the stand-in
    }
}
