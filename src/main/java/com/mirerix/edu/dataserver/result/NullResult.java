/*
 * Empty marker returned by MyApiResult.getData when a successful response carries no result.
 */
package com.mirerix.edu.dataserver.result;

public class NullResult {
}
