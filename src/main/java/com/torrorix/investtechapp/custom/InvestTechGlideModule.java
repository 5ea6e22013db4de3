package com.torrorix.investtechapp.custom;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Glide's annotation processor generates {@link GlideApp}, the API the activities load images with, from this module. */
@GlideModule
public final class InvestTechGlideModule extends AppGlideModule {
}
