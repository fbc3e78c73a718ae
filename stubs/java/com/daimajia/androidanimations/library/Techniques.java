// Stand-in for AndroidViewAnimations (com.daimajia.androidanimations.library): the techniques the app plays.
package com.daimajia.androidanimations.library;

public enum Techniques {
	FadeIn, FadeInDown, FadeOut, FadeOutUp, Pulse, ZoomIn, ZoomOut;

	public BaseViewAnimator getAnimator() {
		return new BaseViewAnimator(this);
	}
}
