package com.dy.csjdy.utlis;

import android.content.Context;

public class Material {
    /** The id of the named resource of this type in the app's package, 0 when there is none. */
    public static int getId(String name, String type, Context context) {
        // Looked up by name on each call, so cache ids that are used often.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
