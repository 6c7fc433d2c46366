/*
 * Holds one untyped result object; readers must cast data to the type they expect.
 */
package com.zalrevan.meitupublic.entity;

/**
 * 网络请求结果：解析后的数据交给 OKHTTPResponseListener.onSuccess
 */
public class TransObject {
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
