/*
 * Four nested Exception subclasses with no members. Only the class type tells one case from
 * another.
 */
package com.cyrelia.iap.google;

/**
 * 谷歌支付上报 Bugless 时用于区分问题类型的异常, 只作标识不抛出
 */
class GoogleBugless {

    static class QueryPurchaseError extends Exception {
    }

    static class CallbackNull extends Exception {
    }

    static class DetailNull extends Exception {
    }

    static class PurchaseStateError extends Exception {
    }
}
