/*
 * Lifecycle and activity-result hooks: the same five methods ILLActivityListener already declares,
 * declared again here.
 */
package com.beldavel.LLActivity.util;

import android.content.Intent;

public interface ActivityListener extends LLInterfaces.ILLActivityListener {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onPause();

    void onStop();

    void onResume();
}
