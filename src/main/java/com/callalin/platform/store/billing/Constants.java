/*
 * Defines the fixed error codes that the store and billing code report, each pairing a numeric
 * value with a short English message. NexonStore.initialize, for instance, copies
 * StoreLibraryNotFound's value and message into its Error when no vendor library is found. Billing
 * turns codes into errors through Error.createError. Vendor-specific numeric codes are mapped to
 * these constants by a converter that the caller supplies.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * Error codes for Nexon Store.
     */
    public static enum ErrorCode {
        // 범용 에러 코드
        UnknownError(100010, "unknown error occurred"),
        /**
         * Values are handed out as error codes (NexonStore.initialize puts getValue into
         * Error.code), so renumbering an entry changes what callers receive.
         */
        NetworkError(100011, "network error occurred"),
        InternalParseError(100012, "internal parsing error"),
        ParameterInvalidError(100013, "parameter is invalid"),
        ServerResponseInvalidError(100014, "server response data is invalid"),

        // 스토어 에러 코드
        StoreInitializeFailError(100050, "store can't initialize"),
        StoreUserSettingError(100051, "user key is not set in nexon store"),
        /**
         * NexonStore.initialize reports this when no vendor interface is available, using the
         * message as both message and description of its Error.
         */
        StoreLibraryNotFound(100052, "cannot find store library."),
        StoreNeedToUpdateError(100053, "please update OneStore service app"),
        StoreNeedToLogin(100054, "please login to OneStore to make purchase"),

        // 빌링 에러 코드 (10만번대)
        BillingInvalidTransactionStateError(100100, "the billing transaction state is not valid"),
        /**
         * Billing.finish reports this when the stamp token is null or empty, before any order is
         * processed.
         */
        BillingParameterInvalidError(100101, "the billing parameter is invalid"),
        BillingVendorPurchaseUserCancel(100200, "user canceled in store"),
        BillingItemNotVendorConsumedError(100201, "item not consumed at vendor yet"),
        BillingVendorError(100300, "error in store"),
        BillingVendorServiceUnavailableError(100301, "service unavailable in store"),
        BillingVendorUnavailableError(100302, "unavailable in store"),
        BillingVendorItemUnavailableError(100303, "item unavailable in store"),
        BillingVendorDeveloperError(100304, "developer error in store"),
        BillingVendorItemNotOwned(100305, "item not owned in store account"),
        BillingVendorAccountInvalidError(100306, "google account is invalid. relogin google account"),
        BillingVendorPaymentMethodError(100307, "Please try again after checking purchasability and payment method. (Contact OneStore)"),
        BillingSecurityError(100308, "Purchase was requested from the abnormal application"),
        BillingVendorUndefinedError(100309, "Undefined error. (Contact OneStore)"),
        BillingIabNotInitializedError(100310, "IAB not initialized"),
        BillingIabInProgressError(100311, "another IAB operation in progress"),
        BillingVendorErrorUnknown(100400, "an unknown or unexpected error occurred"),
        BillingVendorErrorClientInvalid(100401, "the client is not allowed to perform the attempted action"),
        BillingVendorErrorPaymentInvalid(100402, "one of the payment parameters was not recognized by the Apple App Store"),
        BillingVendorErrorPaymentNotAllowed(100403, "the user is not allowed to authorize payments"),
        BillingVendorErrorProductNotAvailable(100404, "the requested product is not available in the store"),
        BillingVendorErrorInvalidTransactionState(100405, "the vendor transaction state is not valid"),
        BillingVendorNotFoundVendorTransaction(100406, "payment at vendor, could not find payment result"),
        BillingVendorTransactionFinishFailed(100407, "failed to finish vendor transaction"),
        BillingVendorFailedRefreshReceipt(100408, "failed to refresh receipt in app"),
        BillingVendorFailedValidateProductError(100409, "failed to validate product"),

        /**
         * Local inventory codes occupy 100420 to 100423, a separate block after the vendor codes
         * that end at 100409.
         */
        BillingLocalInventorySaveFailed(100420, "failed to save transaction in local inventory"),
        BillingLocalInventoryFetchFailed(100421, "failed to fetch transaction in local inventory"),
        BillingLocalInventoryNotFoundTransaction(100422, "the transaction does not exist in local inventory"),
        BillingLocalInventoryDeleteFailed(100423, "failed to delete transaction in local inventory"),

        // restore API로 처리 필요
        NeedToRestoreError(24001, "need to restore. call the restore API"),


        // Billing Receive Error (실패 사유 전달)
        AlreadyConsumedReceipt(24702, "already consumed receipt"),
        /**
         * This block runs from 24702 to 24708 and skips 24704 and 24707. Together with 24001 and
         * 29013, these are the only values below 100000.
         */
        PurchaseCanceled(24703, "purchase canceled in receipt"),
        ExceedLimitPurchase(24705, "exceed limit of purchase"),
        NotFoundStampId(24706, "can not find stamp id"),
        NotFoundLimitCondition(24708, "can not find purchase condition"),
        InvalidTransactionFlow(29013, "transaction flow is invalid");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getValue() {
            return value;
        }

        /**
         * Converts a vendor error code to ErrorCode with the given converter.
         *
         * @param convertCode Converter for the vendor error code
         * @param code Vendor error code
         * @return ErrorCode
         */
        public static ErrorCode convertIABCodeToErrorCode(ConvertVendorCodeToErrorCode convertCode, int code) {
            // Returns whatever the converter returns, with no fallback. A null converter throws
            // NullPointerException, and a converter that returns null passes null on to the
            // caller.
            return convertCode.convertCode(code);
        }

        /**
         * Implemented by the caller to map a vendor's raw int code to one ErrorCode;
         * convertIABCodeToErrorCode only forwards to it.
         */
        public interface ConvertVendorCodeToErrorCode {
            ErrorCode convertCode(final int errorCode);
        }
    }
}
