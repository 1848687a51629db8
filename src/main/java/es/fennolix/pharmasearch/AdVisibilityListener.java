package es.fennolix.pharmasearch;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * The ad view starts hidden and is made visible only from onAdLoaded(), so it stays hidden until
 * that runs.
 */
class AdVisibilityListener extends AdListener {
    final MapActivity mapActivity;
    final AdView adView;

    AdVisibilityListener(MapActivity activity, AdView adView) {
        mapActivity = activity;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        // Hay un anuncio disponible, mostrar la vista
        adView.setVisibility(View.VISIBLE);
    }
}
