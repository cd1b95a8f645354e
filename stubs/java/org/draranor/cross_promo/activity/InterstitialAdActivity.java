// Stand-in for the cross-promo library's house interstitial (org.draranor.cross_promo, not served):
// a plain screen showing one product of the app's cross-promo list, drawn from LanviTecCache as the
// app's own cross-promo slots draw (a solid placeholder for its art, name, description, a store
// button) and a Close button, which ends it with RESULT_OK.
package org.draranor.cross_promo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import lanvitec.util.LanviTecCache;
import model.CrossPromoProduct;

public class InterstitialAdActivity extends Activity {
    protected CrossPromoProduct product;
    protected Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CrossPromoProduct> products = LanviTecCache.INSTANCE.getProducts(this);
        product = products.isEmpty() ? null : products.get(new Random().nextInt(products.size()));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        View art = new View(this);
        art.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        root.addView(art, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView name = new TextView(this);
        name.setTextSize(20);
        TextView description = new TextView(this);
        Button install = new Button(this);
        install.setText("Install");
        if (product != null) {
            name.setText(product.getTitle());
            description.setText(product.getSubtitle());
            String pkg = product.getPackageName();
            install.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                } catch (Exception ignored) {
                    // no store app
                }
            });
        }
        closeButton = new Button(this);
        closeButton.setId(android.R.id.closeButton);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> close());
        root.addView(name);
        root.addView(description);
        root.addView(install);
        root.addView(closeButton);
        setContentView(root);
    }

    protected void close() {
        setResult(RESULT_OK);
        finish();
    }
}
