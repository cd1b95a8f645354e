/*
 * Opens the sale offer dialog for a given offer and finishes the host activity on either choice.
 * Buying initializes BillingRepository and starts the purchase flow for the offer's product id. If
 * that throws, the exception is printed and sent to Crashlytics with a log marker, and the
 * activity is finished anyway.
 */
package app.ui.dialogs;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import offer.SaleOffer;

import billing.BillingRepository;

public class SaleBuyFlow {
    public static void launch(FragmentActivity activity, SaleOffer offer) {
        SaleOfferDialog dialog = SaleOfferDialog.Companion.newInstance(offer);
        dialog.setListener(new SaleOfferDialog.SaleOfferListener() {
            @Override
            public void onClose(SaleOffer offer) {
                activity.finish();
            }

            @Override
            public void onBuy(SaleOffer offer) {
                try{
                    BillingRepository.getInstance().init(activity).launchPurchaseFlow(activity,offer.getProductId());
                }catch(Exception e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().log("sale_buy_init_failed");
                }
                activity.finish();
            }
        });
        // The dialog is added under an empty tag.
        dialog.show(activity.getSupportFragmentManager(), "");
    }
}
