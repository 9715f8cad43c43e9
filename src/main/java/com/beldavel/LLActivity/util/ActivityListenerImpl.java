package com.beldavel.LLActivity.util;

import android.content.Intent;

/**
 * ActivityListener that does nothing: subclasses override the events they need.
 */
public class ActivityListenerImpl implements ActivityListener {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }
}
