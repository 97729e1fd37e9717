/*
 * Shows a single-choice dialog of font sizes, stores the picked index under the "FontSize"
 * preference and broadcasts it with FONT_ACTION; getSizeAsFloat turns a stored index into a text
 * size.
 */
package com.selmerex.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selmerex.android.R;
import com.selmerex.android.controller.PreferencesManager;

/**
 * Lets the user pick the font size and holds the available sizes.
 */
public class FontSizeDialog extends DialogFragment {

    public static final String FONT_ACTION = "com.selmerex.android.fontsizechanged";
    /**
     * Size codes are positions in the font_sizes array. The dialog saves the clicked index as the
     * code, so that array has to list small, default and large in this order.
     */
    public static final int FONT_SMALL = 0;
    public static final int FONT_DEFAULT = 1;
    public static final int FONT_MEDIUM = FONT_DEFAULT;
    public static final int FONT_LARGE = 2;
    public static final String EXTRA_SIZE = "ExtraSize";

    public static FontSizeDialog newInstance() {
        return new FontSizeDialog();
    }

    /**
     * Maps a code to a size: 0 gives 10f and 2 gives 14f, while 1 or any other value, such as 5 or
     * -1, falls through the default case to 12f.
     */
    public static float getSizeAsFloat(int size) {
        float fontSize = 12f;

        switch (size) {
            default:
            case FONT_MEDIUM:
                break;
            case FONT_SMALL:
                fontSize = 10f;
                break;
            case FONT_LARGE:
                fontSize = 14f;
                break;
        }
        return fontSize;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final SharedPreferences prefs = PreferencesManager.getPreferences(getActivity());
        // Falls back to FONT_DEFAULT when nothing is stored, and this value also selects the
        // preselected item.
        final int currentSize = prefs.getInt("FontSize", FONT_DEFAULT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.font_size)
                .setSingleChoiceItems(R.array.font_sizes, currentSize, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // update the preference
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("FontSize", which);
                        // commit writes synchronously, so the value is stored before the broadcast
                        // is sent, and receivers that read the preference see it.
                        editor.commit();
                        // notify all activities/fragments
                        Intent intent = new Intent(FontSizeDialog.FONT_ACTION);
                        intent.putExtra(FontSizeDialog.EXTRA_SIZE, which);
                        // Receivers get the chosen index in EXTRA_SIZE and can convert it with
                        // getSizeAsFloat.
                        getActivity().sendBroadcast(intent);
                        // dismiss the dialog
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
