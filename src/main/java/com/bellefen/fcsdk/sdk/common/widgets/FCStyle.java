/*
 * Enum constants hold the fixed sizes, colours and width ratio, which FCAlertDialog reads from
 * their package-private fields.
 */
package com.bellefen.fcsdk.sdk.common.widgets;

import android.graphics.Color;

/**
 * The looks of the SDK's dialog parts.
 */
public final class FCStyle {

    private FCStyle() {
    }

    public enum TitleStyle {
        /**
         * Sizes are in sp and are applied with COMPLEX_UNIT_SP by FCAlertDialog.setTitleText.
         */
        A(20),
        B1(18);

        final int textSizeSp;

        TitleStyle(int textSizeSp) {
            this.textSizeSp = textSizeSp;
        }
    }

    /** SHORT: the filled main button; B: the outlined second one. */
    public enum ButtonStyle {
        /**
         * Color.rgb always sets full alpha, so both button styles are opaque.
         */
        SHORT(Color.rgb(0xF5, 0x7C, 0x00), Color.WHITE),
        B(Color.rgb(0xEE, 0xEE, 0xEE), Color.rgb(0x42, 0x42, 0x42));

        final int backgroundColor;
        final int textColor;

        ButtonStyle(int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }
    }

    /** The dialog's width, as a share of the screen's. */
    public enum DialogStyle {
        /**
         * A ratio of 0.8 makes the dialog 80% of the screen width.
         */
        C(0.8f);

        final float widthRatio;

        DialogStyle(float widthRatio) {
            this.widthRatio = widthRatio;
        }
    }
}
