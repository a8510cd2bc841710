/*
 * Groups the card, header and body views of one offer choice so that callers can set the click
 * handler, the body text and the selected look through one object. setActive switches between two
 * fixed styles of header colour and card elevation. Apart from the three view references it keeps
 * no state, so the current look lives only in the views.
 */
package com.lorriro.sketchatrack.ui.dialogs.premiumscreen;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

public class OfferButton {
    private MaterialCardView container;
    private TextView head;
    private TextView content;

    public OfferButton(MaterialCardView container, TextView head, TextView content) {
        this.container = container;
        this.head = head;
        this.content = content;
    }

    /**
     * The listener is set on the whole card, so a tap anywhere on it, header included, reaches the
     * handler.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        container.setOnClickListener(onClickListener);
    }

    public void setContent(Spanned content) {
        this.content.setText(content);
    }

    /**
     * Active means a primary-coloured header with white text and 10dp of elevation. Inactive means
     * a grey header with black text and a flat card.
     */
    public void setActive(Context context, boolean active) {
        if (active) {
            this.head.setBackgroundColor(context.getResources().getColor(R.color.primary));
            this.head.setTextColor(context.getResources().getColor(R.color.white));
            // setCardElevation takes pixels, which is why the dp value goes through the density
            // helper before use.
            this.container.setCardElevation(Utils.getPixelFromDensityPixel(context, 10f));
        } else {
            this.head.setBackgroundColor(context.getResources().getColor(R.color.grey));
            this.head.setTextColor(context.getResources().getColor(R.color.black));
            this.container.setCardElevation(Utils.getPixelFromDensityPixel(context, 0f));
        }
    }
}
