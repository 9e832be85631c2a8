package com.le4.net;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule { }
