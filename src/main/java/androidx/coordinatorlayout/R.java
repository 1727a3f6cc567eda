package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static final int coordinatorLayoutStyle = 2130903186;

    public static final int keylines = 2130903295;

    public static final int layout_anchor = 2130903301;

    public static final int layout_anchorGravity = 2130903302;

    public static final int layout_behavior = 2130903303;

    public static final int layout_dodgeInsetEdges = 2130903350;

    public static final int layout_insetEdge = 2130903360;

    public static final int layout_keyline = 2130903361;

    public static final int statusBarBackground = 2130903507;

    private attr() {}
  }

  public static final class id {
    public static final int bottom = 2131230814;

    public static final int end = 2131230881;

    public static final int left = 2131230919;

    public static final int none = 2131230937;

    public static final int right = 2131230963;

    public static final int start = 2131231004;

    public static final int top = 2131231036;

    private id() {}
  }

  public static final class style {
    public static final int Widget_Support_CoordinatorLayout = 2131689823;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CoordinatorLayout;

    public static final int CoordinatorLayout_statusBarBackground = 1;

    public static final int CoordinatorLayout_keylines = 0;

    public static final int[] CoordinatorLayout_Layout;

    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    static {
      int[] layoutAttrs = { 16842931, 2130903301, 2130903302, 2130903303, 2130903350, 2130903360, 2130903361 };
      int[] coordinatorAttrs = { 2130903295, 2130903507 };
      CoordinatorLayout = coordinatorAttrs;
      CoordinatorLayout_Layout = layoutAttrs;
    }

    private styleable() {}
  }
}
