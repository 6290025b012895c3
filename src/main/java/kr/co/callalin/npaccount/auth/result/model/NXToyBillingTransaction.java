/*
 * Models one billing transaction as a State plus product and stamp identifiers, a service payload
 * and an error object. Each State constant carries its numeric code twice: in @SerializedName,
 * which Gson uses as the JSON value, and in the constructor value. getStateFromValue maps an int
 * back to a constant. The field initializers give a new instance a non-null value in every field.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {

	/**
	 * The codes leave gaps (1, 4, 25 and others are unused); in JSON, Gson maps the string "20" to
	 * Purchased and writes Purchased back as "20".
	 */
	public static enum State {
		@SerializedName("0") Initialized(0),
		@SerializedName("2") PromotionInitialized(2),
		@SerializedName("3") RecoverInitailzed(3),
		@SerializedName("5") VendorChecked(5),
		@SerializedName("10") Issued(10),
		@SerializedName("15") VendorPurchased(15),
		@SerializedName("20") Purchased(20),
		@SerializedName("30") Consumed(30),
		@SerializedName("35") PaymentCompleted(35),
		@SerializedName("40") Verified(40),
		@SerializedName("50") Finished(50),
		@SerializedName("93") Canceled(93),
		@SerializedName("99") Failed(99);

		private final int value;

		State(int value) {
			this.value = value;
		}

		/**
		 * Mirrors the constructor values case by case; any int outside the 13 listed codes, such
		 * as 1 or 100, yields null, so callers must check for it. A new constant needs its
		 * annotation, its value and a case here to stay consistent.
		 */
		public static State getStateFromValue(int value) {
			switch (value) {
				case 0:
					return State.Initialized;
				case 2:
					return State.PromotionInitialized;
				case 3:
					return State.RecoverInitailzed;
				case 5:
					return State.VendorChecked;
				case 10:
					return State.Issued;
				case 15:
					return State.VendorPurchased;
				case 20:
					return State.Purchased;
				case 30:
					return State.Consumed;
				case 35:
					return State.PaymentCompleted;
				case 40:
					return State.Verified;
				case 50:
					return State.Finished;
				case 93:
					return State.Canceled;
				case 99:
					return State.Failed;
				default:
					return null;
			}
		}

		public int getValue() {
			return value;
		}
	}

	public State state = State.Initialized;
	public String productId = "";
	public String stampId = "";
	public String stampToken = "";
	/**
	 * Starts as an empty JSON object rather than an empty string.
	 */
	public String servicePayload = "{}";

	public NXToyBillingTransactionError error = new NXToyBillingTransactionError();
}
