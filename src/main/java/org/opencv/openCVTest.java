/*
 * Exposes a JavaScript-callable add method to uni-app: it reads integers a and b from the options
 * JSON and returns code 0 with their sum.
 */
package org.opencv;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class openCVTest extends UniModule {

	@UniJSMethod
	public void add(JSONObject options, UniJSCallback callback) {
		int a = options.getIntValue("a");
		int b = options.getIntValue("b");
		JSONObject data = new JSONObject() {{
			put("code", 0);
			put("result", a +b);
		}};
		callback.invoke(data);
	}
}
