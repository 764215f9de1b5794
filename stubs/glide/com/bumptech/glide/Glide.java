// Stand-in for Glide (com.bumptech.glide), an unserved image loader: with(context).asBitmap().load(bitmap).into(target)
// hands a loaded bitmap straight to the target; a null model gives the target nothing, as Glide does for a failed load.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;

public final class Glide {
    private Glide() {}

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static final class RequestManager {
        public BitmapRequest asBitmap() {
            return new BitmapRequest();
        }
    }

    public static final class BitmapRequest {
        private Bitmap model;

        public BitmapRequest load(Bitmap bitmap) {
            model = bitmap;
            return this;
        }

        public <T extends SimpleTarget<Bitmap>> T into(T target) {
            if (model != null) target.onResourceReady(model, null);
            return target;
        }
    }
}
