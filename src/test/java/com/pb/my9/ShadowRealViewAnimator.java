package com.pb.my9;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps a displayed child of its own that does not wrap
 * round as Android's does, so a ViewFlipper built by adding pages shows none of them. This empty
 * shadow takes its place (robolectric.properties), so ViewFlipper runs Android's real code.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
