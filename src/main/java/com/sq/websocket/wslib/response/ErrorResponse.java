package com.sq.websocket.wslib.response;

/**
 * A frame that could not be sent: its bytes, the cause, and what the response dispatcher made of
 * the bytes (reserved).
 */
public class ErrorResponse {

    private RequestData mRequestData;
    private Throwable mCause;
    private Object mReserved;

    public ErrorResponse(byte[] data, Throwable cause) {
        mRequestData = new RequestData(data);
        mCause = cause;
    }

    public RequestData getRequestData() {
        return mRequestData;
    }

    public Throwable getCause() {
        return mCause;
    }

    public Object getReserved() {
        return mReserved;
    }

    public void setReserved(Object reserved) {
        mReserved = reserved;
    }

    public void release() {
        mRequestData = null;
        mCause = null;
        mReserved = null;
    }

    /**
     * The bytes of the request, dropped by release.
     */
    public static class RequestData {
        private byte[] mData;

        RequestData(byte[] data) {
            mData = data;
        }

        public byte[] getData() {
            return mData;
        }

        public void release() {
            mData = null;
        }
    }
}
