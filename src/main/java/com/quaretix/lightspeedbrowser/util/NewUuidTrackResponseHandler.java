package com.quaretix.lightspeedbrowser.util;

import android.util.Log;

import b.a.a.a.e_2;

import com.a.a.a.t;

final class NewUuidTrackResponseHandler extends t {

	 @Override
	    public void a(int statusCode, e_2[] headers, String responseString) {
	        Log.d("debug", responseString);
	    }

	    @Override
	    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
	    }
}
