package app.config;

import com.zaldelix.thieves.google.R;

/**
 * The app's notification drawables: the large picture and the small status bar icon.
 */
public class DrawableResources {
    public static final int iconLarge = R.drawable.a;
    public static final int iconSmall = R.drawable.e;
}
