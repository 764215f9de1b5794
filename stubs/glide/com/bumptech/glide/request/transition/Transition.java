// Stand-in for Glide's Transition (com.bumptech.glide), an unserved image loader: the animation a resource is shown with.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
