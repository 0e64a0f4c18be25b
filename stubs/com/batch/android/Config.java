/*
 * Stand-in for the Batch SDK's Config (not served): it only holds the API key.
 */
package com.batch.android;

public class Config {
	final String apiKey;

	public Config(String apiKey) {
		this.apiKey = apiKey;
	}
}
