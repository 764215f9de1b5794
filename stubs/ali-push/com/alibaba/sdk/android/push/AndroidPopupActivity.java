// Stand-in for Ali cloud push's AndroidPopupActivity (com.alibaba.sdk.android.push), an unserved vendor SDK: the screen a
// vendor channel's notification opens. It reads the push from its intent (extras "title", "summary" and "extraMap", a JSON
// object) and hands it to onSysNoticeOpened; an intent without a title carries no push.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent == null ? null : intent.getStringExtra("title");
        if (title == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        String json = intent.getStringExtra("extraMap");
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, object.getString(key));
                }
            } catch (JSONException e) {
                return;
            }
        }
        onSysNoticeOpened(title, intent.getStringExtra("summary"), extras);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extras);
}
