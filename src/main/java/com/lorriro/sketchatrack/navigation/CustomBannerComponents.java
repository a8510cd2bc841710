/*
 * A list of Mapbox banner components built from plain text, text resources or drawable resource
 * ids, resolving resource text through the context given at construction.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.Context;

import com.mapbox.api.directions.v5.models.BannerComponents;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

public class CustomBannerComponents extends ArrayList<BannerComponents> {
    private Context context;

    public CustomBannerComponents(Context context) {
        this.context = context;
    }

    public void addText(int resId) {
        addText(Utils.getStringFromResource(resId, context));
    }

    public void addText(String text) {
        add( BannerComponents.builder()
                .text(text)
                .type("text")
                .build()
        );
    }

    /**
     * The resource id is stored as its decimal string in imageUrl, so 42 becomes "42", tagged
     * drawableResource with empty text.
     */
    public void addIcon(int resId) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "addIcon CustomBannerComponents");
        add( BannerComponents.builder()
                .type("drawableResource")
                .text("")
                .imageUrl("" + resId)
                .build()
        );
    }
}
