package com.master.booster.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import world.unguent.celery.R;

/**
 * The title row of the small screens: their title, and a back button that closes them.
 */
class TitleBar {

    static void setup(final Activity activity, CharSequence title) {
        ((TextView) activity.findViewById(R.id.main_title_text)).setText(title);
        activity.findViewById(R.id.main_title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
