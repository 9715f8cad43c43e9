/*
 * Holder for ILLActivityListener, the lifecycle and activity-result callbacks that
 * ActivityListener extends.
 */
package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces {

    public interface ILLActivityListener {

        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();

        void onPause();

        void onStop();

        void onResume();
    }
}
