package com.mivarix.resources;

/**
 * Resource IDs.
 */
public final class ResourceIds {
  /**
   * R.styleable IDs.
   */
  public static final class Styleable {
    /**
     * R.styleable.WelcomeCoordinatorLayout_indicatorSelected ID.
     */
    public static final int WelcomeCoordinatorLayout_indicatorSelected = 1;

    /**
     * R.styleable.WelcomeCoordinatorLayout_indicatorUnselected ID.
     */
    public static final int WelcomeCoordinatorLayout_indicatorUnselected = 0;

    /**
     * R.styleable.WelcomeCoordinatorLayout_scrollingEnabled ID.
     */
    public static final int WelcomeCoordinatorLayout_scrollingEnabled = 3;

    /**
     * R.styleable.WelcomeCoordinatorLayout_showIndicators ID.
     */
    public static final int WelcomeCoordinatorLayout_showIndicators = 2;

    /**
     * R.styleable.WelcomePageLayout_LayoutParams_destiny ID.
     */
    public static final int WelcomePageLayout_LayoutParams_destiny = 1;

    /**
     * R.styleable.WelcomePageLayout_LayoutParams_view_behavior ID.
     */
    public static final int WelcomePageLayout_LayoutParams_view_behavior = 0;

    /**
     * R.styleable.WelcomeCoordinatorLayout ID array.
     */
    public static final int[] WelcomeCoordinatorLayout = { 2130772257, 2130772258, 2130772259, 2130772260 };

    /**
     * R.styleable.WelcomePageLayout_LayoutParams ID array.
     */
    public static final int[] WelcomePageLayout_LayoutParams = { 2130772261, 2130772262 };
  }
}
