// Stands in for the cocos2d-android engine's CCLabel: a text sprite sized by the font.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
    public enum TextAlignment { LEFT }

    private final Paint paint = new Paint();
    private final CGSize dimensions;
    private String string;

    private CCLabel(String text, CGSize dimensions, String fontName, float fontSize) {
        this.dimensions = dimensions;
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface(fontName));
        setString(text);
    }

    public static CCLabel makeLabel(String text, String fontName, float fontSize) {
        return new CCLabel(text, null, fontName, fontSize);
    }

    public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment,
            String fontName, float fontSize) {
        return new CCLabel(text, dimensions, fontName, fontSize);
    }

    // A font name that is an asset file loads from the assets; any other is a system font.
    private static Typeface typeface(String fontName) {
        try {
            return Typeface.createFromAsset(
                    CCDirector.sharedDirector().getActivity().getAssets(), fontName);
        } catch (RuntimeException e) {
            return Typeface.create(fontName, Typeface.NORMAL);
        }
    }

    // Without fixed dimensions the label is as wide as its text and one line high.
    public void setString(String s) {
        string = s;
        setContentSize(dimensions != null ? dimensions
                : CGSize.make(paint.measureText(s), paint.getFontSpacing()));
    }
}
