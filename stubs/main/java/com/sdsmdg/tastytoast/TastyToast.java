/*
 * Stand-in for TastyToast (com.sdsmdg:tastytoast), which is not served here. It shows a
 * plain android.widget.Toast with the text, without TastyToast's animated icons. It holds
 * only the members the app calls.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int SUCCESS = 1;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
