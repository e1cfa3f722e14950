package com.cleversolutions.targetad

/** A cross-promotion ad that cannot be shown. */
class TargetAdException(message: String) : Exception(message)
