package com.draranor.noice_reducer.utilities;

import android.app.Activity;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.jalleria.PromoPurchaseHelper;
import billing.BillingRepository;

/**
 * The deep link an activity was opened with (the splash's "deep_link_uri" extra, else the intent's
 * data), whether it was acted on, and what it asks for: a link names products with the query
 * parameter product_id (repeatable), e.g. noisereducer://purchase?product_id=ID; the paywall then
 * lists only those (all products when it names none).
 */
public class DeepLinkHandler {
    private final Activity activity;
    private final String deepLink;
    private boolean deepLinkHandled;

    public DeepLinkHandler(Activity activity) {
        this.activity = activity;
        String link = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("deep_link_uri");
        if ((link == null || link.isEmpty()) && activity.getIntent() != null)
            link = activity.getIntent().getDataString();
        deepLink = link;
    }

    public boolean hasPendingDeepLink() {
        return deepLink != null && !deepLink.isEmpty() && !deepLinkHandled;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public boolean isDeepLinkHandled() {
        return deepLinkHandled;
    }

    public void setDeepLinkHandled(boolean handled) {
        deepLinkHandled = handled;
    }

    /** A link not yet acted on waits in billing until the products are listed. */
    public void onResume() {
        if (hasPendingDeepLink())
            BillingRepository.getInstance().getBillingManager(activity).addPendingDeepLink(deepLink);
    }

    /** Opens the paywall for the products the links name. */
    public void handleLinks(List<?> links) {
        ArrayList<String> productIds = new ArrayList<>();
        for (Object link : links) productIds.addAll(productIds(String.valueOf(link)));
        deepLinkHandled = true;
        BillingRepository.getInstance().consumePendingDeepLinks();
        PromoPurchaseHelper.showPurchaseFragment((AppCompatActivity) activity, 2,
                productIds.isEmpty() ? null : productIds);
    }

    static List<String> productIds(String link) {
        Uri uri = Uri.parse(link);
        if (!uri.isHierarchical()) return new ArrayList<>();
        return uri.getQueryParameters("product_id");
    }
}
