/*
 * Pairs one client with one context in public mutable fields, which callers read or replace
 * directly; the constructor keeps the references it is given.
 */
package com.pelratec.boatwizard.services;

import android.net.http.AndroidHttpClient;

import org.apache.http.protocol.HttpContext;

/**
 * Holds an HTTP client and context for communicating with the mobile API.
 */
public class MwsUtilsNew {

	public AndroidHttpClient httpClient = null;
	public HttpContext httpContext = null;
	
	public MwsUtilsNew(AndroidHttpClient httpClient, HttpContext httpContext) {
		this.httpClient = httpClient;
		this.httpContext = httpContext;
	}
}
