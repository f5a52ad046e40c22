package com.fendaria.cgm.test.api;

/**
 * Outcome of a test request, carried in every TestResponse.
 */
public enum TestResult
{
	Success,
	Failure,
	Duplicate
}
