// Forwards to com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(int).
package io.nn.neun;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public final class it2 {
    public static DrawableTransitionOptions o(int duration) {
        return DrawableTransitionOptions.withCrossFade(duration);
    }
}
