// Stand-in for the Mapbox Maps SDK v10 (not served here): the layers a rendered-feature query looks in.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

import java.util.List;

public final class RenderedQueryOptions {
    final List<String> layerIds;
    final Value filter;

    public RenderedQueryOptions(List<String> layerIds, Value filter) {
        this.layerIds = layerIds;
        this.filter = filter;
    }
}
