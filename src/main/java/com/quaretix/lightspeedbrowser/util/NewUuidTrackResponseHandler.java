package com.quaretix.lightspeedbrowser.util;

import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.TextHttpResponseHandler;

final class NewUuidTrackResponseHandler extends TextHttpResponseHandler {

	 @Override
	    public void onSuccess(int statusCode, Header[] headers, String responseString) {
	        Log.d("debug", responseString);
	    }

	    @Override
	    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	    }
}
