/*
 * Contract turning a result string into a value of type T.
 */
package com.mirerix.edu.API.json;

public interface JsonDataSynHandler<T> {
	public T offerResult(String result);
}
