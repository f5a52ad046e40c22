/*
 * Builds the result objects that test request handling returns, each pairing a result kind with a
 * request type and a string payload. The constructor is private, so the static factories are the
 * only way to create one. Success and duplicate responses keep the request type they are given.
 * Failure responses carry no request type, and their payload is the Gson JSON form of an
 * ExceptionResponse holding the message and the stack trace as text.
 */
package com.fendaria.cgm.test.api;

import com.google.common.base.Throwables;
import com.google.gson.Gson;

public class TestResponse
{
	private TestResult result;
	private TestRequestType request;
	private String payload;
	
	/**
	 * One shared Gson instance serializes the payload of every failure response.
	 */
	private static Gson s_gson = new Gson();
	
	public static TestResponse success(TestRequestType request)
	{
		// A success without a payload stores an empty string as payload, not null.
		return success(request, "");
	}
	
	public static TestResponse success(TestRequestType request, String payload)
	{
		return new TestResponse(TestResult.Success, request, payload);
	}
	
	public static TestResponse failure(String message, Throwable throwable)
	{
		ExceptionResponse exceptionResponse = new ExceptionResponse(message, throwable);
		String json = s_gson.toJson(exceptionResponse);
		// The request is null here, so getRequest returns null for any failure response.
		return new TestResponse(TestResult.Failure, null, json);
	}
	
	public static TestResponse duplicate(TestRequestType request)
	{
		return new TestResponse(TestResult.Duplicate, request, "");
	}
	
	private TestResponse(TestResult result, TestRequestType request, String payload)
	{
		this.result = result;
		this.request = request;
		this.payload = payload;
	}

	public TestResult getResult()
	{
		return result;
	}

	public TestRequestType getRequest()
	{
		return request;
	}

	public String getPayload()
	{
		return payload;
	}

		
	public static class ExceptionResponse
	{
		private final String message;
		private final String throwable;
		
		public ExceptionResponse(String message, Throwable throwable)
		{
			this.message = message;
			// A null throwable yields a fixed placeholder text, so the serialized throwable field
			// is never null.
			if (throwable != null)
				this.throwable = Throwables.getStackTraceAsString(throwable);
			else
				this.throwable = "No stack trace given!";
		}

		public String getMessage()
		{
			return message;
		}

		public String getThrowable()
		{
			return throwable;
		}
	}
	}
