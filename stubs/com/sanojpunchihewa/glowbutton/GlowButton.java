/*
 * Stand-in for the GlowButton library, which is not served by the registries this build reaches.
 * It is a plain android.widget.Button without the glow effect.
 */
package com.sanojpunchihewa.glowbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GlowButton extends Button {
    public GlowButton(Context context) {
        super(context);
    }

    public GlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
