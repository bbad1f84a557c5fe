package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        /**  = Color to use for the background of a CardView.

         <p>May be a color value, in the form of <code>#<i>rgb</i></code>,
         <code>#<i>argb</i></code>, <code>#<i>rrggbb</i></code>, or
         <code>#<i>aarrggbb</i></code>.
         */
        public static final int cardBackgroundColor = 0x7f030079;
        /**  = Corner radius to use for a CardView.

         <p>May be a floating point value, such as "<code>1.2</code>".

         May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int cardCornerRadius = 0x7f03007a;
        /**  = Base elevation value to use for the CardView; must be equal
         or larger to 0.

         <p>May be a floating point value, such as "<code>1.2</code>".

         May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int cardElevation = 0x7f03007b;
        /**  = Maximum elevation value of the CardView; it can't be larger
         than <code>cardElevation</code>. CardView will change elevation between
         having this value and <code>cardElevation</code> when pressed.

         <p>May be a floating point value, such as "<code>1.2</code>".

         May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int cardMaxElevation = 0x7f03007d;
        /**  = Whether CardView should add extra padding to content to avoid overlaps
         with rounded corners on pre-Lollipop platforms.

         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int cardPreventCornerOverlap = 0x7f03007e;
        /**  = Whether CardView should apply extra padding to the content on platforms
         Lollipop and above, where intrinsic padding is part of the CardView implementation.

         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int cardUseCompatPadding = 0x7f03007f;
        /**  = Inner padding between the edges of the CardView and children of the
         CardView.

         <p>May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int contentPadding = 0x7f0300cd;
        /**  = Bottom padding between the children and bottom edge of CardView.

         <p>May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int contentPaddingBottom = 0x7f0300ce;
        /**  = Left padding between the children and left edge of CardView.

         <p>May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int contentPaddingLeft = 0x7f0300cf;
        /**  = Right padding between the children and right edge of CardView.

         <p>May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int contentPaddingRight = 0x7f0300d0;
        /**  = Top padding between the children and top edge of CardView.

         <p>May be a dimension value, which is a floating point number appended with a
         unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and
         mm (millimeters).

         This may also be a reference to a resource (in the form
         "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         theme attribute (in the form
         "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         containing a value of this type.
         */
        public static final int contentPaddingTop = 0x7f0300d1;

        public static final int cardViewStyle = 0x7f030080;

        private attr() {}
    }
    public static final class color {
        public static final int cardview_dark_background = 0x7f05002f;
        public static final int cardview_light_background = 0x7f050030;
        public static final int cardview_shadow_end_color = 0x7f050031;
        public static final int cardview_shadow_start_color = 0x7f050032;
        private color() {}
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f060052;
        public static final int cardview_default_elevation = 0x7f060053;
        public static final int cardview_default_radius = 0x7f060054;
        private dimen() {}
    }
    public static final class style {
        public static final int Base_CardView = 0x7f100015;
        public static final int CardView = 0x7f1000ea;
        public static final int CardView_Dark = 0x7f1000eb;
        public static final int CardView_Light = 0x7f1000ec;
        private style() {}
    }
    public static final class styleable {
        /**  Attributes that can be used with a CardView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td></td></tr>
         <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td></td></tr>
         <tr><td><code>{@link #CardView_cardBackgroundColor cardBackgroundColor}</code></td><td> = Color to use for the background of a CardView.</td></tr>
         <tr><td><code>{@link #CardView_cardCornerRadius cardCornerRadius}</code></td><td> = Corner radius to use for a CardView.</td></tr>
         <tr><td><code>{@link #CardView_cardElevation cardElevation}</code></td><td> = Base elevation value to use for the CardView; must be equal</td></tr>
         <tr><td><code>{@link #CardView_cardMaxElevation cardMaxElevation}</code></td><td> = Maximum elevation value of the CardView; it can't be larger</td></tr>
         <tr><td><code>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</code></td><td> = Whether CardView should add extra padding to content to avoid overlaps</td></tr>
         <tr><td><code>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</code></td><td> = Whether CardView should apply extra padding to the content on platforms</td></tr>
         <tr><td><code>{@link #CardView_contentPadding contentPadding}</code></td><td> = Inner padding between the edges of the CardView and children of the</td></tr>
         <tr><td><code>{@link #CardView_contentPaddingBottom contentPaddingBottom}</code></td><td> = Bottom padding between the children and bottom edge of CardView.</td></tr>
         <tr><td><code>{@link #CardView_contentPaddingLeft contentPaddingLeft}</code></td><td> = Left padding between the children and left edge of CardView.</td></tr>
         <tr><td><code>{@link #CardView_contentPaddingRight contentPaddingRight}</code></td><td> = Right padding between the children and right edge of CardView.</td></tr>
         <tr><td><code>{@link #CardView_contentPaddingTop contentPaddingTop}</code></td><td> = Top padding between the children and top edge of CardView.</td></tr>
         </table>
         @see #CardView_android_minHeight
         @see #CardView_android_minWidth
         @see #CardView_cardBackgroundColor
         @see #CardView_cardCornerRadius
         @see #CardView_cardElevation
         @see #CardView_cardMaxElevation
         @see #CardView_cardPreventCornerOverlap
         @see #CardView_cardUseCompatPadding
         @see #CardView_contentPadding
         @see #CardView_contentPaddingBottom
         @see #CardView_contentPaddingLeft
         @see #CardView_contentPaddingRight
         @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {
            0x0101013f, 0x01010140, 0x7f030079, 0x7f03007a,
            0x7f03007b, 0x7f03007d, 0x7f03007e, 0x7f03007f,
            0x7f0300cd, 0x7f0300ce, 0x7f0300cf, 0x7f0300d0,
            0x7f0300d1
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minHeight}
          attribute's value can be found in the {@link #CardView} array.

          @attr name android:minHeight
        */
        public static final int CardView_android_minHeight = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minWidth}
          attribute's value can be found in the {@link #CardView} array.

          @attr name android:minWidth
        */
        public static final int CardView_android_minWidth = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#cardBackgroundColor}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a color value, in the form of <code>#<i>rgb</i></code>,
          <code>#<i>argb</i></code>, <code>#<i>rrggbb</i></code>, or
          <code>#<i>aarrggbb</i></code>.


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_cardBackgroundColor = 2;
        /**
          <p>This symbol is the offset where the {@link R.attr#cardCornerRadius}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a floating point value, such as "<code>1.2</code>".


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_cardCornerRadius = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#cardElevation}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a floating point value, such as "<code>1.2</code>".


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_cardElevation = 4;
        /**
          <p>This symbol is the offset where the {@link R.attr#cardMaxElevation}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a floating point value, such as "<code>1.2</code>".


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_cardMaxElevation = 5;
        /**
          <p>This symbol is the offset where the {@link R.attr#cardPreventCornerOverlap}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
          <p>This symbol is the offset where the {@link R.attr#cardUseCompatPadding}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
          <p>This symbol is the offset where the {@link R.attr#contentPadding}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_contentPadding = 8;
        /**
          <p>This symbol is the offset where the {@link R.attr#contentPaddingBottom}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_contentPaddingBottom = 9;
        /**
          <p>This symbol is the offset where the {@link R.attr#contentPaddingLeft}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_contentPaddingLeft = 10;
        /**
          <p>This symbol is the offset where the {@link R.attr#contentPaddingRight}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_contentPaddingRight = 11;
        /**
          <p>This symbol is the offset where the {@link R.attr#contentPaddingTop}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as "<code>14.5sp</code>".
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).


          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr description
        */
        public static final int CardView_contentPaddingTop = 12;
        private styleable() {}
    }
}
