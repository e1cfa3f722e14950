/*
 * An ad error: a numeric code with its message.
 */
package com.cleversolutions.ads

class AdError(val code: Int, val message: String)
