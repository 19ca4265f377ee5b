package com.belmelix.mathballs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's answer that it has OpenGL ES 2.0, which Robolectric, having no EGL, cannot give. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		// Always true, so every emulated device counts as able to run GLES 2.0.
		return true;
	}
}
