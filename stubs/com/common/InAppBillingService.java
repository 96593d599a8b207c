/*
 * Stand-in for Google Play's in-app billing service (version 3), which the app binds with the
 * action "com.android.vending.billing.InAppBillingService.BIND". The store itself can't be had
 * here: this stand-in answers as a store where the user has bought nothing and can't buy, so the
 * purchase checks stay in force and ads stay on. It knows the prices of the app's two products.
 */
package com.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public interface InAppBillingService extends IInterface {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements InAppBillingService {

		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind the binder when it is one in this process, else the unpaid store.
		 */
		public static InAppBillingService asInterface(IBinder binder) {
			if (binder != null) {
				IInterface local = binder.queryLocalInterface(DESCRIPTOR);
				if (local instanceof InAppBillingService) {
					return (InAppBillingService) local;
				}
			}
			return new UnpaidStore();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/**
	 * No purchases; buying is unavailable (response 3, BILLING_UNAVAILABLE).
	 */
	class UnpaidStore extends Stub {

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return bundle;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
			for (String sku : skus == null ? new ArrayList<String>() : skus) {
				String price = "go_banner_free".equals(sku) ? "€2.99" : "special_offer".equals(sku) ? "€0.99" : null;
				if (price == null) {
					continue;
				}
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 3);
			return bundle;
		}
	}
}
