/*
 * Pairs a request type with a string payload and a sequence number assigned at construction.
 */
package com.fendaria.cgm.test.api;

// Each request carries its own increasing sequence number.
public class TestRequest {
    private long sequenceNumber;
    private TestRequestType request;
    private String payload;

    /**
     * Shared by every instance and incremented before use, so the first request gets 1. The static
     * synchronized method locks the class, so concurrent constructors never receive the same
     * number.
     */
    private static long s_sequenceNumber = 0;

    private static synchronized long getNextSequenceNumber() {
        return ++s_sequenceNumber;
    }

    public TestRequest(TestRequestType request, String payload) {
        this.sequenceNumber = getNextSequenceNumber();
        this.request = request;
        this.payload = payload;

    }
    public TestRequest(TestRequestType request) {
        this(request, "");
    }

    public long getSequenceNumber() { return sequenceNumber;}
    public TestRequestType getRequest() { return request;}
    public String getPayload() { return payload;}
}
