package com.belmelia.comunidade.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.layouts.SquareButton;
import com.belmelia.comunidade.services.ServiceData;

/**
 * Resolves colors from strings, service data, global defaults and structure config, then applies
 * them to views as text, link or background colors. Most setters follow the same order. They start
 * from the ServiceData color, falling back to the matching Globals color, and let the Config entry
 * for id plus a suffix such as ".titlecolor" replace it when that color still equals the global
 * one. Finally -1 is turned into white. The WhiteBack methods skip all of this and apply a Globals
 * white-back color directly. setTextColorDeep walks a view tree so one color reaches every nested
 * TextView.
 */
public class ColorUtils {

    public static int getColor(String col) {
        // The -1 default is the same int as opaque white (0xFFFFFFFF), which is why callers map -1
        // to Color.WHITE.
        return getColor(col, -1);
    }

    /**
     * Helper method that return a valid color or the default color
     */
    public static int getColor(String col, int defaultColor) {
        try {
            // The value is trimmed before Color.parseColor, so " #ff0000 " parses as red.
            return (col != null ? Color.parseColor(col.trim()) : defaultColor);
        } catch (Exception e) {
            try {
                // The retry adds a leading '#', so a bare "ff0000" also parses; this retry does
                // not trim. A value that fails both attempts returns defaultColor.
                return Color.parseColor("#" + col);
            } catch (Exception e1) {
                return defaultColor;
            }
        }
    }

    /**
     * Helper method that iterates all viewgroups recursively
     * and sets all textviews with new color
     */
    public static void setTextColorDeep(View v, int color) {
        // EditTexts are skipped even though they are TextViews, as is the view with id dfDatan.
        // Recursion happens only for ViewGroups, so every nested TextView under v is reached.
        if (v instanceof TextView && !(v instanceof EditText) && v.getId() != R.id.dfDatan) {
            ((TextView) v).setTextColor(color);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTextColorDeep(vg.getChildAt(i), color);
            }
        }
    }

    /**
     * Sets the title text color
     */
    public static void setTitleColor(View v, ServiceData sdata, String id) {

        if (v == null) {
            return;
        }

        int color = -1;

        Config c = null;
        if (Globals.getStructure() != null) {
            // The key is id plus ".titlecolor", so id "home" looks up "home.titlecolor". With no
            // structure loaded, c stays null and the config step does nothing.
            c = Globals.getStructure().getConfig(id + ".titlecolor");
        }

        if (sdata != null) {
            // A null or unparseable service color falls back to the global title color.
            color = ColorUtils.getColor(sdata.getColor(), Globals.getTitleColor());
        } else {
            color = Globals.getTitleColor();
        }

        // The config color wins only when the result still equals the global title color, or that
        // global is null. A service color of "#00ff00" with a white global stays green, while a
        // missing service color lets a config "#ff0000" give red.
        if ((Globals.getTitleColor() == null || color == Globals.getTitleColor()) && c != null) {
            String x = c.getColorValue();
            if (x != null) {
                try {
                    // An unparseable config value is ignored and the earlier color is kept.
                    color = Color.parseColor(x.trim());
                } catch (Exception ex) {
                }
            }
        }

        if (color == -1) {
            color = Color.WHITE;
        }

        // These are separate ifs, not else-ifs: a CheckBox is also a TextView, so it gets
        // setTextColor twice with the same color.
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }

        if (v instanceof CheckBox) {
            ((CheckBox) v).setTextColor(color);
        }

        if (v instanceof SquareButton) {
            ((SquareButton) v).setTextColor(color);
        }

        // For ImageViews the color is set as the background, not as a tint on the image.
        if (v instanceof ImageView) {
            ((ImageView) v).setBackgroundColor(color);
        }

    }

    /**
     * Sets the title color
     */
    public static void setTitleColorWhiteBack(View v) {

        if (v == null) {
            return;
        }

        // The global white-back title color is used as is, with no service, config or -1 handling.
        int color = Globals.getTitleColorWb();

        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }

        if (v instanceof CheckBox) {
            ((CheckBox) v).setTextColor(color);
        }

        if (v instanceof SquareButton) {
            ((SquareButton) v).setTextColor(color);
        }

        if (v instanceof ImageView) {
            ((ImageView) v).setBackgroundColor(color);
        }

    }

    /**
     * Resolves the label color the same way setTitleColor resolves the title color, using the
     * label globals and the ".labelcolor" key, and returns it instead of applying it.
     */
    public static int getLabelColor(ServiceData sdata, String id) {
        int color = -1;

        Config c = null;
        if (Globals.getStructure() != null) {
            c = Globals.getStructure().getConfig(id + ".labelcolor");
        }

        if (sdata != null) {
            color = ColorUtils.getColor(sdata.getLabelColor(), Globals.getLabelColor());
        } else {
            color = Globals.getLabelColor();
        }

        if ((Globals.getLabelColor() == null || color == Globals.getLabelColor()) && c != null) {
            String x = c.getColorValue();
            if (x != null) {
                try {
                    color = Color.parseColor(x.trim());
                } catch (Exception ex) {
                }
            }
        }

        if (color == -1) {
            color = Color.WHITE;
        }

        return color;
    }

    /**
     * Uses the same resolution as getLabelColor but applies the result to text-bearing views;
     * unlike setTitleColor it never touches ImageView backgrounds.
     */
    public static void setLabelColor(View v, ServiceData sdata, String id) {

        if (v == null) {
            return;
        }

        int color = -1;

        Config c = null;
        if (Globals.getStructure() != null) {
            c = Globals.getStructure().getConfig(id + ".labelcolor");
        }

        if (sdata != null) {
            color = ColorUtils.getColor(sdata.getLabelColor(), Globals.getLabelColor());
        } else {
            color = Globals.getLabelColor();
        }

        if ((Globals.getLabelColor() == null || color == Globals.getLabelColor()) && c != null) {
            String x = c.getColorValue();
            if (x != null) {
                try {
                    color = Color.parseColor(x.trim());
                } catch (Exception ex) {
                }
            }
        }

        if (color == -1) {
            color = Color.WHITE;
        }

        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }

        if (v instanceof CheckBox) {
            ((CheckBox) v).setTextColor(color);
        }

        if (v instanceof RadioButton) {
            ((RadioButton) v).setTextColor(color);
        }

        if (v instanceof androidx.appcompat.widget.AppCompatCheckBox) {
            ((androidx.appcompat.widget.AppCompatCheckBox) v).setTextColor(color);
        }

        if (v instanceof AppCompatRadioButton) {
            ((androidx.appcompat.widget.AppCompatRadioButton) v).setTextColor(color);
        }

        if (v instanceof SquareButton) {
            ((SquareButton) v).setTextColor(color);
        }
    }

    /**
     * The config key is ".linkcolor", but the base color still comes from the service and global
     * label colors, and it is applied as link text color rather than text color.
     */
    public static void setLinkColor(View v, ServiceData sdata, String id) {

        if (v == null) {
            return;
        }

        int color = -1;

        Config c = null;
        if (Globals.getStructure() != null) {
            c = Globals.getStructure().getConfig(id + ".linkcolor");
        }

        if (sdata != null) {
            color = ColorUtils.getColor(sdata.getLabelColor(), Globals.getLabelColor());
        } else {
            color = Globals.getLabelColor();
        }

        // As in the label methods, the config color replaces the result only when it equals the
        // global label color.
        if ((Globals.getLabelColor() == null || color == Globals.getLabelColor()) && c != null) {
            String x = c.getColorValue();
            if (x != null) {
                try {
                    color = Color.parseColor(x.trim());
                } catch (Exception ex) {
                }
            }
        }

        if (color == -1) {
            color = Color.WHITE;
        }

        if (v instanceof TextView) {
            ((TextView) v).setLinkTextColor(color);
        }

        if (v instanceof CheckBox) {
            ((CheckBox) v).setLinkTextColor(color);
        }

        if (v instanceof RadioButton) {
            ((RadioButton) v).setLinkTextColor(color);
        }

        if (v instanceof androidx.appcompat.widget.AppCompatCheckBox) {
            ((androidx.appcompat.widget.AppCompatCheckBox) v).setLinkTextColor(color);
        }

        if (v instanceof androidx.appcompat.widget.AppCompatRadioButton) {
            ((androidx.appcompat.widget.AppCompatRadioButton) v).setLinkTextColor(color);
        }

    }

    /**
     * Sets the label text color used on a white background.
     */
    public static void setLabelColorWhiteBack(View v) {

        if (v == null) {
            return;
        }

        // The global white-back label color is applied directly, with no service data or config
        // lookup.
        int color = Globals.getLabelColorWb();

        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }

        if (v instanceof CheckBox) {
            ((CheckBox) v).setTextColor(color);
        }

        if (v instanceof RadioButton) {
            ((RadioButton) v).setTextColor(color);
        }

        if (v instanceof androidx.appcompat.widget.AppCompatCheckBox) {
            ((androidx.appcompat.widget.AppCompatCheckBox) v).setTextColor(color);
        }

        if (v instanceof AppCompatRadioButton) {
            ((androidx.appcompat.widget.AppCompatRadioButton) v).setTextColor(color);
        }

        if (v instanceof SquareButton) {
            ((SquareButton) v).setTextColor(color);
        }
    }

    /**
     * Without an id there is no config lookup: the service color, or else the global label color,
     * is pushed to every TextView under v.
     */
    public static void setLabelColorDeep(View v, ServiceData sdata) {

        if (v == null) {
            return;
        }

        int color = -1;

        if (sdata != null) {
            color = ColorUtils.getColor(sdata.getLabelColor(), Globals.getLabelColor());
        } else {
            color = Globals.getLabelColor();
        }

        if (color == -1) {
            color = Color.WHITE;
        }

        ColorUtils.setTextColorDeep(v, color);

    }

    /**
     * Helper that sets a label color in all the textviews of a layout being recursive.
     */
    public static void setLabelColorDeep(View v, ServiceData sdata, String id) {

        if (v == null) {
            return;
        }

        int color = -1;

        Config c = null;
        if (Globals.getStructure() != null) {
            c = Globals.getStructure().getConfig(id + ".labelcolor");
        }

        if (sdata != null) {
            color = ColorUtils.getColor(sdata.getLabelColor(), Globals.getLabelColor());
        } else {
            color = Globals.getLabelColor();
        }

        // Unlike the other methods, a parseable config color always overrides here.
        if (c != null) {
            String x = c.getColorValue();
            if (x != null) {
                try {
                    color = Color.parseColor(x.trim());
                } catch (Exception ex) {
                }
            }
        }

        if (color == -1) {
            color = Color.WHITE;
        }

        ColorUtils.setTextColorDeep(v, color);

    }

}
