// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): called members only.
// It hands the share screen's result to the callback registered for its request code: OK gives
// onSuccess with the "postId" extra, an "error" extra gives onError, anything else onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

/**
 * Here CallbackManager is a concrete class, whereas in the Facebook SDK it is an interface whose
 * Factory returns an internal implementation.
 */
public class CallbackManager {
    private final Map<Integer, FacebookCallback> callbacks = new HashMap<Integer, FacebookCallback>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
