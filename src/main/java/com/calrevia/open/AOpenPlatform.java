package com.calrevia.open;

import android.content.Intent;

import com.calrevia.IOpenPlatform;

/**
 * Base for login platforms. Activity results are ignored unless a platform overrides this.
 */
public abstract class AOpenPlatform implements IOpenPlatform {
	// Platforms that need activity results override this
	public void onActivityResult(int requestCode, int resultCode, Intent data){};
}
