/*
 * Marks the app's Glide module so Glide generates the GlideApp loader.
 */
package com.le4.net;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule { }
