/*
 * Routes URLs to processors registered under a substring key, passing each processor the URL's
 * query parameters as a map.
 */
package com.pribevan.mars.core.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WebViewClient that runs a processor for the first registered key a URL contains: scheme keys
 * ("close://") when the page asks to load the URL, page keys when a page finishes loading.
 */
public class UJWebViewClientBase extends WebViewClient
{
	/**
	 * Insertion order decides which key wins when several match. FindKey returns the first
	 * registered key the URL contains. Adding an existing key again replaces its processor but
	 * keeps its place.
	 */
	private final Map<String, UrlLoadingProcesser> _loadingProcesses = new LinkedHashMap<String, UrlLoadingProcesser>();

	public void AddLoadingProcess(String urlKey, UrlLoadingProcesser processer)
	{
		_loadingProcesses.put(urlKey, processer);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		String key = FindKey(url, true);
		if(null == key)
			return false;

		// Returning true keeps the WebView from loading the URL itself.
		_loadingProcesses.get(key).DoProcess(GetQueryParams(url));
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		String key = FindKey(url, false);
		if(null != key)
			_loadingProcesses.get(key).DoProcess(GetQueryParams(url));
	}

	private String FindKey(String url, boolean scheme)
	{
		if(null == url)
			return null;

		for(String key : _loadingProcesses.keySet())
		{
			if(key.endsWith("://") == scheme && url.contains(key))
				return key;
		}
		return null;
	}

	private static Map<String, String> GetQueryParams(String url)
	{
		Map<String, String> params = new HashMap<String, String>();
		Uri uri = Uri.parse(url);
		// Opaque URIs such as "mailto:x" have no query to read and give an empty map. A name
		// repeated in the query keeps its first value.
		if(uri.isHierarchical())
		{
			for(String name : uri.getQueryParameterNames())
				params.put(name, uri.getQueryParameter(name));
		}
		return params;
	}

	public interface UrlLoadingProcesser
	{
		void DoProcess(Map<String, String> queryParams);
	}
}
